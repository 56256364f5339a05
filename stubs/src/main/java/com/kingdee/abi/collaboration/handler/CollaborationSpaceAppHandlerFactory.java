// Stand-in for the host platform's collaboration space handler factory: handler class by application type.
package com.kingdee.abi.collaboration.handler;

import com.kingdee.abi.collaboration.model.AppType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CollaborationSpaceAppHandlerFactory {

    private static final Map<AppType, Class<? extends ICollaborationSpaceAppHandler>> CONSTRUCTORS =
            new ConcurrentHashMap<AppType, Class<? extends ICollaborationSpaceAppHandler>>();

    public static void registerConstructor(AppType appType, Class<? extends ICollaborationSpaceAppHandler> handlerClass) {
        CONSTRUCTORS.put(appType, handlerClass);
    }
}
