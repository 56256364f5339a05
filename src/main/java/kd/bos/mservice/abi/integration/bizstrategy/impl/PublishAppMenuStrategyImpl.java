/*
 * Marker strategy for IPublishAppMenuStrategy whose id is that interface's fully qualified class
 * name.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import kd.bos.mservice.abi.integration.bizstrategy.IPublishAppMenuStrategy;

public class PublishAppMenuStrategyImpl implements IPublishAppMenuStrategy {

    @Override
    public String getId() {
        return IPublishAppMenuStrategy.class.getName();
    }
}
