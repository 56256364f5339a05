/*
 * Marker strategy for IQHFStrategy, identified by the interface's fully qualified name.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import kd.bos.mservice.abi.integration.bizstrategy.IQHFStrategy;

public class QHFStrategyImpl implements IQHFStrategy {

    @Override
    public String getId() {
        return IQHFStrategy.class.getName();
    }
}
