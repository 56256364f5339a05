package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.common.strategy.ICustomStrategy;

/**
 * 发布策略。
 */
public interface IPublishStrategy extends ICustomStrategy {
}
