// Stand-in for the host platform's resource manager factory: a manager bound to the user.
package com.kingdee.abi.resource;

import com.kingdee.abi.common.context.UserContext;

public final class ResourceManagerFactory {

    private ResourceManagerFactory() {
    }

    public static IResourceManager createResourceManager(UserContext userContext) {
        return new UserResourceManager(userContext == null ? null : userContext.getUserId());
    }

    private static final class UserResourceManager implements IResourceManager {

        private final String userId;

        UserResourceManager(String userId) {
            this.userId = userId;
        }
    }
}
