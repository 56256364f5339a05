/*
 * Fetches the ILicenceChecker strategy from CustomStrategyRegistrar and casts it; the class holds
 * no state.
 */
package kd.bos.mservice.abi.common.security;

import com.kingdee.abi.common.strategy.CustomStrategyRegistrar;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;

public class LicenseCheckerUtil {

    /**
     * The licence checker registered at start (COSMIC or JDY), or null before registration.
     */
    public static ILicenceChecker getLicenseChecker() {
        return (ILicenceChecker) CustomStrategyRegistrar.getStrategy(ILicenceChecker.class);
    }
}
