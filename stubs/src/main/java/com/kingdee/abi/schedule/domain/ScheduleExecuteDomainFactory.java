// Stand-in for the host platform's schedule execute domain factory: domain class by schedule method name.
package com.kingdee.abi.schedule.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScheduleExecuteDomainFactory {

    private static final Map<String, Class<?>> CLASSES = new ConcurrentHashMap<String, Class<?>>();

    public static void regist(String key, Class<?> clazz) {
        CLASSES.put(key, clazz);
    }
}
