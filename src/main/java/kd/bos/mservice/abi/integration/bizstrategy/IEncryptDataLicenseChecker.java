package kd.bos.mservice.abi.integration.bizstrategy;

import com.kingdee.abi.common.strategy.ICustomStrategy;

/**
 * 兼容cosmic 版本检查策略。
 */
public interface IEncryptDataLicenseChecker extends ICustomStrategy {
}
