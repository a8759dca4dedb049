/*
 * Rounds doubles half up, to a number of decimals through a decimal string, or to a whole number
 * through floor.
 */
package com.tencent.zebra.util;

import java.math.BigDecimal;

public final class MathUtil {

    private MathUtil() {
    }

    /** value rounded half up to scale decimals: round(1.25, 1) is 1.3. */
    public static double round(double value, int scale) {
        // Going through Double.toString keeps the short decimal form, so 1.005 rounds to 1.01
        // instead of using the binary value just below it.
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** value rounded half up to a whole number. */
    public static int round3(double value) {
        // Halves round toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.floor(value + 0.5);
    }
}
