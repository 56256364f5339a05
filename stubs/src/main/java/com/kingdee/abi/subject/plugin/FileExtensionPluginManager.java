// Stand-in for the host platform's file extension plug-in manager: the registered plug-in getters.
package com.kingdee.abi.subject.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileExtensionPluginManager {

    public interface IFileExtensionPluginGetter {
    }

    private static final List<IFileExtensionPluginGetter> GETTERS = new CopyOnWriteArrayList<IFileExtensionPluginGetter>();

    public static void registerGetter(IFileExtensionPluginGetter item) {
        GETTERS.add(item);
    }
}
