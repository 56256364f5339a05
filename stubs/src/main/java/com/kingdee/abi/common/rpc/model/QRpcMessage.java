// Stand-in for the host RPC system's message type.
package com.kingdee.abi.common.rpc.model;

public class QRpcMessage {
}
