// Stand-in for the host RPC system: in-process; invokers registered here serve every "remote" node of this JVM.
package com.kingdee.abi.common.rpc.common;

import com.kingdee.abi.common.rpc.codec.IQRpcContextCodec;
import com.kingdee.abi.common.rpc.model.QRpcInvokerInfo;
import com.kingdee.abi.common.rpc.server.QRpcServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class QRpcSystem {

    private static volatile QRpcSystem current;

    protected IQRpcContextCodec contextCodec;

    private QRpcServer rpcServer;

    private final Map<String, QRpcInvokerInfo> invokers = new ConcurrentHashMap<String, QRpcInvokerInfo>();

    public abstract QRpcSystemApp getSystemApp();

    public abstract void startUp();

    protected static void setCurrent(QRpcSystem system) {
        current = system;
    }

    static QRpcSystem getCurrent() {
        return current;
    }

    protected void setRpcServer(QRpcServer rpcServer) {
        this.rpcServer = rpcServer;
    }

    public void registerInvoker(QRpcInvokerInfo invokerInfo) {
        invokers.put(invokerInfo.getServiceName(), invokerInfo);
    }

    QRpcInvokerInfo findInvoker(String serviceName) {
        return invokers.get(serviceName);
    }

    /** Temporary invokers are not made in-process, so there is nothing to clean. */
    protected void startTempInvokerCleanTask() {
    }
}
