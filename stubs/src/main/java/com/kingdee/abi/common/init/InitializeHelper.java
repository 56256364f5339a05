// Stand-in for the host platform's initializer runner: runs every initializer listed in META-INF/services once.
package com.kingdee.abi.common.init;

import com.kingdee.abi.common.extension.api.AbstractInitializeService;

import java.util.ServiceLoader;

public final class InitializeHelper {

    private static boolean initialized;

    private InitializeHelper() {
    }

    public static synchronized void initializeOnStart() {
        if (initialized) {
            return;
        }
        initialized = true;
        for (AbstractInitializeService service : ServiceLoader.load(AbstractInitializeService.class)) {
            service.initialize();
        }
    }
}
