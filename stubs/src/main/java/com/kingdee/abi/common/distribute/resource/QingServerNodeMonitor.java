// Stand-in for the host's node monitor: starts the observer of the registered task strategy.
package com.kingdee.abi.common.distribute.resource;

import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.common.strategy.framework.ITaskDistributeStrategy;

public final class QingServerNodeMonitor {

    private static final QingServerNodeMonitor INSTANCE = new QingServerNodeMonitor();

    private QingServerNodeObserver observer;

    private QingServerNodeMonitor() {
    }

    public static QingServerNodeMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void startUp() {
        if (observer != null) {
            return;
        }
        ITaskDistributeStrategy strategy = (ITaskDistributeStrategy) CustomStrategyRegistrar.getStrategy(ITaskDistributeStrategy.class);
        if (strategy == null) {
            return;
        }
        observer = strategy.createServerNodeObserver();
        observer.setListener(strategy.getServerNodeListener());
        observer.initialize();
    }
}
