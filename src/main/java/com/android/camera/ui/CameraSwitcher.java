/*
 * Declares the callback for picking a camera or showing the switcher popup.
 */
package com.android.camera.ui;

public class CameraSwitcher {

    public interface CameraSwitchListener {
        public void onCameraSelected(int i);

        public void onShowSwitcherPopup();
    }
}
