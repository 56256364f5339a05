/*
 * Answers licence questions by asking LicenseServiceHelper about the COSMIC product. checkLicence
 * maps the answer to LICENSED or NO_LICENSE, and checkLicenseForTheme checks the current user and
 * explains any refusal.
 */
package kd.bos.mservice.abi.common.security;

import com.kingdee.abi.common.context.UserContext;
import com.kingdee.abi.common.strategy.license.ILicenceChecker;
import com.kingdee.abi.common.strategy.license.LicenseCheckResult;

import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 许可校验：向平台许可服务询问用户是否持有本产品许可。
 */
public class COSMICLicenseChecker implements ILicenceChecker {

    /**
     * Package-private so that JDYLicenceChecker returns the same codes.
     */
    static final int LICENSED = 0;

    static final int NO_LICENSE = 1;

    private static final String PRODUCT_CODE = "COSMIC";

    @Override
    public int checkLicence(String userId) {
        return LicenseServiceHelper.checkLicense(userId, PRODUCT_CODE) ? LICENSED : NO_LICENSE;
    }

    /**
     * The licence of the current user decides whether a job of the source may run.
     */
    @Override
    public LicenseCheckResult checkLicenseForTheme(String sourceId) {
        UserContext userContext = UserContext.getCurrent();
        // With no current context the user id is null, and it is still passed to the licence
        // service.
        String userId = userContext == null ? null : userContext.getUserId();
        if (LicenseServiceHelper.checkLicense(userId, PRODUCT_CODE)) {
            return new LicenseCheckResult(true, null);
        }
        // For example, user u1 and source s1 give "no COSMIC licence for user u1, source s1".
        return new LicenseCheckResult(false, "no " + PRODUCT_CODE + " licence for user " + userId + ", source " + sourceId);
    }

    @Override
    public String getId() {
        // Uses the interface name as its id, the same id JDYLicenceChecker returns.
        return ILicenceChecker.class.getName();
    }
}
