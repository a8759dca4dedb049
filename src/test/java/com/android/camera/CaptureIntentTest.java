package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.ui.camera.ProxyActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

/**
 * Another app asks for a photo (IMAGE_CAPTURE with an output Uri and PicWidth/PicHeight, through
 * ProxyActivity): shutter and done write the JPEG to the Uri and return OK; back returns cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class CaptureIntentTest {

    private final File mOut = new File(RuntimeEnvironment.getApplication().getCacheDir(), "asked.jpg");

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    private ActivityController<ProxyActivity> mProxy;

    /** The manifest's IMAGE_CAPTURE entry, ProxyActivity, starts the camera screen. */
    private CameraActivity start() throws Exception {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mOut))
                .putExtra("PicWidth", 480)
                .putExtra("PicHeight", 640);
        mProxy = Robolectric.buildActivity(ProxyActivity.class, intent).setup();
        Intent camera = shadowOf(mProxy.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        return CameraScreenFixture.start(camera).get();
    }

    @Test
    public void shutterWritesJpegToUriAndReturnsOk() throws Exception {
        CameraActivity activity = start();

        activity.findViewById(R.id.shutter_button).performClick();
        CameraScreenFixture.idle();
        activity.findViewById(R.id.done_button).performClick();
        for (int i = 0; i < 30 && !activity.isFinishing(); i++) {
            CameraScreenFixture.idle();
        }
        assertTrue(activity.isFinishing());
        mProxy.pause().resume();

        assertTrue(mProxy.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mProxy.get()).getResultCode());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mOut.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
    }

    @Test
    public void backCancels() throws Exception {
        CameraActivity activity = start();

        activity.onBackPressed();
        CameraScreenFixture.idle();
        assertTrue(activity.isFinishing());
        mProxy.pause().resume();

        assertTrue(mProxy.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mProxy.get()).getResultCode());
    }
}
