package com.tencent.zebra.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.R;
import com.tencent.zebra.logic.mgr.ProxyDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** Another app asks for a photo: the camera opens, and the watermarked photo comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class ExternalCaptureTest {

    @Test
    public void photoComesBackInTheOutputUri() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        File out = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "asked/photo.jpg");
        Intent ask = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ask.putExtra("uid", "user-7");
        ask.putExtra("sid", "easyTime");
        ask.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        ActivityController<ProxyActivity> proxy = Robolectric.buildActivity(ProxyActivity.class, ask).setup();

        Intent camera = shadowOf(proxy.get()).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        ActivityController<CameraActivity> screen = CameraScreenFixture.start(camera);
        CameraActivity activity = screen.get();
        activity.findViewById(R.id.shutter_button).performClick();
        CameraScreenFixture.idle();
        activity.findViewById(R.id.done_button).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            CameraScreenFixture.idle();
        }
        assertTrue(activity.isFinishing());
        proxy.pause().resume();

        assertEquals(Activity.RESULT_OK, shadowOf(proxy.get()).getResultCode());
        Intent result = shadowOf(proxy.get()).getResultIntent();
        assertEquals("user-7", result.getStringExtra("uid"));
        assertEquals(out.getPath(), result.getStringArrayExtra("output")[0]);
        assertTrue(out.length() > 0);
    }
}
