// Stand-in for the host platform's close utility: closes quietly.
package com.kingdee.abi.util;

import java.io.Closeable;
import java.io.IOException;

public final class CloseUtil {

    private CloseUtil() {
    }

    public static void close(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c == null) {
                continue;
            }
            try {
                c.close();
            } catch (IOException e) {
                LogUtil.warn("close failed: " + e.getMessage());
            }
        }
    }
}
