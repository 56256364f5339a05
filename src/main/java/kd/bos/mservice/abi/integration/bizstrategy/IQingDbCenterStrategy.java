package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.common.strategy.ICustomStrategy;
import com.kingdee.abi.data.model.designtime.source.AbstractBizMetaSource;

import kd.bos.mservice.abi.data.domain.ERPCloudDBCenterDomain;
import kd.bos.mservice.abi.data.domain.ERPCloudDBCenterSourceDomain;

/**
 * 数据中心相关领域对象与数据源类型的获取策略。
 */
public interface IQingDbCenterStrategy extends ICustomStrategy {
    /**
     * 构建一个数据源领域对象。
     */
    ERPCloudDBCenterSourceDomain createSourceDomain();

    /**
     * 构建一个 kd.bos.mservice.abi.data.domain.ERPCloudDBCenterDomain。
     */
    ERPCloudDBCenterDomain getDBCenterDomain();

    /**
     * 获取数据源模型的 Class 对象。
     *
     * @return 数据源模型类
     */
    Class<? extends AbstractBizMetaSource> getDataSourceClass();
}
