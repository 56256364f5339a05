package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.common.strategy.ICustomStrategy;

/**
 * 私有域lapp门户策略。
 */
public interface ILappPrivateStrategy extends ICustomStrategy {
}
