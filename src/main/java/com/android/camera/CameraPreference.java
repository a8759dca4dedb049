/*
 * Abstract base with no members of its own; it only hosts the change listener interface.
 */
package com.android.camera;

/**
 * A camera setting stored in the ComboPreferences.
 */
public abstract class CameraPreference {

    public interface OnPreferenceChangedListener {
        public void onPreferenceChanged();
    }
}
