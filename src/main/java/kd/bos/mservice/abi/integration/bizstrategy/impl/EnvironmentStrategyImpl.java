/*
 * Reports the runtime environment to shared code: isCosmicEnv is fixed to true here, and the
 * domain context URL is read from the platform's UrlService on each call.
 */
package kd.bos.mservice.abi.integration.bizstrategy.impl;

import com.kingdee.abi.common.strategy.ICustomStrategy;
import com.kingdee.abi.common.strategy.environment.IEnvironmentStrategy;

import kd.bos.url.UrlService;

/**
 * 环境相关配置实现类
 */
public class EnvironmentStrategyImpl implements IEnvironmentStrategy, ICustomStrategy {

    /**
     * 当前是否是云星空环境,COSMIC 就是云星空
     */
    @Override
    public boolean isCosmicEnv() {
        return true;
    }

    @Override
    public String getDomainContextUrl() {
        return UrlService.getDomainContextUrl();
    }

    @Override
    public String getId() {
        return IEnvironmentStrategy.class.getName();
    }

}
