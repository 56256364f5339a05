package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.common.strategy.ICustomStrategy;

/**
 * 应用门户领域策略。
 */
public interface IAppMenuManageDomainStrategy extends ICustomStrategy {
}
