/*
 * Static helpers that finish the given activity on Back; handle, handleBackPressed and
 * onBackPressed all delegate to handleBackPress.
 */
package com.tencent.LL;

import android.app.Activity;
import android.content.Context;

/**
 * Back key handling shared by the screens: Back closes the screen it was pressed on.
 */
public class BackPressHandler {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context;
    }

    public static void handleBackPress(Activity activity) {
        // A null activity, or one already finishing, is left alone, so repeated presses finish it
        // once.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static void handle(Activity activity) {
        handleBackPress(activity);
    }

    public static void handleBackPressed(Activity activity) {
        handleBackPress(activity);
    }

    public static void onBackPressed(Activity activity) {
        handleBackPress(activity);
    }
}
