package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.common.strategy.ICustomStrategy;

/**
 * 集成助手策略。
 */
public interface IIntegratedHelper extends ICustomStrategy {
}
