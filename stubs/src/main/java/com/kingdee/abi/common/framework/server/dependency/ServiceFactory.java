// Stand-in for the host platform's request path registry: '/abi/<name>.do' -> handler class.
package com.kingdee.abi.common.framework.server.dependency;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {

    private static final Map<String, Class<?>> SERVICES = new ConcurrentHashMap<String, Class<?>>();

    public static void regist(String path, Class<?> serviceClass) {
        SERVICES.put(path, serviceClass);
    }

    public static Class<?> getServiceClass(String path) {
        return SERVICES.get(path);
    }
}
