/*
 * Caches camera settings in a key-to-value map. reload copies four values from Setting, the
 * location recording preference, and the front filter quirk from PhoneProperty; get reads them
 * back under the same lock. The single instance is created and loaded on first use, so later
 * changes are seen only after reload.
 */
package com.tencent.camera;

import android.preference.PreferenceManager;

import com.android.camera.RecordLocationPreference;
import com.tencent.camera_sdk.PhoneProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * The camera settings the photo module reads, gathered from the user's settings, the device
 * quirks and the camera preferences. reload() reads them again after the user changed them.
 */
public class CameraConfig {
    public static final String KEY_AUTO_FOCUS = Setting.SETTING_AUTO_FOCUS;
    public static final String KEY_CAPTURE_MODE = Setting.SETTING_PHOTO_MODE;
    public static final String KEY_FRONT_CAMERA = Setting.SETTING_FRONT_PREVIEW_ROTATION;
    public static final String KEY_BACK_CAMERA = Setting.SETTING_BACK_PREVIEW_ROTATION;
    public static final String KEY_RECORDING = "recording";
    public static final String KEY_FRONT_FILTER_DISABLED = "front_filter_disabled";

    /**
     * How the camera was started, as the camera screen reports it.
     */
    public static String launchSource;

    private static CameraConfig sInstance;

    /**
     * Holds whatever Setting.getSettings returns for the first four keys and Boolean for the last
     * two; get returns null for a key never stored.
     */
    private final Map<String, Object> mValues = new HashMap<String, Object>();

    public static synchronized CameraConfig getInstance() {
        if (sInstance == null) {
            sInstance = new CameraConfig();
            sInstance.reload();
        }
        return sInstance;
    }

    public synchronized void reload() {
        Setting setting = Setting.instance();
        mValues.put(KEY_AUTO_FOCUS, setting.getSettings(Setting.SETTING_AUTO_FOCUS));
        mValues.put(KEY_CAPTURE_MODE, setting.getSettings(Setting.SETTING_PHOTO_MODE));
        mValues.put(KEY_FRONT_CAMERA, setting.getSettings(Setting.SETTING_FRONT_PREVIEW_ROTATION));
        mValues.put(KEY_BACK_CAMERA, setting.getSettings(Setting.SETTING_BACK_PREVIEW_ROTATION));
        // Recording is false while Setting.mContext is null, since the shared preferences cannot
        // be opened without a context.
        boolean recording = Setting.mContext != null && RecordLocationPreference.readRecordLocation(
                PreferenceManager.getDefaultSharedPreferences(Setting.mContext), null);
        mValues.put(KEY_RECORDING, Boolean.valueOf(recording));
        mValues.put(KEY_FRONT_FILTER_DISABLED, Boolean.valueOf(PhoneProperty.instance().isCloseFrontFilter()));
    }

    public synchronized Object get(String key) {
        return mValues.get(key);
    }
}
