package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.logic.mgr.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

/**
 * A shot with the front camera after switching to it: the picture is taken and the copy of the
 * camera's JPEG (SquarePhotoSaver) saved for the square crop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class FrontCaptureTest {

    @After
    public void tearDown() {
        StandinServer.stop();
        HostCamera.pictures = 0;
    }

    @Test
    public void frontShotSavesSourceCopy() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();
        activity.findViewById(R.id.switch_camera_button).performClick();
        CameraScreenFixture.idle();
        DataManager.getInstance().picPath = null;
        HostCamera.pictures = 0;

        activity.findViewById(R.id.shutter_button).performClick();
        for (int i = 0; i < 10 && DataManager.getInstance().picPath == null; i++) {
            CameraScreenFixture.idle();
        }

        assertEquals(1, HostCamera.pictures);
        assertNotNull(DataManager.getInstance().picPath);
        Bitmap copy = BitmapFactory.decodeFile(DataManager.getInstance().picPath);
        assertEquals(640, copy.getWidth());
        assertEquals(480, copy.getHeight());
    }
}
