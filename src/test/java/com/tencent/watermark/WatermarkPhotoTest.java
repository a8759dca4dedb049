/*
 * Checks where the current watermark lands when it is drawn into a photo-sized overlay, the way
 * the camera draws it before merging. The drawn helper renders through WatermarkShow.parseFile and
 * scans for the bounding box of non-transparent pixels. The tests compare these boxes across photo
 * sizes and shot orientations. The time value is set in WaterMarkDictionary first so the time mark
 * has text to draw.
 */
package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatermarkPhotoTest {

    @After
    public void closeScreen() {
        WatermarkScreen.stop();
    }

    /** Draws the current mark as the camera does before it merges it into the photo. */
    private static Rect drawn(int width, int height, int shotOrient) {
        // A new ARGB_8888 bitmap starts fully transparent, so every pixel with nonzero alpha
        // afterwards was painted by the mark.
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        WatermarkShow.getInstance().parseFile(new Canvas(overlay), new Paint(), shotOrient);
        // Stays null, and is returned as null, when no pixel was painted.
        Rect box = null;
        int[] pixels = new int[width * height];
        overlay.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(pixels[y * width + x]) != 0) {
                    if (box == null) {
                        // The first painted pixel seeds a 1x1 box, and union then widens it to
                        // reach each later painted pixel in row-major order.
                        box = new Rect(x, y, x + 1, y + 1);
                    } else {
                        box.union(x, y);
                    }
                }
            }
        }
        return box;
    }

    @Test
    public void thePortraitMarkLandsInThePhotoAtThePhotosScale() throws Exception {
        WatermarkScreen.start();
        WatermarkScreen.showMarks("easyTime");
        WaterMarkDictionary.getInstance().updateLogicData("time", "12:34");
        Rect large = drawn(1200, 1600, 0);
        // easyTime sits at the foot of the frame, from x 10 and y 300 of 320 x 427
        assertTrue(String.valueOf(large), large.left >= 30 && large.left < 60);
        assertTrue(String.valueOf(large), large.top > 1200 && large.bottom < 1600);
        Rect small = drawn(600, 800, 0);
        // Halving both sides should halve left, top and width; the 3 and 6 px tolerances allow for
        // rounding in scaling and text drawing.
        assertEquals(large.left / 2f, small.left, 3);
        assertEquals(large.top / 2f, small.top, 3);
        assertEquals(large.width() / 2f, small.width(), 6);
    }

    @Test
    public void aLandscapeShotGetsTheMarkTurnedAlongTheLongSide() throws Exception {
        WatermarkScreen.start();
        WatermarkScreen.showMarks("easyTime");
        WaterMarkDictionary.getInstance().updateLogicData("time", "12:34");
        Rect portrait = drawn(1200, 1600, 0);
        // Orientation 90 draws the same mark turned, so its box goes from wide to tall and must
        // still fit within the 1200 px width.
        Rect landscape = drawn(1200, 1600, 90);
        assertTrue(portrait.width() > portrait.height());
        assertTrue(String.valueOf(landscape), landscape.height() > landscape.width());
        assertTrue(String.valueOf(landscape), landscape.left >= 0 && landscape.right <= 1200);
    }
}
