// Stand-in for the host RPC system's message handler.
package com.kingdee.abi.common.rpc.handler;

public class QRpcMessageHandler {
}
