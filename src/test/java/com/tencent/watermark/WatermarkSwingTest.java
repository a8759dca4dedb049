/*
 * Checks the swing animation a watermark plays the first time it shows. start leaves textMark's
 * shown flag cleared. The swing helper steps the main looper one task at a time until
 * WatermarkAnimManager holds a running AnimatorSet for textMark. The test then taps the text
 * element, expects the set to stop, and pages away and back to confirm it does not start again.
 */
package com.tencent.watermark;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.camera.CameraActivity;
import com.nineoldandroids.animation.AnimatorSet;
import com.tencent.ibg.camera.manager.WatermarkAnimManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatermarkSwingTest {

    @After
    public void closeScreen() {
        WatermarkScreen.stop();
    }

    /**
     * Runs the main looper a task at a time until textMark swings (the swing repeats without end,
     * so the looper is never idle while it runs).
     */
    private static AnimatorSet swing(CameraActivity camera) throws InterruptedException {
        // Up to 4000 rounds. When the looper is idle, a 5 ms sleep lets background work post;
        // otherwise exactly one task runs, which avoids idle-until-empty calls that a repeating
        // animation would never let finish.
        for (int i = 0; i < 4000; i++) {
            AnimatorSet set = WatermarkAnimManager.getInstance(camera).mAnimators.get("textMark");
            if (set != null && set.isRunning()) {
                return set;
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Null after the limit lets the test report the missing swing through assertNotNull.
        return null;
    }

    @Test
    public void aMarkSwingsTheFirstTimeItShowsUntilItIsTapped() throws Exception {
        CameraActivity camera = WatermarkScreen.start("textMark");
        WatermarkScreen.showMarks("easyTime", "textMark");
        // While page 0 (easyTime) is showing, textMark is off screen, so its swing has not
        // started.
        assertFalse(WatermarkAnimManager.getInstance(camera).checkIfAnimatorStarted("textMark"));

        // Paging to textMark is what triggers its first-show swing.
        WatermarkShow.getInstance().getViewPager().setCurrentItem(1);
        AnimatorSet set = swing(camera);
        assertNotNull(set);
        assertTrue(WatermarkAnimManager.getInstance(camera).checkIfAnimatorStarted("textMark"));

        // a tap on the words stops it
        View words = null;
        WMRelativeLayout page = WatermarkScreen.page("textMark");
        for (int i = 0; i < page.getChildCount(); i++) {
            // The element carrying a WatermarkViewTag is taken as the words; if several do, the
            // last one found wins.
            if (page.getChildAt(i).getTag() instanceof WatermarkViewTag) {
                words = page.getChildAt(i);
            }
        }
        words.performClick();
        // Checked right after the click, before any looper run, so the stop must happen within the
        // click handling itself.
        assertFalse(set.isRunning());
        WatermarkScreen.settle();

        // shown again, it stays still
        WatermarkShow.getInstance().getViewPager().setCurrentItem(0);
        WatermarkScreen.settle();
        WatermarkShow.getInstance().getViewPager().setCurrentItem(1);
        WatermarkScreen.settle();
        assertFalse(WatermarkAnimManager.getInstance(camera).mAnimators.get("textMark").isRunning());
    }
}
