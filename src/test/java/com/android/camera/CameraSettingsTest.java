package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.hardware.Camera;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.tencent.camera.Setting;
import com.tencent.ibg.camera.R;
import com.tencent.zebra.util.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

/**
 * The camera's settings reach its parameters: the flash button's mode, and the white balance,
 * exposure, picture size and rotation the settings hold when the camera starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class CameraSettingsTest {

    @After
    public void tearDown() {
        StandinServer.stop();
        GlobalConfig.setBackCameraRotate(0);
    }

    private static Camera.Parameters parameters(CameraActivity activity) {
        return ((PhotoModule) activity.cameraModule).cameraProxy.getCamera().getParameters();
    }

    @Test
    public void flashButtonSetsCameraFlashMode() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();
        String before = parameters(activity).getFlashMode();

        activity.findViewById(R.id.current_flash).performClick();
        CameraScreenFixture.idle();

        String chosen = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("pref_camera_flashmode_key", null);
        assertNotEquals(before, chosen);
        assertEquals(chosen, parameters(activity).getFlashMode());
    }

    @Test
    public void storedSettingsReachCameraParameters() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_camera_whitebalance_key", "daylight")
                .putString("pref_camera_exposure_key", "2")
                .commit();
        GlobalConfig.setBackCameraRotate(90);
        CameraScreenFixture.mountStorage();
        CameraActivity activity = CameraScreenFixture.start().get();
        Setting.instance().setSettings(Setting.SETTING_RAW_PHOTO_SAVE_SIZE, 1);
        int rotation = Util.getJpegRotation(0, 0);
        // the settings are read again when the camera comes back
        activity.onPause();
        activity.onResume();
        CameraScreenFixture.idle();

        activity.findViewById(R.id.shutter_button).performClick();
        CameraScreenFixture.idle();

        Camera.Parameters parameters = parameters(activity);
        assertEquals("daylight", parameters.getWhiteBalance());
        assertEquals(2, parameters.getExposureCompensation());
        assertEquals(Setting.mPictureSize.get(1).width, parameters.getPictureSize().width);
        assertEquals(Setting.mPictureSize.get(1).height, parameters.getPictureSize().height);
        assertEquals((rotation + 90) % 360, parameters.getInt("rotation"));
    }
}
