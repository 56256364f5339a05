/*
 * Strategy contract that hands out the AppMenuService used for app menu publishing.
 */
package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.common.strategy.ICustomStrategy;

import kd.bos.mservice.abi.publish.appmenu.AppMenuService;

/**
 * 应用门户服务获取策略
 */
public interface IAppMenuServiceStrategy extends ICustomStrategy {

    AppMenuService getAppMenuService();
}
