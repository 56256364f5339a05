// Stand-in for the host platform's registry of space handlers: a map from application to handler class.
package com.kingdee.abi.collaboration.handler;

import com.kingdee.abi.collaboration.model.AppType;

import java.util.EnumMap;
import java.util.Map;

public final class CollaborationSpaceAppHandlerFactory {

    private static final Map<AppType, Class<? extends ICollaborationSpaceAppHandler>> HANDLERS =
            new EnumMap<AppType, Class<? extends ICollaborationSpaceAppHandler>>(AppType.class);

    private CollaborationSpaceAppHandlerFactory() {
    }

    public static synchronized void registerConstructor(AppType appType, Class<? extends ICollaborationSpaceAppHandler> handlerClass) {
        HANDLERS.put(appType, handlerClass);
    }
}
