/*
 * Checks that the camera's settings end up in its parameters. Each test starts the camera screen
 * through CameraScreenFixture, changes a setting (a button, stored preferences, the back camera
 * rotation or an older stored settings file) and lets the main looper run with idle(). It then
 * reads the live Camera.Parameters back through the photo module's camera proxy. The rotation and
 * the cached Setting instance are static, so tearDown and the last test reset them.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;

import com.tencent.camera.Setting;
import com.tencent.ibg.camera.R;
import com.tencent.zebra.util.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandinServer;

/**
 * The camera's settings reach its parameters: the flash button's mode; the white balance,
 * exposure and picture size when the settings change; the rotation set for the back camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class CameraSettingsTest {

    @After
    public void tearDown() {
        StandinServer.stop();
        // Puts back the 0 rotation, because the 90 set by storedSettingsReachCameraParameters is
        // static and would leak into later tests.
        GlobalConfig.setBackCameraRotate(0);
    }

    private static Camera.Parameters parameters(CameraActivity activity) {
        // The cast assumes the photo module is the active one; the parameters are read fresh from
        // the camera each time, never cached.
        return ((PhotoModule) activity.cameraModule).cameraProxy.getCamera().getParameters();
    }

    @Test
    public void flashButtonSetsCameraFlashMode() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();
        // Read before the click, so the assertNotEquals below proves that the click changed the
        // mode.
        String before = parameters(activity).getFlashMode();

        activity.findViewById(R.id.current_flash).performClick();
        CameraScreenFixture.idle();

        // The preference the click stored is what the camera must now carry; a null here would
        // fail the first assertion.
        String chosen = ((PhotoModule) activity.cameraModule).preferences
                .getString("pref_camera_flashmode_key", null);
        assertNotEquals(before, chosen);
        assertEquals(chosen, parameters(activity).getFlashMode());
    }

    @Test
    public void storedSettingsReachCameraParameters() throws Exception {
        // Set before start so the module sees it from the first camera open.
        GlobalConfig.setBackCameraRotate(90);
        CameraActivity activity = CameraScreenFixture.start().get();
        PhotoModule module = (PhotoModule) activity.cameraModule;
        module.preferences.edit()
                .putString("pref_camera_whitebalance_key", "daylight")
                .putString("pref_camera_exposure_key", "2")
                .commit();
        // the third of the picture sizes kept for the screen (2048x1536, 1600x1200, 1280x960)
        Setting.instance().setSettings(Setting.SETTING_RAW_PHOTO_SAVE_SIZE, 2);
        // The preferences were committed directly, so this call is what pushes them to the camera.
        module.onPreferenceChanged();
        CameraScreenFixture.idle();
        // The base JPEG rotation for this device orientation; the back camera's extra 90 is added
        // and wrapped, e.g. base 0 gives 90 and base 270 gives (270+90)%360 = 0.
        int rotation = Util.getJpegRotation(0, 0);

        // The rotation and size are checked after a shot, since they are what a capture uses.
        activity.findViewById(R.id.shutter_button).performClick();
        CameraScreenFixture.idle();

        Camera.Parameters parameters = parameters(activity);
        assertEquals("daylight", parameters.getWhiteBalance());
        assertEquals(2, parameters.getExposureCompensation());
        assertEquals((rotation + 90) % 360, parameters.getInt("rotation"));
        // Index 2 picks 1280x960, which is also in the host camera's picture-size list.
        assertEquals(1280, parameters.getPictureSize().width);
        assertEquals(960, parameters.getPictureSize().height);
    }

    @Test
    public void storedSettingsWithoutPhotoModeStillStart() throws Exception {
        // settings kept by an earlier version, without the photo mode and the save size
        RuntimeEnvironment.getApplication().getSharedPreferences("SettingEx", Context.MODE_PRIVATE)
                .edit().putBoolean(Setting.SETTING_SOUND, false).commit();
        // Drops the cached singleton, so the next Setting.instance() loads again from the
        // "SettingEx" preferences written above, as on a fresh start.
        ReflectionHelpers.setStaticField(Setting.class, "mInstance", null);

        CameraActivity activity = CameraScreenFixture.start().get();

        assertTrue(shadowOf(((PhotoModule) activity.cameraModule).cameraProxy.getCamera()).isPreviewing());
        // The old stored value survives the reload alongside the missing keys.
        assertEquals(false, Setting.instance().getSettings(Setting.SETTING_SOUND));
    }
}
