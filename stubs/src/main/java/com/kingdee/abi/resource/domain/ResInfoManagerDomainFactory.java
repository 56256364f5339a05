// Stand-in for the host platform's resource manager domain factory: domain class by resource manager type.
package com.kingdee.abi.resource.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import com.kingdee.abi.resource.model.ResInfoManagerType;

public class ResInfoManagerDomainFactory {

    private static final Map<ResInfoManagerType, Class<?>> CLASSES = new ConcurrentHashMap<ResInfoManagerType, Class<?>>();

    public static void registerResInfoManagerDomain(ResInfoManagerType key, Class<?> clazz) {
        CLASSES.put(key, clazz);
    }
}
