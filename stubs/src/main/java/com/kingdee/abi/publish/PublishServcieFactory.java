// Stand-in for the host's publish service factory: a map from publish target type to the registered manage service class.
package com.kingdee.abi.publish;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PublishServcieFactory {

    private static final Map<Integer, Class<? extends AbstractPublishManageService>> SERVICES =
            new ConcurrentHashMap<Integer, Class<? extends AbstractPublishManageService>>();

    private PublishServcieFactory() {
    }

    public static void regist(Integer publishTargetType, Class<? extends AbstractPublishManageService> serviceClass) {
        SERVICES.put(publishTargetType, serviceClass);
    }

    /** A new instance of the service registered for the type, or null when none is. */
    public static AbstractPublishManageService createPublishServcie(Integer publishTargetType) {
        Class<? extends AbstractPublishManageService> serviceClass =
                publishTargetType == null ? null : SERVICES.get(publishTargetType);
        if (serviceClass == null) {
            return null;
        }
        try {
            return serviceClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
