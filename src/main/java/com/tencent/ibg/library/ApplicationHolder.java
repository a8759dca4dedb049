/*
 * Keeps the Application and the current user name in static fields for the whole process.
 * setApplication must run before getApplication, which throws NullPointerException while nothing
 * is stored. setApplication ignores null, so once set, the application can be replaced but never
 * cleared.
 */
package com.tencent.ibg.library;

import android.app.Application;

public class ApplicationHolder {
    public static final String TAG = "ApplicationHolder";
    private static Application mApplication = null;
    private static String mCurrentUserName = null;

    public static Application getApplication() {
        if (mApplication == null) {
            throw new NullPointerException("application is null.");
        }
        return mApplication;
    }

    public static void setApplication(Application application) {
        if (application != null && mApplication != application) {
            mApplication = application;
        }
    }

    public static String getCurrentUserName() {
        return mCurrentUserName;
    }

    public static void setCurrentUserName(String currentUserName) {
        mCurrentUserName = currentUserName;
    }
}
