// Stand-in for the host platform's macro domain registry: domain class by macro type.
package com.kingdee.abi.macro.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import com.kingdee.abi.macro.model.MacroType;

public class MacroDomainRegister {

    private static final Map<MacroType, Class<?>> CLASSES = new ConcurrentHashMap<MacroType, Class<?>>();

    public static void regist(MacroType key, Class<?> clazz) {
        CLASSES.put(key, clazz);
    }
}
