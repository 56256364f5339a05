// Stand-in for the host RPC system's reference to a service on another node; resolved in this JVM, the caller's context passed through the system's context codec.
package com.kingdee.abi.common.rpc.common;

import com.kingdee.abi.common.rpc.model.QRpcInvokerInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RemoteInvokerProxy {

    private final QRpcSystemApp app;

    private final String serviceName;

    private final String targetIp;

    public RemoteInvokerProxy(QRpcSystemApp app, String serviceName, String targetIp) {
        this.app = app;
        this.serviceName = serviceName;
        this.targetIp = targetIp;
    }

    Object invoke(Method method, Object[] args) throws Throwable {
        QRpcSystem system = QRpcSystem.getCurrent();
        QRpcInvokerInfo invoker = system == null ? null : system.findInvoker(serviceName);
        if (invoker == null) {
            throw new IllegalStateException("no invoker " + serviceName + " of " + app + " at " + targetIp);
        }
        if (system.contextCodec != null) {
            system.contextCodec.decodeContext(system.contextCodec.encodeContext());
        }
        try {
            return method.invoke(invoker.getInvoker(), args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
