// Stand-in for the host platform's licence check result.
package com.kingdee.abi.common.strategy.license;

public class LicenseCheckResult {

    private final boolean licensed;

    private final String message;

    public LicenseCheckResult(boolean licensed, String message) {
        this.licensed = licensed;
        this.message = message;
    }

    public boolean isLicensed() {
        return licensed;
    }

    public String getMessage() {
        return message;
    }
}
