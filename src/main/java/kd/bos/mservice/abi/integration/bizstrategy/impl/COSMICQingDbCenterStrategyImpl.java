/*
 * Provides the data-center strategy. Each domain getter returns a new instance on every call, and
 * the data source model class is ERPCloudDBCenterSource.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;

import kd.bos.mservice.abi.data.domain.ERPCloudDBCenterDomain;
import kd.bos.mservice.abi.data.domain.ERPCloudDBCenterSourceDomain;
import kd.bos.mservice.abi.data.model.ERPCloudDBCenterSource;
import kd.bos.mservice.abi.integration.bizstrategy.IQingDbCenterStrategy;

public class COSMICQingDbCenterStrategyImpl implements IQingDbCenterStrategy {

    @Override
    public ERPCloudDBCenterSourceDomain createSourceDomain() {
        return new ERPCloudDBCenterSourceDomain();
    }

    @Override
    public ERPCloudDBCenterDomain getDBCenterDomain() {
        return new ERPCloudDBCenterDomain();
    }

    @Override
    public Class<? extends AbstractBizMetaSource> getDataSourceClass() {
        return ERPCloudDBCenterSource.class;
    }

    /**
     * The strategy id is the implemented interface's fully qualified name, as with the other
     * strategies in this package.
     */
    @Override
    public String getId() {
        return IQingDbCenterStrategy.class.getName();
    }
}
