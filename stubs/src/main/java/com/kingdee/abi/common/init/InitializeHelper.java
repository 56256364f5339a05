// Stand-in for the host platform's initializer runner: loads every AbstractInitializeService through ServiceLoader and runs them once, by initializationOrder; then starts the RPC systems found the same way.
package com.kingdee.abi.common.init;

import com.kingdee.abi.common.extension.api.AbstractInitializeService;
import com.kingdee.abi.common.rpc.common.QRpcSystem;
import com.kingdee.abi.util.LogUtil;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

public class InitializeHelper {

    private static boolean started;

    public static synchronized void initializeOnStart() {
        if (started) {
            return;
        }
        started = true;
        List<AbstractInitializeService> services = new ArrayList<AbstractInitializeService>();
        Iterator<AbstractInitializeService> it = ServiceLoader.load(AbstractInitializeService.class).iterator();
        while (true) {
            try {
                if (!it.hasNext()) {
                    break;
                }
                services.add(it.next());
            } catch (ServiceConfigurationError e) {
                LogUtil.error("initializer cannot be loaded", e);
            }
        }
        services.sort(Comparator.comparingInt(AbstractInitializeService::initializationOrder));
        for (AbstractInitializeService service : services) {
            try {
                service.initialize();
                LogUtil.info("initialized " + service.getClass().getName());
            } catch (RuntimeException | LinkageError e) {
                LogUtil.error("initialize failed: " + service.getClass().getName(), e);
            }
        }
        for (QRpcSystem rpcSystem : ServiceLoader.load(QRpcSystem.class)) {
            rpcSystem.startUp();
        }
    }
}
