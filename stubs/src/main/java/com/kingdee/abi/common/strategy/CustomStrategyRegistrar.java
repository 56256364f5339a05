// Stand-in for the host platform's strategy registry: a map from strategy id to the registered strategy.
package com.kingdee.abi.common.strategy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CustomStrategyRegistrar {

    private static final Map<String, ICustomStrategy> STRATEGIES = new ConcurrentHashMap<String, ICustomStrategy>();

    private CustomStrategyRegistrar() {
    }

    public static void register(ICustomStrategy strategy) {
        STRATEGIES.put(strategy.getId(), strategy);
    }

    public static ICustomStrategy getStrategy(Class<?> strategyClass) {
        return STRATEGIES.get(strategyClass.getName());
    }
}
