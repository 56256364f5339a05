package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.common.strategy.ICustomStrategy;

/**
 * 方案导出、复制策略。
 */
public interface ISchemaExportStrategy extends ICustomStrategy {
}
