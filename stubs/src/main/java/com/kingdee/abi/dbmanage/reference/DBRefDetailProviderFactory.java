// Stand-in for the host platform's DB reference detail provider factory: provider class by reference source type.
package com.kingdee.abi.dbmanage.reference;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import com.kingdee.abi.dbmanage.model.RefFromType;

public class DBRefDetailProviderFactory {

    private static final Map<RefFromType, Class<?>> CLASSES = new ConcurrentHashMap<RefFromType, Class<?>>();

    public static void regist(RefFromType key, Class<?> clazz) {
        CLASSES.put(key, clazz);
    }
}
