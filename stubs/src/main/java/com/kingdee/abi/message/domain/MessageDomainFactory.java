// Stand-in for the host platform's message domain factory: domain class by message business type.
package com.kingdee.abi.message.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageDomainFactory {

    private static final Map<String, Class<?>> CLASSES = new ConcurrentHashMap<String, Class<?>>();

    public static void regist(String key, Class<?> clazz) {
        CLASSES.put(key, clazz);
    }
}
