package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.common.strategy.ICustomStrategy;

/**
 * 自定义方案策略。
 */
public interface ICustomSchemaStrategy extends ICustomStrategy {
}
