/*
 * Drives the watermark pager with synthetic touch swipes. The tests check that the index and sid
 * in WatermarkDataManager follow the page, and that the camera clears its next-page guide
 * preference on every page change. Another test loads a category from LocalPreData and checks that
 * it opens at its first mark with a filled page. Each test opens the screen through
 * WatermarkScreen, and the @After hook closes it so singletons do not carry over.
 */
package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.camera.CameraActivity;
import com.tencent.zebra.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatermarkPagingTest {

    @After
    public void closeScreen() {
        WatermarkScreen.stop();
    }

    /** A finger drawn across the pager from fromX to toX, at mid height. */
    private static void swipe(View pager, float fromX, float toX) {
        // All events share this down time so the pager reads them as one gesture. Moves are
        // stamped 10 ms apart, so the fifth is at down + 50; the up comes at down + 110, after the
        // last move at down + 100.
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Ten equal steps: from 0.9w to 0.1w on a 1000 px pager, step i lands at 900 - 80i, so
        // step 10 is at 100, where the up is sent.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, y, 0));
        // Lets the pager's scroll and the page-change message run before the caller asserts.
        WatermarkScreen.settle();
    }

    @Test
    public void swipingMovesToTheNextAndPreviousMarkAndTellsTheCamera() throws Exception {
        CameraActivity camera = WatermarkScreen.start();
        WatermarkScreen.showMarks("easyTime", "textMark", "decibelIcon");
        View pager = WatermarkShow.getInstance().getViewPager();
        int w = pager.getWidth();
        // The guide flag is set true first, so the assertFalse afterwards proves the page change
        // cleared it rather than that it was never set.
        PreferenceUtil.setDefaultPrefernceBoolean(camera, PreferenceUtil.guide_nextpage, true);

        // A right-to-left swipe across 80% of the width moves from page 0 to page 1.
        swipe(pager, w * 0.9f, w * 0.1f);
        assertEquals(1, WatermarkDataManager.getInstance().getCurrentWatermarkIndex());
        assertEquals("textMark", WatermarkDataManager.getInstance().getCurrentWatermarkSid());
        // the page-selected message (10014) reached the camera, which drops the next-page guide
        assertFalse(PreferenceUtil.getDefaultPrefernceBoolean(camera, PreferenceUtil.guide_nextpage));

        PreferenceUtil.setDefaultPrefernceBoolean(camera, PreferenceUtil.guide_nextpage, true);
        // A left-to-right swipe goes back to page 0; the flag was set again just before, so this
        // page change is checked on its own.
        swipe(pager, w * 0.1f, w * 0.9f);
        assertEquals("easyTime", WatermarkDataManager.getInstance().getCurrentWatermarkSid());
        assertFalse(PreferenceUtil.getDefaultPrefernceBoolean(camera, PreferenceUtil.guide_nextpage));
    }

    @Test
    public void anotherCategoryStartsAtItsFirstMark() throws Exception {
        WatermarkScreen.start();
        // Row 3 of ARRAY_SIDS holds the sids of the category whose tid is ARRAY_TIDS[3]; its first
        // sid is the one expected to become current.
        String[] weather = com.tencent.zebra.util.data.local.LocalPreData.ARRAY_SIDS[3];
        // The switch goes through initWatermarkData rather than showMarks, so the real category
        // path lays out page 0.
        WatermarkDataManager.getInstance().initWatermarkData(
                com.tencent.zebra.util.data.local.LocalPreData.ARRAY_TIDS[3], null);
        WatermarkScreen.settle();
        assertEquals(weather[0], WatermarkDataManager.getInstance().getCurrentWatermarkSid());
        assertEquals(0, WatermarkShow.getInstance().getViewPager().getCurrentItem());
        WMRelativeLayout page = WatermarkScreen.page(weather[0]);
        assertNotNull(page);
        // A child count above zero shows the page's elements were parsed and added, not just an
        // empty layout.
        assertTrue(page.getChildCount() > 0);
    }
}
