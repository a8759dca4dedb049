/*
 * Converts dp to pixels with the system display density, rounding to nearest: 3 dp at density 1.5
 * is 4.5, plus 0.5, giving 5.
 */
package com.tencent.ibg.common.util;

import android.content.res.Resources;

/**
 * dp to px with the screen's density, for views that have no Context at hand.
 */
public class DensityUtil2 {

    public static int dip2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
