/*
 * Drives an image-capture request from another app through the app's capture entry, ProxyActivity,
 * which starts CameraActivity; the tests then take or cancel a photo and check what the proxy
 * hands back to its caller. setUp builds the request with uid, sid and an output file, runs the
 * proxy until it has started the camera, then pauses and stops the proxy as if the camera covered
 * it. backToTheProxy then brings the proxy back to the front, and each test reads the proxy's
 * result. The proxy's controller and the camera activity are the state that setUp, the helper and
 * the tests share.
 */
package com.tencent.zebra.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.android.camera.HostCamera;
import com.tencent.ibg.camera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.server.StandinServer;

/** Another app asks for a photo: the camera opens for it, and the photo or a cancel comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class ExternalCaptureTest {

    private File mOutput;
    private ActivityController<ProxyActivity> mProxy;
    private CameraActivity mCamera;

    @Before
    public void setUp() throws Exception {
        // The output file sits in an "asked" folder under the app's external files dir. The
        // shutter test later decodes it, and its path must equal the Uri given as EXTRA_OUTPUT and
        // the "output" extra in the result.
        mOutput = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "asked/photo.jpg");
        Intent ask = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ask.putExtra("uid", "user-7");
        ask.putExtra("sid", "easyTime");
        ask.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mOutput));
        // the system picks the app's capture entry
        ask = new Intent(ask).setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(ask, 0).activityInfo.getComponentName());
        // setup() runs the proxy through create, start and resume, and by then it has started the
        // camera, which getNextStartedActivity reads.
        mProxy = Robolectric.buildActivity(ProxyActivity.class, ask).setup();

        Intent camera = shadowOf(mProxy.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Pausing and stopping the proxy puts it behind the camera, so that backToTheProxy can
        // later restart it in lifecycle order.
        mProxy.pause().stop();
        // The camera gets window focus before any test clicks its buttons.
        mCamera = CameraScreenFixture.start(camera).windowFocusChanged(true).get();
    }

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    /** The camera goes away and the proxy, shown again, answers its caller. */
    private void backToTheProxy() {
        // The camera must already be finishing; restarting the proxy earlier would check a result
        // that was never sent.
        assertTrue(mCamera.isFinishing());
        mProxy.restart().start().resume();
        // Nothing more may start on return: the proxy answers by finishing, not by launching the
        // camera again.
        assertNull(shadowOf(mProxy.get()).getNextStartedActivity());
        assertTrue(mProxy.get().isFinishing());
    }

    @Test
    public void shutterAndDoneSendThePhotoToTheOutputUri() throws Exception {
        mCamera.findViewById(R.id.shutter_button).performClick();
        CameraScreenFixture.idle();
        mCamera.findViewById(R.id.done_button).performClick();
        // Saving goes on after the click, so the main looper is idled up to 50 times until the
        // camera finishes; if it never does, backToTheProxy's first assertion fails.
        for (int i = 0; i < 50 && !mCamera.isFinishing(); i++) {
            CameraScreenFixture.idle();
        }
        backToTheProxy();

        assertEquals(Activity.RESULT_OK, shadowOf(mProxy.get()).getResultCode());
        Intent result = shadowOf(mProxy.get()).getResultIntent();
        assertEquals("user-7", result.getStringExtra("uid"));
        assertEquals("easyTime", result.getStringExtra("sid"));
        // The result carries the path twice, as the first element of a String array extra "output"
        // and as the intent's data Uri.
        assertEquals(mOutput.getPath(), result.getStringArrayExtra("output")[0]);
        assertEquals(Uri.fromFile(mOutput), result.getData());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the size and mime type, without
        // decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mOutput.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // the back camera's landscape frame, turned upright
        assertEquals(480, options.outWidth);
        assertEquals(640, options.outHeight);
    }

    @Test
    public void backOnTheCameraCancels() {
        mCamera.onBackPressed();
        // Idling the main looper lets the work posted by the back press finish the camera before
        // the proxy is shown again.
        shadowOf(Looper.getMainLooper()).idle();
        backToTheProxy();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(mProxy.get()).getResultCode());
    }
}
