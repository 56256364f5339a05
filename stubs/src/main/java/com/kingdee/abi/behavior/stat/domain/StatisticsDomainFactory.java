// Stand-in for the host platform's statistics domain factory: registered statistics domain classes.
package com.kingdee.abi.behavior.stat.domain;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatisticsDomainFactory {

    private static final List<Object> DOMAIN_CLASSES = new CopyOnWriteArrayList<Object>();

    public static void register(Object item) {
        DOMAIN_CLASSES.add(item);
    }
}
