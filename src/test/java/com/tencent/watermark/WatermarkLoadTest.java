package com.tencent.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatermarkLoadTest {

    @After
    public void closeScreen() {
        WatermarkScreen.stop();
    }

    private static int width(View element) {
        return ((BitmapDrawable) ((com.tencent.zebra.foundation.widget.PowerImageView) element).bm).getBitmap().getWidth();
    }

    @Test
    public void theCurrentMarkIsLaidOutOverThePreviewWithLiveValues() throws Exception {
        CameraActivity camera = WatermarkScreen.start();
        WatermarkScreen.showMarks("easyTime", "textMark");
        String sid = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
        assertEquals("easyTime", sid);
        WMRelativeLayout page = WatermarkScreen.page(sid);
        assertNotNull(page);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(page.getWidth() > 0 && page.getHeight() > 0);
        // the observer has put the clock into the dictionary and the page shows it
        String time = WaterMarkDictionary.getInstance().getSingleLogicData("time");
        assertTrue(time, time.matches("\\d\\d:\\d\\d"));
        int shown = width(WatermarkScreen.element(page, "time"));
        assertTrue("" + shown, shown > 40);

        WaterMarkDictionary.getInstance().updateLogicData("time", "12:34 on a long day");
        CameraScreenFixture.handler(camera).sendEmptyMessage(10023);
        WatermarkScreen.settle();
        int after = width(WatermarkScreen.element(WatermarkScreen.page(sid), "time"));
        assertTrue(shown + " -> " + after, after > shown + 40);
    }

    @Test
    public void aMarkWithoutItsFileKeepsWaitingAndTheNextOneLoads() throws Exception {
        WatermarkScreen.start();
        WatermarkScreen.showMarks("noSuchMark", "textMark");
        WMRelativeLayout missing = WatermarkScreen.page("noSuchMark");
        assertEquals(0, missing.getChildCount());
        assertNotNull(((View) missing.getParent()).findViewById(R.id.parse_progress));

        WMRelativeLayout next = WatermarkScreen.page("textMark");
        assertTrue(next.getChildCount() > 0);
        assertNull(((View) next.getParent()).findViewById(R.id.parse_progress));
        assertNotNull(WatermarkScreen.element(next, "textMarkString").bm);
    }
}
