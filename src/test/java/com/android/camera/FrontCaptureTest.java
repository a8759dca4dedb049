/*
 * Switches the screen to the front camera, takes one shot and checks two results. The saved copy
 * at DataManager.picPath must keep the host camera's 640x480 JPEG as it came. The bitmap on the
 * preview must be turned to 480x640 and mirrored. The corner mark in HostCamera.photo() is what
 * lets the colour probes tell a plain turn from a turn plus a mirror.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.logic.mgr.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

/**
 * A shot with the front camera after switching to it: the picture is taken, the camera's JPEG kept
 * as it came (SquarePhotoSaver, the source of the EXIF data), and the picture shown turned upright
 * and mirrored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class FrontCaptureTest {

    @After
    public void tearDown() {
        StandinServer.stop();
        // Clears the static picture count shared by all tests using HostCamera.
        HostCamera.pictures = 0;
    }

    @Test
    public void frontShotIsTurnedAndMirrored() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();
        activity.findViewById(R.id.switch_camera_button).performClick();
        // The switch completes over looper passes, so it is idled before the shot.
        CameraScreenFixture.idle();
        DataManager.getInstance().picPath = null;
        // Reset after the switch, so the count below is this shot alone.
        HostCamera.pictures = 0;

        activity.findViewById(R.id.shutter_button).performClick();
        ImageView preview = (ImageView) activity.findViewById(R.id.imageviewforpreview);
        // Both the saved path and the shown drawable are needed; up to 10 idles are allowed for
        // either to arrive.
        for (int i = 0; i < 10 && (DataManager.getInstance().picPath == null || preview.getDrawable() == null); i++) {
            CameraScreenFixture.idle();
        }

        assertEquals(1, HostCamera.pictures);
        assertNotNull(DataManager.getInstance().picPath);
        Bitmap copy = BitmapFactory.decodeFile(DataManager.getInstance().picPath);
        // The saved copy keeps the camera's 640x480 landscape size, so it was not turned.
        assertEquals(640, copy.getWidth());
        assertEquals(480, copy.getHeight());
        // turned upright (the frame's left half at the bottom) and mirrored as the preview showed
        // it: the mark of the frame's top left corner at the bottom right
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        int w = shown.getWidth(), h = shown.getHeight();
        // The shown picture is 480x640, so it was turned by a quarter.
        assertEquals(480, w);
        assertEquals(640, h);
        // (240,160) lies in the top half, which comes from the photo's blue right half; (120,480)
        // lies in the bottom half, which comes from the red left half.
        assertColor(Color.BLUE, shown.getPixel(w / 2, h / 4));
        assertColor(Color.RED, shown.getPixel(w / 4, h * 3 / 4));
        assertColor(Color.GREEN, shown.getPixel(w - 10, h - 10));
        // Red, not green, in the bottom-left corner separates the mirrored result from a plain
        // turn.
        assertColor(Color.RED, shown.getPixel(10, h - 10));
    }

    private static void assertColor(int expected, int pixel) {
        // Each channel may be off by up to 15, because JPEG compression shifts flat colours
        // slightly.
        assertTrue(Math.abs(Color.red(expected) - Color.red(pixel)) < 16
                && Math.abs(Color.green(expected) - Color.green(pixel)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(pixel)) < 16);
    }
}
