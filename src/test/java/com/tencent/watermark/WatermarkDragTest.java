/*
 * Sends touch sequences to the "easyTime" watermark page to check that a mark moves only after a
 * long press. The long press registers asynchronously, so the first test polls
 * WatermarkShow.isLongClickModule before moving. The moved offset is saved through DataManager and
 * outlives the screen, so the after-hook resets it to zeros before stopping the screen.
 */
package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.tencent.zebra.logic.mgr.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatermarkDragTest {

    @After
    public void closeScreen() {
        // the list of moved marks outlives the screen in this process; put easyTime back
        DataManager.getInstance().saveWatermarkDist("easyTime", new int[] {0, 0, 0, 0});
        WatermarkScreen.stop();
    }

    /**
     * Every event of one gesture shares the same down time, so the page treats them as one
     * gesture. Each event's own time is the current uptime.
     */
    private static void touch(WMRelativeLayout page, long down, int action, float x, float y) {
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void aLongPressLetsTheMarkBeDraggedAndKeepsWhereItWasLeft() throws Exception {
        WatermarkScreen.start();
        WatermarkScreen.showMarks("easyTime");
        WMRelativeLayout page = WatermarkScreen.page("easyTime");
        int top = page.getTop();
        long down = SystemClock.uptimeMillis();
        touch(page, down, MotionEvent.ACTION_DOWN, 20, 20);
        // Polls up to 40 times at 50 ms each, about two seconds, for drag mode to start.
        for (int i = 0; i < 40 && !WatermarkShow.isLongClickModule; i++) {
            Thread.sleep(50);
        }
        assertTrue(WatermarkShow.isLongClickModule);
        WatermarkScreen.settle();

        touch(page, down, MotionEvent.ACTION_MOVE, 20, -40);
        // The finger went from y 20 to y -40, so the page moves up by 60 pixels.
        assertEquals(top - 60, page.getTop());
        touch(page, down, MotionEvent.ACTION_UP, 20, -40);
        assertFalse(WatermarkShow.isLongClickModule);
        // Index 1 of the saved distance is the vertical offset, which is -60 from the same move.
        assertEquals(-60, DataManager.getInstance().getWatermarkDistBySid("easyTime")[1]);
    }

    @Test
    public void aShortTouchMovesNothing() throws Exception {
        WatermarkScreen.start();
        WatermarkScreen.showMarks("easyTime");
        WMRelativeLayout page = WatermarkScreen.page("easyTime");
        int top = page.getTop();
        long down = SystemClock.uptimeMillis();
        touch(page, down, MotionEvent.ACTION_DOWN, 20, 20);
        touch(page, down, MotionEvent.ACTION_MOVE, 20, -40);
        touch(page, down, MotionEvent.ACTION_UP, 20, -40);
        // Waiting past the long-press delay after the up event shows that an early release never
        // turns into drag mode later.
        Thread.sleep(600);
        WatermarkScreen.settle();
        assertFalse(WatermarkShow.isLongClickModule);
        assertEquals(top, page.getTop());
    }
}
