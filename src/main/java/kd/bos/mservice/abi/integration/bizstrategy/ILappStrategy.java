package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.common.strategy.ICustomStrategy;

/**
 * lapp门户策略。
 */
public interface ILappStrategy extends ICustomStrategy {
}
