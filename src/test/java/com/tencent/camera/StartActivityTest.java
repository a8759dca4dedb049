package com.tencent.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.android.camera.Storage;
import com.tencent.ibg.camera.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera's embedding example: the take-picture button starts the camera for a result and
 * shows the picture that comes back; without storage it says so and starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void takePictureStartsCameraAndShowsSavedPicture() throws Exception {
        CameraScreenFixture.addCameras();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(new File(Storage.DIRECTORY), 100000, 100000, 100000);
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);

        activity.findViewById(R.id.take_picture).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(1600, camera.getIntExtra("PicHeight", 0));

        File saved = new File(activity.getCacheDir(), "saved.jpg");
        FileOutputStream out = new FileOutputStream(saved);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(activity).receiveResult(camera, 10001, new Intent().putExtra("SaveURI", Uri.fromFile(saved)));

        assertNotNull(((ImageView) activity.findViewById(R.id.show_picture)).getDrawable());
    }

    @Test
    public void noStorageShowsToastAndStartsNothing() {
        CameraScreenFixture.addCameras();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);

        activity.findViewById(R.id.take_picture).performClick();

        assertEquals("no sdcard", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
