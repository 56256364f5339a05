// Stand-in for the host platform's log utility: writes to java.util.logging.
package com.kingdee.abi.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogUtil {

    private static final Logger LOGGER = Logger.getLogger("abi");

    private LogUtil() {
    }

    public static boolean isDebugEnabled() {
        return LOGGER.isLoggable(Level.FINE);
    }

    public static void info(String msg) {
        LOGGER.info(msg);
    }

    public static void warn(String msg) {
        LOGGER.warning(msg);
    }

    public static void error(String msg) {
        LOGGER.severe(msg);
    }

    public static void error(String msg, Throwable t) {
        LOGGER.log(Level.SEVERE, msg, t);
    }

    public static void error(Throwable t) {
        LOGGER.log(Level.SEVERE, String.valueOf(t), t);
    }
}
