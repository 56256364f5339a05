// Stand-in for the host platform's data initialize manager: the registered data initializers.
package com.kingdee.abi.common.initialize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataInitializeManager {

    private static final List<IDataInitializer> INITIALIZERS = new CopyOnWriteArrayList<IDataInitializer>();

    public static void registerDataInitializer(IDataInitializer initializer) {
        INITIALIZERS.add(initializer);
    }

    /** The initializer registered last under the key, or null. */
    public static IDataInitializer getDataInitializer(DataInitializeKeyEnum key) {
        IDataInitializer found = null;
        for (IDataInitializer initializer : INITIALIZERS) {
            if (initializer.getKey() == key) {
                found = initializer;
            }
        }
        return found;
    }
}
