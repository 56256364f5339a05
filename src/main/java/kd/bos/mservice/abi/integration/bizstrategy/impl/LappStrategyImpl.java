/*
 * Marker strategy for ILappStrategy; its id is that interface's fully qualified name.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import kd.bos.mservice.abi.integration.bizstrategy.ILappStrategy;

public class LappStrategyImpl implements ILappStrategy {

    @Override
    public String getId() {
        return ILappStrategy.class.getName();
    }
}
