/*
 * Takes a photo on the camera screen, picks the "B&W" button from the filter strip, and checks
 * both the preview bitmap and the saved file for grayness. Every wait is a bounded poll of up to
 * 40 idle rounds on a condition read from the screen: a bitmap in the preview, then a new gray
 * bitmap, then a started share intent. isGray samples a grid and needs three quarters of the
 * samples to be neutral.
 */
package com.tencent.ibg.camera.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.android.camera.HostCamera;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.filter.filtertype.ImageFilterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A filter picked from the camera screen's strip turns the captured photo, and the saved photo carries it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class CameraFilterTest {

    @After
    public void closeScreens() {
        CameraScreenFixture.closeScreens();
    }

    private static boolean isGray(Bitmap b) {
        int gray = 0;
        int n = 0;
        // The step is a twentieth of each side, at least 1, so about 20 × 20 points are sampled. A
        // 100 × 100 bitmap is sampled every 5th pixel, giving 400 points.
        for (int y = 0; y < b.getHeight(); y += Math.max(1, b.getHeight() / 20)) {
            for (int x = 0; x < b.getWidth(); x += Math.max(1, b.getWidth() / 20)) {
                int c = b.getPixel(x, y);
                int r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, bl = c & 0xFF;
                // A pixel counts as gray when red differs from green and green from blue by at
                // most 6 each. For example, (120,125,128) passes and (120,130,128) fails.
                if (Math.abs(r - g) <= 6 && Math.abs(g - bl) <= 6) {
                    gray++;
                }
                n++;
            }
        }
        // the watermark drawn on the photo keeps its colours
        return gray > n * 3 / 4;
    }

    private static Bitmap shown(CameraActivity activity) {
        ImageView preview = (ImageView) activity.findViewById(R.id.imageviewforpreview);
        // Returns null when nothing, or a non-bitmap drawable, is shown; the polling loops treat
        // that as not ready.
        return preview.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) preview.getDrawable()).getBitmap() : null;
    }

    @Test
    public void grayFilterFromTheStripTurnsThePhotoAndTheSavedPhotoGray() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();
        activity.findViewById(R.id.shutter_button).performClick();
        for (int i = 0; i < 40 && shown(activity) == null; i++) {
            CameraScreenFixture.idle();
        }
        Bitmap photo = shown(activity);
        assertNotNull(photo);
        // The unfiltered photo must fail the check, or the later gray result would prove nothing.
        assertTrue(!isGray(photo));

        activity.findViewById(R.id.icon).performClick();
        View strip = activity.findViewById(R.id.watermark_scrollView);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The button's position in buttonContainer is taken to equal the filter's index in
        // ImageFilterManager.
        int gray = ImageFilterManager.instance().getFilterIndexByName("B&W");
        ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.buttonContainer);
        buttons.getChildAt(gray).performClick();
        // Waits until the shown bitmap is both a different object from the first photo and gray.
        for (int i = 0; i < 40 && (shown(activity) == photo || !isGray(shown(activity))); i++) {
            CameraScreenFixture.idle();
        }
        assertTrue(isGray(shown(activity)));

        activity.findViewById(R.id.done_button).performClick();
        Intent share = null;
        // getNextStartedActivity removes the intent it returns, so the first non-null read is kept
        // through the assignment in the condition.
        for (int i = 0; i < 40 && (share = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            CameraScreenFixture.idle();
        }
        assertNotNull(share);
        // The IMAGEPATH extra gives the saved file, so this checks the file written to disk, not
        // the preview.
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("IMAGEPATH"));
        assertNotNull(saved);
        assertTrue(isGray(saved));
    }
}
