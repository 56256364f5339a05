/*
 * Marker strategy for IPresetStrategy; getId returns the interface's fully qualified name.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import kd.bos.mservice.abi.integration.bizstrategy.IPresetStrategy;

public class PresetStrategyImpl implements IPresetStrategy {

    @Override
    public String getId() {
        return IPresetStrategy.class.getName();
    }
}
