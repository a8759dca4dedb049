/*
 * Checks whether the tip image over the preview changes across a pause and resume. While the
 * screen is paused, the last location-and-weather refresh time in DataManager is backdated by the
 * given age. The two tests put that age on either side of the 30-minute threshold.
 */
package com.android.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.logic.mgr.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandinServer;

/**
 * Place and weather tips refresh when the camera screen comes back and the last fix is older than
 * 30 minutes; a fresher fix is kept as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class TipsRefreshTest {

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    /** Whether the tip over the preview was redrawn when the screen came back. */
    private static boolean tipRedrawnOnResume(long fixAge) throws Exception {
        ActivityController<CameraActivity> controller = CameraScreenFixture.start();
        ImageView tip = (ImageView) controller.get().findViewById(R.id.icon);
        controller.pause();
        // The time is set while the screen is paused, so it is in place when resume runs. fixAge
        // is in milliseconds.
        DataManager.getInstance().setLastTimeRefreshLocAndWeather(System.currentTimeMillis() - fixAge);
        Drawable before = tip.getDrawable();
        controller.resume();
        CameraScreenFixture.idle();
        // This compares references, so any new Drawable object counts as a redraw, even one
        // showing the same picture.
        return before != tip.getDrawable();
    }

    @Test
    public void fixOlderThanHalfAnHourRefreshesTipOnResume() throws Exception {
        // 31 × 60 × 1000 = 1,860,000 ms, one minute past the threshold.
        assertTrue(tipRedrawnOnResume(31 * 60 * 1000L));
    }

    @Test
    public void fresherFixKeepsTip() throws Exception {
        assertFalse(tipRedrawnOnResume(5 * 60 * 1000L));
    }
}
