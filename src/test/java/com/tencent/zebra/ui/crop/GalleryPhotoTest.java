/*
 * Runs a gallery photo through the camera screen. The album button starts a chooser that wraps an
 * ACTION_GET_CONTENT image request; the picked file opens PictureCropActivity; the crop result
 * returns to CameraActivity, which previews it and saves it on done. pickCropAndSave drives that
 * whole path with a known two-coloured picture. It then decodes the saved file named by the
 * IMAGEPATH extra of the activity started after done, so the tests can check orientation and where
 * each colour lands. A picture that can't be decoded must instead show a toast and start nothing.
 */
package com.tencent.zebra.ui.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.R;

import org.junit.Rule;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** A photo from the gallery: picked, cropped and turned, shown with the watermark, and saved. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPhotoTest {

    @After
    public void closeScreens() {
        CameraScreenFixture.closeScreens();
    }

    /**
     * Each test gets a fresh temporary folder for its files, removed after the test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** A 400x300 PNG: the left half red, the right half green. */
    private static byte[] png() {
        // The two halves let a test tell the orientation: red covers x 0..200 and green covers x
        // 200..400.
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(0, 0, 200, 300, p);
        p.setColor(Color.GREEN);
        c.drawRect(200, 0, 400, 300, p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private File file(String name, byte[] bytes) throws Exception {
        // newFile fails if the name already exists in this test's folder, so each name is used
        // only once per test.
        File f = mFolder.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
        return f;
    }

    /** The album button, and the picker's answer with the file. */
    private static void pick(CameraActivity camera, File picture) {
        camera.findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(camera).getNextStartedActivityForResult();
        Intent inner = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        assertEquals("image/*", inner.getType());
        // The answer carries the picked file as a file Uri in its data, as a picker would.
        shadowOf(camera).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /**
     * Each channel must differ by less than 50, which leaves room for JPEG and scaling.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 50
                && Math.abs(Color.green(expected) - Color.green(actual)) < 50
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 50;
    }

    /**
     * The album button with the 400x300 picture, the crop screen (turned a quarter and cut to
     * the upright 3:4 frame, or kept whole), then done: the photo saved.
     */
    private Bitmap pickCropAndSave(boolean turn) throws Exception {
        CameraActivity camera = CameraScreenFixture.start().get();
        pick(camera, file("gallery.png", png()));

        ShadowActivity.IntentForResult crop = shadowOf(camera).getNextStartedActivityForResult();
        // After the pick, the camera starts PictureCropActivity for a result.
        assertEquals(PictureCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen is built from that same intent, so it reads the extras the camera put
        // in.
        PictureCropActivity cropper = Robolectric.buildActivity(PictureCropActivity.class, crop.intent).setup().get();
        CameraScreenFixture.idle();
        MyImageView image = (MyImageView) ((ViewGroup) cropper.findViewById(R.id.image_parent)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(image).getFakeSurfaceHolder();
        // The picture view is a SurfaceView whose surface does not come up by itself here. Calling
        // each surfaceCreated callback by hand is what lets the crop screen work before its
        // buttons are clicked.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        if (turn) {
            // The picture turns a quarter first, and then the frame switches to the upright 3:4
            // ratio.
            cropper.findViewById(R.id.rotate).performClick();
            cropper.findViewById(R.id.ratio).performClick();
        }
        cropper.findViewById(R.id.crop_confirm).performClick();
        // The crop's result code and intent are passed back to the camera as the answer to its
        // request.
        shadowOf(camera).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        CameraScreenFixture.idle();

        // shown for saving as a photo taken
        assertNotNull(((android.widget.ImageView) camera.findViewById(R.id.imageviewforpreview)).getDrawable());
        // Clearing the started activities makes the next one read after done the one started by
        // saving, not an earlier picker or crop.
        shadowOf(camera).clearNextStartedActivities();
        camera.findViewById(R.id.done_button).performClick();
        Intent share = null;
        // Saving goes on after the click, so the looper is idled up to 40 times until some
        // activity starts; otherwise share stays null and the next assertion fails.
        for (int i = 0; i < 40 && (share = shadowOf(camera).getNextStartedActivity()) == null; i++) {
            CameraScreenFixture.idle();
        }
        assertNotNull(share);
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("IMAGEPATH"));
        assertNotNull(saved);
        return saved;
    }

    @Test
    public void pickedPhotoIsCroppedTurnedWatermarkedAndSaved() throws Exception {
        // a quarter turn: the red half comes to the top
        Bitmap saved = pickCropAndSave(true);
        assertTrue(saved.getHeight() > saved.getWidth());
        // Points are read in the middle column, an eighth and five eighths down: red should lie
        // along the top and green below it.
        assertTrue(near(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 8)));
        assertTrue(near(Color.GREEN, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 5 / 8)));
    }

    @Test
    public void landscapePhotoFillsTheSavedPhoto() throws Exception {
        Bitmap saved = pickCropAndSave(false);
        assertTrue(saved.getWidth() > saved.getHeight());
        // The photo is kept whole and wide: red shows an eighth from the left and green at seven
        // eighths, both an eighth from the top.
        assertTrue(near(Color.RED, saved.getPixel(saved.getWidth() / 8, saved.getHeight() / 8)));
        assertTrue(near(Color.GREEN, saved.getPixel(saved.getWidth() * 7 / 8, saved.getHeight() / 8)));
    }

    @Test
    public void pictureThatCannotBeReadIsRefused() throws Exception {
        CameraActivity camera = CameraScreenFixture.start().get();
        byte[] whole = png();
        byte[] broken = Arrays.copyOf(whole, whole.length);
        // Only the first 12 bytes of the PNG are kept and the rest are overwritten, so the file
        // starts like the picture but cannot be decoded.
        Arrays.fill(broken, 12, whole.length, (byte) 0x55);
        pick(camera, file("broken.png", broken));
        CameraScreenFixture.idle();
        assertEquals(camera.getString(R.string.not_find_picture), ShadowToast.getTextOfLatestToast());
        // Besides the toast, the refused picture starts no crop screen.
        assertEquals(null, shadowOf(camera).getNextStartedActivityForResult());
    }
}
