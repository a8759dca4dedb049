/*
 * Sends orientation messages straight to the camera screen's handler and reads deviceOrientation
 * back. Each turnTo runs the looper before the assertion.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

/**
 * The UI turns with the device: the orientation listener's message (80005) with the sensor angle
 * turns the screen's controls to the nearest of portrait and landscape, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class UiRotationTest {

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    private static void turnTo(CameraActivity activity, int angle) {
        Message message = CameraScreenFixture.handler(activity).obtainMessage(80005);
        // arg1 carries the sensor angle in degrees.
        message.arg1 = angle;
        message.sendToTarget();
        CameraScreenFixture.idle();
    }

    @Test
    public void controlsTurnToLandscapeAndBack() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();

        // 268 lies 2° from 270 and is expected to read as 90 here; 5 lies 5° from 0 and reads as
        // 0.
        turnTo(activity, 268);
        assertEquals(90, activity.deviceOrientation);

        turnTo(activity, 5);
        assertEquals(0, activity.deviceOrientation);
    }
}
