// Stand-in for the host platform's file extension plug-in manager: the registered plug-in getters.
package com.kingdee.abi.subject.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileExtensionPluginManager {

    private static final List<Object> GETTERS = new CopyOnWriteArrayList<Object>();

    public static void registerGetter(Object item) {
        GETTERS.add(item);
    }
}
