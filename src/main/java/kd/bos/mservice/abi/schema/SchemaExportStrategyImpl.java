/*
 * A schema export and copy strategy whose id is the fully qualified name of the
 * ISchemaExportStrategy interface it implements.
 */
package kd.bos.mservice.abi.schema;

import kd.bos.mservice.abi.integration.bizstrategy.ISchemaExportStrategy;

/**
 * 方案导出、复制策略类
 */
public class SchemaExportStrategyImpl implements ISchemaExportStrategy {

    @Override
    public String getId() {
        return ISchemaExportStrategy.class.getName();
    }
}
