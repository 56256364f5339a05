// Stand-in for the host platform's licence checker strategy: 0 from checkLicence means licensed.
package com.kingdee.abi.common.strategy.license;

import com.kingdee.abi.common.strategy.ICustomStrategy;

public interface ILicenceChecker extends ICustomStrategy {

    int checkLicence(String userId);

    LicenseCheckResult checkLicenseForTheme(String sourceId);
}
