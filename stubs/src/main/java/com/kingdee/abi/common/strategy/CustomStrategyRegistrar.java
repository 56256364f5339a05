// Stand-in for the host platform's strategy registry: strategies by id; getStrategy(Class) finds the one whose id is that class's name.
package com.kingdee.abi.common.strategy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomStrategyRegistrar {

    private static final Map<String, ICustomStrategy> STRATEGIES = new ConcurrentHashMap<String, ICustomStrategy>();

    public static void register(ICustomStrategy strategy) {
        STRATEGIES.put(strategy.getId(), strategy);
    }

    public static ICustomStrategy getStrategy(Class<?> strategyType) {
        return STRATEGIES.get(strategyType.getName());
    }
}
