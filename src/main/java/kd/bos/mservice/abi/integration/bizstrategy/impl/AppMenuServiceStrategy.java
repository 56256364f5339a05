/*
 * Strategy implementation for IAppMenuServiceStrategy, identified by the interface's class name.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import kd.bos.mservice.abi.integration.bizstrategy.IAppMenuServiceStrategy;
import kd.bos.mservice.abi.publish.appmenu.AppMenuService;

/**
 * Builds a new service on each call; the caller hands it context through MethodInvokeUtil.
 */
public class AppMenuServiceStrategy implements IAppMenuServiceStrategy {

    @Override
    public AppMenuService getAppMenuService() {
        return new AppMenuService();
    }

    @Override
    public String getId() {
        // Returns the interface name rather than this class name, as the other strategy
        // implementations here do.
        return IAppMenuServiceStrategy.class.getName();
    }
}
