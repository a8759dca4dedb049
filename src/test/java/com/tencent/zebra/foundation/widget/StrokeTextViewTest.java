/*
 * A single Robolectric test that places a StrokeTextView, with white text and an 8 px red stroke,
 * in a plain activity. It draws the view once into a bitmap and counts pre-draw passes while a
 * further second of main-looper time is idled. A draw that invalidated the view would schedule
 * another traversal, raise the count, and fail the test. The pixels are then scanned for the exact
 * stroke colour.
 */
package com.tencent.zebra.foundation.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.stream.IntStream;

/** Watermark text with a stroke: drawing it draws the stroke and asks for no further frame. */
@RunWith(RobolectricTestRunner.class)
public class StrokeTextViewTest {

    @Test
    public void drawingStrokedTextAsksForNoFurtherFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StrokeTextView view = new StrokeTextView(activity);
        view.setText("Hello");
        view.setTextSize(40);
        view.setTextColor(Color.WHITE);
        view.setStrokeWidth(8);
        view.setStrokeColor(Color.RED);
        activity.setContentView(view);
        // Idling lays the view out, which gives it the nonzero size that createBitmap needs.
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the lambda increment the count.
        final int[] frames = {0};
        // The listener is added only after the first layout, so only passes caused by the draw
        // below are counted.
        view.getViewTreeObserver().addOnPreDrawListener(() -> {
            frames[0]++;
            return true;
        });

        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("frames asked for by one draw", 0, frames[0]);
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        // At least one pixel must equal Color.RED exactly.
        assertTrue("the stroke is drawn in its color", IntStream.of(pixels).anyMatch(p -> p == Color.RED));
    }
}
