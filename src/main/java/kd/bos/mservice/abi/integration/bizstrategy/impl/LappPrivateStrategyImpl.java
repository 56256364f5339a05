/*
 * Strategy with no behavior beyond its id, the fully qualified name of ILappPrivateStrategy.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import kd.bos.mservice.abi.integration.bizstrategy.ILappPrivateStrategy;

public class LappPrivateStrategyImpl implements ILappPrivateStrategy {

    @Override
    public String getId() {
        return ILappPrivateStrategy.class.getName();
    }
}
