package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.common.strategy.ICustomStrategy;

/**
 * 应用门户发布方式策略。
 */
public interface IPublishAppMenuStrategy extends ICustomStrategy {
}
