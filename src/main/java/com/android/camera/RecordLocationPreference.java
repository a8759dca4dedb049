/*
 * Reads the one preference stored under KEY. readRecordLocation is true only for "on", while
 * isRecordLocationSet is true for any stored value but "none", so "off" counts as set but not
 * recording. A missing key reads as "none".
 */
package com.android.camera;

import android.content.ContentResolver;
import android.content.SharedPreferences;

/**
 * Whether pictures record the place they are taken at: "on", "off", or "none" while the user has
 * not chosen.
 */
public class RecordLocationPreference {
    public static final String KEY = "pref_camera_recordlocation_key";

    public static final String VALUE_NONE = "none";
    public static final String VALUE_ON = "on";

    public static boolean readRecordLocation(SharedPreferences pref, ContentResolver resolver) {
        String value = pref.getString(KEY, VALUE_NONE);
        return VALUE_ON.equals(value);
    }

    public static boolean isRecordLocationSet(SharedPreferences pref) {
        String value = pref.getString(KEY, VALUE_NONE);
        return !VALUE_NONE.equals(value);
    }
}
