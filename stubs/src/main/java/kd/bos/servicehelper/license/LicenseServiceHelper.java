// Stand-in for the platform's licence service: no licence can be had here, so every check is refused.
package kd.bos.servicehelper.license;

public final class LicenseServiceHelper {

    private LicenseServiceHelper() {
    }

    /** Whether the user holds a licence of the product; refused for every user and product. */
    public static boolean checkLicense(String userId, String productCode) {
        return false;
    }
}
