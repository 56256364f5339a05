// Stand-in for the host RPC system's message codec (protocol version 11); the in-process stand-in has no wire format.
package com.kingdee.abi.common.rpc.codec;

public class QRpcVersionMsgCodec {
}
