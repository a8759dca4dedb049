/*
 * Calls ImageFilterManager directly on generated bitmaps, with native graphics so that real pixels
 * can be read back. setUp hands the shared manager the application context before each test. The
 * photo helper gives every filter colour, smooth gradients and sharp stripe edges to work on, and
 * the tests compare pixel arrays taken before and after.
 */
package com.tencent.ibg.camera.filter.filtertype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Applying the registered filters to a captured photo, as the camera screen does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyFilterTest {

    private ImageFilterManager mManager;

    @Before
    public void setUp() {
        // instance() returns one shared manager, so setContent runs again before every test.
        mManager = ImageFilterManager.instance();
        mManager.setContent(RuntimeEnvironment.getApplication());
    }

    /** A colourful photo: a gradient in red and green, blue in bands. */
    private static Bitmap photo(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Red rises across the width, green down the height, and blue alternates in 8-px
                // columns. For w=60, h=80 at (8, 40): red 8*255/60 = 34, green 40*255/80 = 127,
                // and blue 40 because 8/8 = 1 is odd; columns 0 to 7 get 200.
                px[y * w + x] = 0xFF000000 | ((x * 255 / w) << 16) | ((y * 255 / h) << 8) | ((x / 8) % 2 == 0 ? 200 : 40);
            }
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
        return bmp;
    }

    private static int[] pixels(Bitmap bmp) {
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return px;
    }

    @Test
    public void eachFilterChangesThePhotoAndKeepsItsSize() {
        Bitmap src = photo(60, 80);
        int[] before = pixels(src);
        // Starts at 1 because index 0 gives the photo back unchanged and would fail the change
        // count.
        for (int i = 1; i < mManager.getFilterCount(); i++) {
            // Each filter runs with and without the rotate flag and must keep 60 × 80 both times.
            for (boolean rotate : new boolean[] {false, true}) {
                Bitmap out = mManager.getFilter(i).createImage(src, rotate);
                String name = mManager.getFilterName(i);
                assertNotNull(name, out);
                assertEquals(name, 60, out.getWidth());
                assertEquals(name, 80, out.getHeight());
                int[] after = pixels(out);
                int changed = 0;
                for (int k = 0; k < after.length; k++) {
                    if (after[k] != before[k]) {
                        changed++;
                    }
                }
                // More than half the pixels must differ, that is over 2400 of the 4800.
                assertTrue(name + " changed " + changed, changed > after.length / 2);
            }
        }
        // the photo the filters were given stays as it was
        assertTrue(java.util.Arrays.equals(before, pixels(src)));
    }

    @Test
    public void grayFilterGivesGrayPixels() {
        Bitmap out = mManager.createImage(photo(40, 30), mManager.getFilterIndexByName("B&W"));
        for (int c : pixels(out)) {
            assertEquals((c >> 16) & 0xFF, (c >> 8) & 0xFF);
            assertEquals((c >> 8) & 0xFF, c & 0xFF);
            // The unsigned shift yields alpha as 0xFF for an opaque pixel; a signed shift would
            // give -1.
            assertEquals(0xFF, c >>> 24);
        }
    }

    @Test
    public void originalFilterGivesThePhotoBack() {
        Bitmap src = photo(40, 30);
        int[] before = pixels(src);
        // Index 0 returns the very same object, not a copy.
        assertSame(src, mManager.createImage(src, 0));
        assertTrue(java.util.Arrays.equals(before, pixels(src)));
    }

    @Test
    public void tiltShiftKeepsTheMiddleBandSharpAndBlursTheEdges() {
        Bitmap src = photo(60, 90);
        int[] before = pixels(src);
        int[] after = pixels(mManager.createImage(src, mManager.getFilterIndexByName("Tilt-shift")));
        int w = 60;
        // the stripe edges are blurred at the top, and kept in the middle (only colour is boosted)
        int topContrast = Math.abs((after[2 * w + 7] & 0xFF) - (after[2 * w + 8] & 0xFF));
        int midContrast = Math.abs((after[45 * w + 7] & 0xFF) - (after[45 * w + 8] & 0xFF));
        int srcContrast = Math.abs((before[45 * w + 7] & 0xFF) - (before[45 * w + 8] & 0xFF));
        assertTrue(topContrast < srcContrast / 2);
        assertTrue(midContrast > srcContrast / 2);
    }

    @Test
    public void indexOutsideTheListGivesNoImage() {
        // An index equal to the count is one past the last filter.
        assertNull(mManager.createImage(photo(10, 10), mManager.getFilterCount()));
        assertNull(mManager.createImage(null, 7));
        assertEquals(-1, mManager.getFilterIndexByName("no such filter"));
    }
}
