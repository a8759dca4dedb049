package com.tencent.zebra.ui.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import standin.server.StandinServer;

/** Another app asks for a photo: the camera opens for it, and the photo or a cancel comes back. */
@RunWith(RobolectricTestRunner.class)
public class ExternalCaptureTest {

    private File mOutput;
    private ActivityController<ProxyActivity> mProxy;
    private CameraActivity mCamera;

    @Before
    public void setUp() throws Exception {
        StandinServer.start();
        mOutput = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "asked/photo.jpg");
        Intent ask = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ask.putExtra("uid", "user-7");
        ask.putExtra("sid", "easyTime");
        ask.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mOutput));
        // the system picks the app's capture entry
        ask = new Intent(ask).setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(ask, 0).activityInfo.getComponentName());
        mProxy = Robolectric.buildActivity(ProxyActivity.class, ask).setup();

        Intent camera = shadowOf(mProxy.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        mProxy.pause().stop();
        CameraScreenFixture.addCameras();
        mCamera = Robolectric.buildActivity(CameraActivity.class, camera).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera goes away and the proxy, shown again, answers its caller. */
    private void backToTheProxy() {
        assertTrue(mCamera.isFinishing());
        mProxy.restart().start().resume();
        assertNull(shadowOf(mProxy.get()).getNextStartedActivity());
        assertTrue(mProxy.get().isFinishing());
    }

    @Test
    public void photoComesBackInTheOutputUri() throws Exception {
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.jpg");
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(saved);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        // the camera has saved the watermarked photo
        Message msg = CameraScreenFixture.handler(mCamera).obtainMessage(80013);
        Bundle bundle = new Bundle();
        bundle.putString("saving_path_for_third_app", saved.getPath());
        msg.setData(bundle);
        msg.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        backToTheProxy();

        assertEquals(Activity.RESULT_OK, shadowOf(mProxy.get()).getResultCode());
        Intent result = shadowOf(mProxy.get()).getResultIntent();
        assertEquals("user-7", result.getStringExtra("uid"));
        assertEquals("easyTime", result.getStringExtra("sid"));
        assertEquals(mOutput.getPath(), result.getStringArrayExtra("output")[0]);
        assertEquals(Uri.fromFile(mOutput), result.getData());
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(mOutput.toPath()));
    }

    @Test
    public void backOnTheCameraCancels() {
        mCamera.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        backToTheProxy();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(mProxy.get()).getResultCode());
    }
}
