// Stand-in for the host RPC system's handler registry: a map from message type to handler.
package com.kingdee.abi.common.rpc.handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RpcMessageHandlerFactory {

    private static final Map<Class<?>, QRpcMessageHandler> HANDLERS = new ConcurrentHashMap<Class<?>, QRpcMessageHandler>();

    private RpcMessageHandlerFactory() {
    }

    public static void regHandler(Class<?> messageType, QRpcMessageHandler handler) {
        HANDLERS.put(messageType, handler);
    }
}
