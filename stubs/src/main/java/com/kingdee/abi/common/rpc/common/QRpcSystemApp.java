// Stand-in for the host RPC system's application kinds.
package com.kingdee.abi.common.rpc.common;

public enum QRpcSystemApp {
    Qing
}
