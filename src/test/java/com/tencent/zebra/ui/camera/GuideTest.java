package com.tencent.zebra.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.AnimationViewPager;
import com.tencent.ibg.camera.ui.widget.SytlizedFontCheckBox;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.zebra.util.data.local.LocalPreData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first-run guide and the hint guides on the camera screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @After
    public void closeScreens() {
        CameraScreenFixture.closeScreens();
    }

    /** The launcher's start on a fresh install. */
    private CameraActivity launch() throws Exception {
        // a fresh install: no watermark kind is in focus yet
        WatermarkDataManager.getInstance().destroy();
        return CameraScreenFixture.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
    }

    @Test
    public void firstRunGuideShowsOnceAndItsCheckboxGatesTheStart() throws Exception {
        CameraActivity first = launch();
        View guide = first.findViewById(R.id.guide_page_content);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(4, ((AnimationViewPager) first.findViewById(R.id.guide_page)).getAdapter().getCount());

        // the agreement names its two pages as links
        SytlizedFontCheckBox agree = (SytlizedFontCheckBox) first.findViewById(R.id.guideCheckBox);
        Spanned text = (Spanned) agree.getText();
        assertEquals(2, text.getSpans(0, text.length(), URLSpan.class).length);

        // without the agreement the start button is off
        View start = first.findViewById(R.id.guide_btn);
        assertTrue(start.isEnabled());
        agree.performClick();
        assertFalse(start.isEnabled());
        agree.performClick();
        assertTrue(start.isEnabled());

        start.performClick();
        CameraScreenFixture.idle();
        assertEquals(View.GONE, guide.getVisibility());

        // the next start goes straight to the camera
        CameraActivity second = launch();
        assertNull(second.findViewById(R.id.guide_page_content));
    }

    @Test
    public void hintGuidesShowOnFirstRunAndTheWatermarkHintGoesOnFirstUse() throws Exception {
        CameraActivity activity = launch();
        activity.findViewById(R.id.guide_btn).performClick();
        CameraScreenFixture.idle();
        // the flip hint (arrow and finger) over the preview
        ViewGroup hints = (ViewGroup) activity.findViewById(R.id.guide_content);
        assertEquals(View.VISIBLE, hints.getVisibility());
        assertTrue(hints.getChildCount() >= 2);
        View finger = hints.getChildAt(hints.getChildCount() - 1);
        // drawn once: the finger's loop is running
        hints.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));

        // opening the watermark list for the first time takes the hints away
        activity.findViewById(R.id.wm_sel_btn).performClick();
        CameraScreenFixture.idle();
        assertEquals(View.GONE, hints.getVisibility());
        assertEquals(0, hints.getChildCount());
        // and the finger's loop stops with them, instead of going on over the preview
        assertNull(finger.getAnimation());
        assertFalse(finger.isAttachedToWindow());
    }

    @Test
    public void upgradeGuideShowsWhenTheBeautyKindIsInFocus() throws Exception {
        WatermarkDataManager.getInstance().destroy();
        WatermarkDataManager.getInstance().setCurrentWatermarkTid(LocalPreData.getTidByTypeIndex(1));
        CameraActivity activity = CameraScreenFixture.start(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
        // the upgrade page alone, without the pager of the first-run guide
        View guide = activity.findViewById(R.id.guide_page_content);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertNull(activity.findViewById(R.id.guide_page));
        activity.findViewById(R.id.guide_btn).performClick();
        CameraScreenFixture.idle();
        assertEquals(View.GONE, guide.getVisibility());
    }
}
