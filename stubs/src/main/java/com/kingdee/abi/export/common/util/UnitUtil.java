// Stand-in for the host platform's export unit conversion (96 dpi screen pixels).
package com.kingdee.abi.export.common.util;

public final class UnitUtil {

    private UnitUtil() {
    }

    /** 1 px = 15 twips at 96 dpi. */
    public static int pixelToTwip(int pixel) {
        return pixel * 15;
    }

    /** Excel column width is in 1/256 of a 7 px character. */
    public static double pixelToExcelWidth(int pixel) {
        return pixel * 256.0 / 7;
    }
}
