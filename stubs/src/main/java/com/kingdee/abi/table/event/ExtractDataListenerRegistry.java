// Stand-in for the host platform's extract-data listener registry.
package com.kingdee.abi.table.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExtractDataListenerRegistry {

    private static final List<Object> LISTENERS = new CopyOnWriteArrayList<Object>();

    public static void register(Object item) {
        LISTENERS.add(item);
    }
}
