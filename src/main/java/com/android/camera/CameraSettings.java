/*
 * Static helpers around the camera's SharedPreferences. Each upgrade method compares a stored
 * version with the current one; when they differ, it drops a stored value that no longer parses as
 * an int and writes the current version, so the work runs once per version change. The readers
 * parse the stored strings: readExposure falls back to 0 on bad input, while readPreferredCameraId
 * parses directly. isBeautyMode asks the watermark manager for the current watermark id.
 */
package com.android.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.tencent.watermark.WatermarkDataManager;

/**
 * Reads and upgrades the camera's stored settings.
 */
public class CameraSettings {
    /**
     * The two version keys record which upgrade the global and the local preferences have had; the
     * id and exposure keys hold the values that the upgrades check.
     */
    public static final String KEY_VERSION = "pref_version_key";
    public static final String KEY_LOCAL_VERSION = "pref_local_version_key";
    public static final String KEY_CAMERA_ID = "pref_camera_id_key";
    public static final String KEY_EXPOSURE = "pref_camera_exposure_key";

    /**
     * Raising either constant makes the matching upgrade run once more on its next call.
     */
    public static final int CURRENT_VERSION = 1;
    public static final int CURRENT_LOCAL_VERSION = 1;

    public static void upgradeGlobalPreferences(SharedPreferences pref) {
        int version;
        try {
            // getInt throws ClassCastException when the key holds another type; that case counts
            // as version 0 and runs the upgrade.
            version = pref.getInt(KEY_VERSION, 0);
        } catch (Exception ex) {
            version = 0;
        }
        // Equal versions mean the upgrade has already run; e.g. a stored 1 returns at once, while
        // a missing key reads as 0 and goes on.
        if (version == CURRENT_VERSION) return;

        Editor editor = pref.edit();
        // A stored camera id is kept only when it is a number.
        String id = pref.getString(KEY_CAMERA_ID, null);
        if (id != null) {
            try {
                Integer.parseInt(id);
            } catch (NumberFormatException e) {
                editor.remove(KEY_CAMERA_ID);
            }
        }
        // The version is written in the same editor as the removal, so both changes land together
        // in one apply.
        editor.putInt(KEY_VERSION, CURRENT_VERSION);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    public static void upgradeGlobalPreferences(Context context, SharedPreferences pref) {
        upgradeGlobalPreferences(pref);
    }

    public static void upgradeLocalPreferences(SharedPreferences pref) {
        int version;
        try {
            // Same guard as the global upgrade: a value of the wrong type counts as version 0.
            version = pref.getInt(KEY_LOCAL_VERSION, 0);
        } catch (Exception ex) {
            version = 0;
        }
        if (version == CURRENT_LOCAL_VERSION) return;

        Editor editor = pref.edit();
        // The exposure is stored as an index string; anything else goes back to the default.
        String exposure = pref.getString(KEY_EXPOSURE, null);
        if (exposure != null) {
            try {
                Integer.parseInt(exposure);
            } catch (NumberFormatException e) {
                editor.remove(KEY_EXPOSURE);
            }
        }
        editor.putInt(KEY_LOCAL_VERSION, CURRENT_LOCAL_VERSION);
        editor.apply();
    }

    public static void upgradeLocalPreferences(SharedPreferences pref, int cameraId) {
        upgradeLocalPreferences(pref);
    }

    public static int readPreferredCameraId(SharedPreferences pref) {
        // Defaults to "0" when absent; e.g. a stored "1" gives 1, while a non-numeric string
        // throws NumberFormatException, since there is no catch here.
        return Integer.parseInt(pref.getString(KEY_CAMERA_ID, "0"));
    }

    public static int readExposure(ComboPreferences preferences) {
        // A missing key (default "0") and a non-numeric value both give 0; e.g. "-2" gives -2 but
        // "abc" gives 0.
        String exposure = preferences.getString(KEY_EXPOSURE, "0");
        try {
            return Integer.parseInt(exposure);
        } catch (Exception ex) {
            return 0;
        }
    }

    public static void applyEditor(Editor editor) {
        editor.apply();
    }

    /**
     * Whether the beauty watermark is the current one, which makes captures go through the face
     * make-up.
     */
    public static boolean isBeautyMode(Context context) {
        // Putting the literal first keeps a null current id from throwing; null simply gives
        // false.
        return "beauty".equals(WatermarkDataManager.getInstance().getCurrentWatermarkTid());
    }
}
