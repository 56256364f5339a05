// Stand-in for the host platform's access decider committee: registered interceptors, method deciders and class deciders.
package com.kingdee.abi.access;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccessDeciderCommittee {

    private static final List<Object> INTERCEPTORS = new CopyOnWriteArrayList<Object>();
    private static final List<Object> METHOD_DECIDERS = new CopyOnWriteArrayList<Object>();
    private static final List<Object> CLASS_DECIDERS = new CopyOnWriteArrayList<Object>();

    public static void registerInterceptor(Object item) {
        INTERCEPTORS.add(item);
    }

    public static void registerMethod(Object item) {
        METHOD_DECIDERS.add(item);
    }

    public static void registerClass(Object item) {
        CLASS_DECIDERS.add(item);
    }
}
