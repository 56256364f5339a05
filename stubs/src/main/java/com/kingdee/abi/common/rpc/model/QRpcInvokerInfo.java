// Stand-in for the host RPC system's invoker registration: a service name and the object serving it.
package com.kingdee.abi.common.rpc.model;

public class QRpcInvokerInfo {

    private final String serviceName;

    private final Object invoker;

    private QRpcInvokerInfo(String serviceName, Object invoker) {
        this.serviceName = serviceName;
        this.invoker = invoker;
    }

    public static QRpcInvokerInfo invokerOf(String serviceName, Object invoker, boolean temporary) {
        return new QRpcInvokerInfo(serviceName, invoker);
    }

    public String getServiceName() {
        return serviceName;
    }

    public Object getInvoker() {
        return invoker;
    }
}
