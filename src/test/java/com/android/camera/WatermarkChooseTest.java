/*
 * Finds the WatermarkViewPager among the direct children of the waterframebase container, moves it
 * to page 1, and checks that the current watermark sid in WatermarkDataManager follows the pager.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.ViewGroup;

import com.tencent.ibg.camera.R;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandinServer;

/**
 * Choosing a watermark by swiping: a swipe over the preview moves to the next watermark.
 */
@RunWith(RobolectricTestRunner.class)
public class WatermarkChooseTest {

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    @Test
    public void swipeMovesToNextWatermark() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();
        ViewGroup base = (ViewGroup) activity.findViewById(R.id.waterframebase);
        WatermarkViewPager pager = null;
        // Only direct children are searched, and if several pagers are present the last one found
        // is kept.
        for (int i = 0; i < base.getChildCount(); i++) {
            if (base.getChildAt(i) instanceof WatermarkViewPager) {
                pager = (WatermarkViewPager) base.getChildAt(i);
            }
        }
        String first = WatermarkDataManager.getInstance().getCurrentWatermarkSid();

        // The pager is moved in code to item 1 instead of being sent a fling, then the looper is
        // idled so the page change is handled.
        pager.setCurrentItem(1);
        CameraScreenFixture.idle();

        String second = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
        assertNotEquals(first, second);
        // The new sid must be the one at index 1, not merely a different one.
        assertEquals(WatermarkDataManager.getInstance().getCurrentWatermarkSidAtIndex(1), second);
    }
}
