package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.common.strategy.ICustomStrategy;

/**
 * 预置业务策略。
 */
public interface IPresetStrategy extends ICustomStrategy {
}
