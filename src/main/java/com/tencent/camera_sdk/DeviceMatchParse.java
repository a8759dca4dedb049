/*
 * Reads and writes the device configuration kept in the deviceConfig_Preference shared
 * preferences. It copies the front filter flag into PhoneProperty and answers whether the phone
 * has any camera.
 */
package com.tencent.camera_sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Matches the phone against the saved device configuration and sets PhoneProperty from it.
 */
public class DeviceMatchParse {
    private static final String TAG = "DeviceMatchParse";

    private static final String PREFERENCES = "deviceConfig_Preference";

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
            // An empty name is returned when the package info cannot be found.
            return "";
        }
    }

    /**
     * Saves one field of the device configuration, as the crash handler does after a camera
     * failure that a field works around.
     */
    public static void changeSharedPreferencesField(Context context, String field, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, 0).edit();
        editor.putString(field, value);
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }

    /**
     * Reads the saved front filter field into PhoneProperty and marks the configuration as saved
     * for this version of the app.
     */
    public static void closeFrontFilter(int height, int width, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, 0);
        // The flag is stored as a string. Boolean.parseBoolean reads "true" in any letter case as
        // true, and anything else, including a missing field, as false.
        boolean close = Boolean.parseBoolean(preferences.getString("closeFrontFilter", "false"));
        PhoneProperty.instance().setCloseFrontFilter(close);
        // height and width are only logged.
        Log.d(TAG, "closeFrontFilter=" + close + " for screen " + width + "x" + height);
        preferences.edit().putBoolean("deviceconfig_saved", true)
                .putString("app_version", getAppVersionName(context)).commit();
    }

    /**
     * Whether the camera can run on this phone: it needs a camera.
     */
    public static boolean isDeviceSupport(Context context, String manufacturer, String model, int width, int height) {
        // FEATURE_CAMERA_ANY covers front, back and external cameras; manufacturer, model and size
        // only go to the log.
        boolean support = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        Log.d(TAG, "isDeviceSupport " + manufacturer + " " + model + " " + width + "x" + height + " = " + support);
        return support;
    }
}
