/*
 * A custom-schema strategy whose id is the fully qualified name of the ICustomSchemaStrategy
 * interface it implements.
 */
package kd.bos.mservice.abi.schema;

import kd.bos.mservice.abi.integration.bizstrategy.ICustomSchemaStrategy;

/**
 * 自定义方案策略类
 */
public class COSMICQingCustomSchemaStrategyImpl implements ICustomSchemaStrategy {

    @Override
    public String getId() {
        return ICustomSchemaStrategy.class.getName();
    }
}
