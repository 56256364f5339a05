// Stand-in for the platform's data-center DB utility; only its frames are named by the connection check.
package kd.bos.dc.utils;

public final class MCDBUtil {

    private MCDBUtil() {
    }
}
