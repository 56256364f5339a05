// Stand-in for the host RPC server: in-process, so starting only records the port it was given.
package com.kingdee.abi.common.rpc.server;

import com.kingdee.abi.util.LogUtil;

public class QRpcServer {

    private int port = -1;

    public void start(int port) {
        this.port = port;
        LogUtil.info("in-process rpc server started, port " + port);
    }
}
