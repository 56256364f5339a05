// Stand-in for the host RPC system's proxy handler: forwards each call to the remote invoker.
package com.kingdee.abi.common.rpc.common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class QRpcInvocationHandler implements InvocationHandler {

    private final RemoteInvokerProxy remoteInvoker;

    public QRpcInvocationHandler(RemoteInvokerProxy remoteInvoker, boolean async, long timeout) {
        this.remoteInvoker = remoteInvoker;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        return remoteInvoker.invoke(method, args);
    }
}
