/*
 * Reports the running platform's API level, read from Build.VERSION.SDK_INT.
 */
package com.tencent.component.utils;

import android.os.Build;

public class PlatformUtil {
    /**
     * The API level of the platform the app runs on.
     */
    public static int version() {
        return Build.VERSION.SDK_INT;
    }
}
