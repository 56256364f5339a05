/*
 * Strategy implementation whose id is the fully qualified name of IAppMenuManageDomainStrategy,
 * not of this class.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import kd.bos.mservice.abi.integration.bizstrategy.IAppMenuManageDomainStrategy;

public class AppMenuManageDomainStrategy implements IAppMenuManageDomainStrategy {

    @Override
    public String getId() {
        return IAppMenuManageDomainStrategy.class.getName();
    }
}
