/*
 * Starts the camera screen the way another app does, with an IMAGE_CAPTURE request, then backs
 * out. It checks that the screen finishes with RESULT_CANCELED and writes nothing to the requested
 * output file.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

/**
 * Another app asks for a photo (IMAGE_CAPTURE with an output Uri and PicWidth/PicHeight): back
 * on the camera screen returns cancelled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class CaptureIntentTest {

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    @Test
    public void backCancels() throws Exception {
        // Lives in the app's own cache directory, so the test can check afterwards that the file
        // was never created.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "asked.jpg");
        // PicWidth and PicHeight (480x640) ride along with the output Uri, as a calling app would
        // send them.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out))
                .putExtra("PicWidth", 480)
                .putExtra("PicHeight", 640);
        CameraActivity activity = CameraScreenFixture.start(intent).get();

        activity.onBackPressed();
        // Idles so any finishing work posted after back runs before the checks.
        CameraScreenFixture.idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A cancelled request must leave the output file absent.
        assertTrue(!out.exists());
    }
}
