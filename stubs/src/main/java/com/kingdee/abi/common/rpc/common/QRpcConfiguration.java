// Stand-in for the host RPC system's settings: the server port from setting abi.qrpc.port.
package com.kingdee.abi.common.rpc.common;

import com.kingdee.abi.util.SystemPropertyUtil;

public final class QRpcConfiguration {

    private QRpcConfiguration() {
    }

    public static int getServerPort() {
        return SystemPropertyUtil.getInt("abi.qrpc.port", 0);
    }
}
