package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.common.strategy.ICustomStrategy;

/**
 * QHF业务策略。
 */
public interface IQHFStrategy extends ICustomStrategy {
}
