/*
 * Marker strategy for IPublishStrategy; its id is the interface's fully qualified name.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import kd.bos.mservice.abi.integration.bizstrategy.IPublishStrategy;

public class PublishStrategyImpl implements IPublishStrategy {

    @Override
    public String getId() {
        return IPublishStrategy.class.getName();
    }
}
