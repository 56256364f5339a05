// Stand-in for the host platform's stack trace utility.
package com.kingdee.abi.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StackTraceUtil {

    private StackTraceUtil() {
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
