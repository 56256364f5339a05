// Stand-in for the platform's extension-plugin proxy: plugins are the classes named in setting abi.plugin.<extension point>.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;

public class PluginProxy<T> {

    private final List<T> plugins;

    private PluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    public static <T> PluginProxy<T> create(T defaultImpl, Class<T> pluginType, String extensionPoint, Object filter) {
        List<T> plugins = new ArrayList<T>();
        String classNames = System.getProperty("abi.plugin." + extensionPoint);
        if (classNames != null) {
            for (String className : classNames.split(",")) {
                if (className.trim().isEmpty()) {
                    continue;
                }
                try {
                    plugins.add(pluginType.cast(Class.forName(className.trim()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create plugin " + className, e);
                }
            }
        }
        return new PluginProxy<T>(plugins);
    }

    public List<T> getPlugins() {
        return plugins;
    }
}
