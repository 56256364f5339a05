// Stand-in for the host RPC system's message codec (protocol version 12).
package com.kingdee.abi.common.rpc.codec;

public class QRpcVersionMsgCodecV2 extends QRpcVersionMsgCodec {
}
