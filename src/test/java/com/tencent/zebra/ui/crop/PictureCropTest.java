/*
 * Exercises PictureCropActivity directly. open starts it with an "image_path" extra that points at
 * a four-coloured 400x300 PNG, then fires the creation callbacks of the picture's surface. confirm
 * clicks the confirm button and decodes the file named by "key_output_crop_photo_path". Tests
 * press the ratio and rotate buttons before confirming, then read colours at fractional positions
 * to learn which part of the photo the crop kept and how it was turned. Other tests cover cancel,
 * and a destroy before the first layout.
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
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;

import com.tencent.ibg.camera.R;

/** Cropping a gallery photo: the frame's ratio, a rotation, and the cropped picture handed back. */
@RunWith(RobolectricTestRunner.class)
public class PictureCropTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** A 400x300 photo in four coloured quarters: red, green / blue, yellow. */
    private String photo() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            p.setColor(colors[i]);
            // Quarter i goes to column i % 2 and row i / 2. For example, i = 2 (blue) fills x
            // 0..200, y 150..300, and i = 3 (yellow) fills x 200..400, y 150..300.
            c.drawRect(i % 2 * 200, i / 2 * 150, i % 2 * 200 + 200, i / 2 * 150 + 150, p);
        }
        File f = mFolder.newFile("gallery.png");
        FileOutputStream out = new FileOutputStream(f);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getAbsolutePath();
    }

    private ActivityController<PictureCropActivity> mController;

    /** Opens the crop screen as the camera screen does, once its picture's surface exists. */
    private PictureCropActivity open(String path) {
        Intent intent = new Intent().putExtra("image_path", path);
        mController = Robolectric.buildActivity(PictureCropActivity.class, intent).setup();
        // Idling the main looper runs the work posted during setup, after which the picture view
        // is the first child of image_parent.
        shadowOf(Looper.getMainLooper()).idle();
        PictureCropActivity activity = mController.get();
        ViewGroup parent = (ViewGroup) activity.findViewById(R.id.image_parent);
        MyImageView image = (MyImageView) parent.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(image).getFakeSurfaceHolder();
        // The surface callbacks must run before any button is clicked; every test that clicks
        // relies on this.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        return activity;
    }

    private static int colorAt(Bitmap b, float fx, float fy) {
        // fx and fy are fractions of the width and height: on a 400x300 bitmap, (0.9, 0.9) reads
        // pixel (360, 270).
        return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
    }

    private static boolean near(int expected, int actual) {
        // Each channel must differ by less than 40.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    private Bitmap confirm(PictureCropActivity activity) {
        activity.findViewById(R.id.crop_confirm).performClick();
        // The click sets RESULT_OK and the output path at once, so no looper idling is needed
        // before they are read.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String out = shadowOf(activity).getResultIntent().getStringExtra("key_output_crop_photo_path");
        assertNotNull(out);
        Bitmap cropped = BitmapFactory.decodeFile(out);
        assertNotNull(cropped);
        return cropped;
    }

    @Test
    public void landscapePhotoIsCroppedFourByThree() throws Exception {
        Bitmap cropped = confirm(open(photo()));
        // The 4:3 check compares 4·height with 3·width within 4: 400x300 gives 1200 and 1200, and
        // 401x300 gives 1200 and 1203, which still passes.
        assertEquals(4 * cropped.getHeight(), 3 * cropped.getWidth(), 4);
        assertTrue(near(Color.RED, colorAt(cropped, 0.1f, 0.1f)));
        assertTrue(near(Color.YELLOW, colorAt(cropped, 0.9f, 0.9f)));
    }

    @Test
    public void ratioButtonSwitchesToThreeByFour() throws Exception {
        PictureCropActivity activity = open(photo());
        activity.findViewById(R.id.ratio).performClick();
        Bitmap cropped = confirm(activity);
        // The 3:4 check allows 8: a 225x300 crop gives 900 and 900.
        assertEquals(3 * cropped.getHeight(), 4 * cropped.getWidth(), 8);
        // the frame stands upright in the middle of the photo: the seam of the quarters runs down its middle
        assertTrue(near(Color.RED, colorAt(cropped, 0.25f, 0.1f)));
        assertTrue(near(Color.GREEN, colorAt(cropped, 0.75f, 0.1f)));
    }

    @Test
    public void rotateTurnsThePhotoClockwise() throws Exception {
        PictureCropActivity activity = open(photo());
        activity.findViewById(R.id.rotate).performClick();
        activity.findViewById(R.id.ratio).performClick();
        Bitmap cropped = confirm(activity);
        assertEquals(3 * cropped.getHeight(), 4 * cropped.getWidth(), 8);
        // turned a quarter clockwise, the bottom-left quarter comes to the top left
        assertTrue(near(Color.BLUE, colorAt(cropped, 0.1f, 0.1f)));
        // The top-right green quarter likewise ends at the bottom right.
        assertTrue(near(Color.GREEN, colorAt(cropped, 0.9f, 0.9f)));
    }

    @Test
    public void cancelReturnsNothing() throws Exception {
        PictureCropActivity activity = open(photo());
        activity.findViewById(R.id.crop_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancel sets RESULT_CANCELED and also finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingBeforeThePhotoIsLaidOutDoesNotCrash() throws Exception {
        Intent intent = new Intent().putExtra("image_path", photo());
        // closed before its first layout, so the picture's view was never made
        PictureCropActivity activity = Robolectric.buildActivity(PictureCropActivity.class, intent)
                .create().start().resume().pause().stop().destroy().get();
        // The test passes if destroy throws nothing; isDestroyed confirms that the whole lifecycle
        // ran.
        assertTrue(activity.isDestroyed());
    }
}
