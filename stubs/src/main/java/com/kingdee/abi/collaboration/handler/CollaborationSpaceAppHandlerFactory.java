// Stand-in for the host platform's collaboration space handler factory: handler class by application type.
package com.kingdee.abi.collaboration.handler;

import com.kingdee.abi.collaboration.model.AppType;
import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.dao.IDBExecutor;
import com.kingdee.abi.common.dao.ITransactionManagement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CollaborationSpaceAppHandlerFactory {

    private static final Map<AppType, Class<? extends ICollaborationSpaceAppHandler>> CONSTRUCTORS =
            new ConcurrentHashMap<AppType, Class<? extends ICollaborationSpaceAppHandler>>();

    public static void registerConstructor(AppType appType, Class<? extends ICollaborationSpaceAppHandler> handlerClass) {
        CONSTRUCTORS.put(appType, handlerClass);
    }

    /** A new handler of the class registered for the application, or null when none is registered. */
    public static ICollaborationSpaceAppHandler createHandler(AppType appType, UserContext userContext,
            IDBExecutor dbExecutor, ITransactionManagement tx) {
        Class<? extends ICollaborationSpaceAppHandler> handlerClass = CONSTRUCTORS.get(appType);
        if (handlerClass == null) {
            return null;
        }
        try {
            return handlerClass.getConstructor(UserContext.class, IDBExecutor.class, ITransactionManagement.class)
                    .newInstance(userContext, dbExecutor, tx);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create space handler " + handlerClass.getName(), e);
        }
    }
}
