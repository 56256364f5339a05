// Stand-in for the host BI platform's string helpers.
package com.kingdee.abi.util;

public class StringUtils {

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
