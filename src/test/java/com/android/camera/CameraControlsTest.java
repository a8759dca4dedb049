/*
 * Each test starts CameraActivity through CameraScreenFixture.start, clicks a view and lets the
 * fixture run the looper. It then checks state on Robolectric's camera and toast shadows or on the
 * HostCamera counter. HostCamera is installed as a shadow for every test in the class. tearDown
 * stops the server and zeroes that counter so tests do not see each other's pictures.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;
import android.view.View;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.ui.location.LocationActivity;
import com.tencent.zebra.ui.settings.SettingsActivity;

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
 * front camera; with under 10 MiB free the shutter takes no picture and says why; the top bar's
 * flash, settings and place buttons and the tips show and take taps.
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
        // The fixture registers the back camera as id 0 and the front as id 1, so the screen first
        // opens the back one.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        activity.findViewById(R.id.switch_camera_button).performClick();
        CameraScreenFixture.idle();

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // After the switch, the photo module's proxy must hold a camera whose preview is running.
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

        // The counter staying 0 shows no picture was taken; the toast text shows the space check
        // is what stopped it.
        assertEquals(0, HostCamera.pictures);
        assertEquals(activity.getString(R.string.error_sdcard_not_enough_space), ShadowToast.getTextOfLatestToast());
    }

    /** Taps a control the way a finger can: only one that shows. */
    private static void tap(View view) {
        // A failure here means the control is hidden, which performClick alone would not reveal.
        assertTrue(view.isShown());
        view.performClick();
        CameraScreenFixture.idle();
    }

    @Test
    public void topBarControlsShowAndTakeTaps() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();
        Camera camera = ((PhotoModule) activity.cameraModule).cameraProxy.getCamera();
        // Read before the tap, so the test only needs the mode to change, whatever mode the screen
        // starts in.
        String flash = camera.getParameters().getFlashMode();

        assertTrue(activity.findViewById(R.id.tips_container).isShown());
        tap(activity.findViewById(R.id.current_flash));
        assertNotEquals(flash, camera.getParameters().getFlashMode());
        tap(activity.findViewById(R.id.setting_button));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity.findViewById(R.id.location_button));
        assertEquals(LocationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
