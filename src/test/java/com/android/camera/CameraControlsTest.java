package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;

import com.tencent.ibg.camera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinServer;

/**
 * The photo module's controls on the camera screen: the switch button moves the preview to the
 * front camera; with under 10 MiB free the shutter takes no picture and says why.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class CameraControlsTest {

    @After
    public void tearDown() {
        StandinServer.stop();
        HostCamera.pictures = 0;
    }

    @Test
    public void switchButtonOpensFrontCameraPreview() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        activity.findViewById(R.id.switch_camera_button).performClick();
        CameraScreenFixture.idle();

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        PhotoModule module = (PhotoModule) activity.cameraModule;
        Camera front = module.cameraProxy.getCamera();
        assertTrue(shadowOf(front).isPreviewing());
    }

    @Test
    public void shutterWithoutStorageSpaceTakesNoPicture() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();
        // 2 MiB free, under the 10 MiB the capture needs
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 512, 512);

        activity.findViewById(R.id.shutter_button).performClick();
        CameraScreenFixture.idle();

        assertEquals(0, HostCamera.pictures);
        assertEquals(activity.getString(R.string.error_sdcard_not_enough_space), ShadowToast.getTextOfLatestToast());
    }
}
