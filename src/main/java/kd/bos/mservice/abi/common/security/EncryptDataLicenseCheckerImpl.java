/*
 * Implements only getId, which returns the IEncryptDataLicenseChecker class name as the strategy
 * id.
 */
package kd.bos.mservice.abi.common.security;

import kd.bos.mservice.abi.integration.bizstrategy.IEncryptDataLicenseChecker;

/**
 * 兼容cosmic 版本检查
 */
public class EncryptDataLicenseCheckerImpl implements IEncryptDataLicenseChecker {

    @Override
    public String getId() {
        return IEncryptDataLicenseChecker.class.getName();
    }
}
