/*
 * Tells whether the activity was started for a result, which is when getCallingActivity is
 * non-null.
 */
package com.tencent.common;

import android.app.Activity;

public class AppUtils {

    /**
     * True when the activity was started for a result, so a captured picture is handed back to
     * the app that asked for it.
     */
    public static boolean shouldReturnResult(Activity activity) {
        return activity.getCallingActivity() != null;
    }
}
