// Stand-in for the host platform's environment strategy.
package com.kingdee.abi.common.strategy.environment;

public interface IEnvironmentStrategy {

    boolean isCosmicEnv();

    String getDomainContextUrl();
}
