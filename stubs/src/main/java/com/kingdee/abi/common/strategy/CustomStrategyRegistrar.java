// Stand-in for the host platform's strategy registry: a map from strategy id to the registered strategy.
package com.kingdee.abi.common.strategy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CustomStrategyRegistrar {

    private static final Map<String, ICustomStrategy> STRATEGIES = new ConcurrentHashMap<String, ICustomStrategy>();

    private CustomStrategyRegistrar() {
    }

    /** A later registration under the same id replaces the earlier one. */
    public static void register(ICustomStrategy strategy) {
        STRATEGIES.put(strategy.getId(), strategy);
    }

    /** The strategy whose getId() is the name of the given class, or null. */
    public static ICustomStrategy getStrategy(Class<?> strategyType) {
        return STRATEGIES.get(strategyType.getName());
    }
}
