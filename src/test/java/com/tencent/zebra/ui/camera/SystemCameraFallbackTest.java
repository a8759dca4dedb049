/*
 * Checks that on a model the camera blacklist names, CameraActivity hands capture to another app's
 * ACTION_IMAGE_CAPTURE activity and shows the returned photo in its preview. The test registers
 * that other activity with the package manager and puts MediaScanner under MediaStore's authority
 * to answer provider calls. It then plays the other app: it writes a blue JPEG to the requested
 * output and delivers RESULT_OK. Last, it samples the preview's bitmap for blue.
 */
package com.tencent.zebra.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** On a model the blacklist names, the photo is taken by another camera app and comes back to the preview. */
@RunWith(RobolectricTestRunner.class)
public class SystemCameraFallbackTest {

    @After
    public void closeScreens() {
        CameraScreenFixture.closeScreens();
    }

    /** The system's media scanner, which a capture intent's file address is handed to on this platform. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void blacklistedModelUsesTheOtherCameraApp() throws Exception {
        // the asset list names this model for the camera blacklist
        ShadowBuild.setModel("BadCam-1");
        // This ResolveInfo names the other app's package and activity, so the capture intent
        // resolves to it; the camera's started intent is later checked for this package.
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "org.example.othercamera";
        other.activityInfo.name = "org.example.othercamera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null), other);

        // Robolectric.setupContentProvider registers MediaScanner under MediaStore.AUTHORITY
        // before the camera starts.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);

        CameraActivity camera = CameraScreenFixture.start().get();
        // The main looper runs 500 ms ahead, so that delayed work which picks the fallback and
        // starts the capture has run before the started activity is read.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertNotNull(capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals("org.example.othercamera", capture.intent.getComponent().getPackageName());

        // the other app writes its photo where it was asked to, and returns
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 640x480 bitmap filled with blue is written as a JPEG at quality 90 to the path of the
        // requested output Uri. This expects a file Uri whose getPath names a writable file.
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(new File(output.getPath()));
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data intent, so the camera has to find the photo at the output it
        // asked for.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        CameraScreenFixture.idle();

        ImageView preview = (ImageView) camera.findViewById(R.id.imageviewforpreview);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The pixel is read from the middle column a quarter of the way down. Each channel is
        // compared with pure blue (0, 0, 255) within 30, because the JPEG round trip can shift
        // colours.
        int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 4);
        assertEquals(0, Color.red(c), 30);
        assertEquals(0, Color.green(c), 30);
        assertEquals(255, Color.blue(c), 30);
    }
}
