/*
 * Walks the round trip from StartActivity into CameraActivity and back. The click's started intent
 * is captured, and the camera screen is built from it with StartActivity as its caller. A photo is
 * taken and confirmed, the share screen's result is fed back, and the camera's final result is
 * delivered to StartActivity. Under Robolectric the activities never start each other, so each
 * hand-off is the test reading a started intent or result from one shadow and passing it to the
 * next.
 */
package com.tencent.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.android.camera.HostCamera;
import com.android.camera.Storage;
import com.tencent.ibg.camera.R;
import com.tencent.zebra.ui.share.SaveShareActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinServer;

/**
 * The camera's embedding example: the take-picture button starts the camera for a result and
 * shows the picture that comes back; without storage it says so and starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class StartActivityTest {

    @After
    public void tearDown() {
        CameraScreenFixture.closeScreens();
        StandinServer.stop();
    }

    @Test
    public void takePictureStartsCameraAndShowsSavedPicture() throws Exception {
        CameraScreenFixture.addCameras();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted and 100000 blocks of each kind are registered for Storage.DIRECTORY,
        // so space checks find room.
        ShadowStatFs.registerStats(new File(Storage.DIRECTORY), 100000, 100000, 100000);
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);

        activity.findViewById(R.id.take_picture).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // StartActivity asks for a picture height of 1600 in the request intent.
        assertEquals(1600, intent.getIntExtra("PicHeight", 0));
        // The flag is set before the camera is built from the intent, the last point at which it
        // can affect that start.
        activity.getSharedPreferences("setting_infos", Context.MODE_PRIVATE).edit().putBoolean("first_run", false).commit();
        CameraActivity camera = CameraScreenFixture.start(intent).get();
        // Without this, getCallingActivity on the camera would name no caller.
        shadowOf(camera).setCallingActivity(activity.getComponentName());

        // shutter, done, back on the share screen, back from the photo to the camera, back out
        camera.findViewById(R.id.shutter_button).performClick();
        CameraScreenFixture.idle();
        camera.findViewById(R.id.done_button).performClick();
        Intent share = null;
        // Allows up to 50 idle rounds for saving to start the share screen. If it never starts,
        // share stays null.
        for (int i = 0; i < 50 && share == null; i++) {
            CameraScreenFixture.idle();
            share = shadowOf(camera).getNextStartedActivity();
        }
        SaveShareActivity shareScreen = Robolectric.buildActivity(SaveShareActivity.class, share).setup().get();
        shareScreen.onBackPressed();
        // The share screen's result code goes back with no data intent.
        shadowOf(camera).receiveResult(share, shadowOf(shareScreen).getResultCode(), null);
        CameraScreenFixture.idle();
        camera.onBackPressed();
        CameraScreenFixture.idle();
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
        // The camera's result code and intent reach StartActivity as the reply to the original
        // request intent.
        shadowOf(activity).receiveResult(intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        assertNotNull(((ImageView) activity.findViewById(R.id.show_picture)).getDrawable());
    }

    @Test
    public void noStorageShowsToastAndStartsNothing() {
        CameraScreenFixture.addCameras();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);

        activity.findViewById(R.id.take_picture).performClick();

        assertEquals("no sdcard", ShadowToast.getTextOfLatestToast());
        // Null here means the click started nothing at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
