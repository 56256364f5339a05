// Stand-in for the host platform's registration point of the getter of extension-data plugins.
package com.kingdee.abi.subject.plugin;

public final class FileExtensionPluginManager {

    public interface IFileExtensionPluginGetter {
    }

    private static volatile IFileExtensionPluginGetter getter;

    private FileExtensionPluginManager() {
    }

    public static void registerGetter(IFileExtensionPluginGetter pluginGetter) {
        getter = pluginGetter;
    }
}
