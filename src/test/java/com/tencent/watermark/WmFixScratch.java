package com.tencent.watermark;

import android.view.View;
import android.view.ViewGroup;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.manager.WatermarkAnimManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WmFixScratch {
    String dump(View v, String ind) {
        StringBuilder b = new StringBuilder(ind + v.getClass().getSimpleName() + (v.getTag() != null ? " tag=" + v.getTag() : "") + " " + v.getWidth() + "x" + v.getHeight() + (v.getVisibility() == 0 ? "" : " vis=" + v.getVisibility()) + "\n");
        if (v instanceof ViewGroup && !(v instanceof WMRelativeLayout)) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(dump(((ViewGroup) v).getChildAt(i), ind + "  "));
        if (v instanceof WMRelativeLayout) b.append(ind + "  children=" + ((ViewGroup) v).getChildCount() + "\n");
        return b.toString();
    }
    @Test
    public void fix() throws Exception {
        CameraActivity a = CameraScreenFixture.start().get();
        System.out.println("FIX tid=" + WatermarkDataManager.getInstance().getCurrentWatermarkTid() + " sid=" + WatermarkDataManager.getInstance().getCurrentWatermarkSid()
            + " count=" + WatermarkDataManager.getInstance().getWatermarkCount() + " anim=" + WatermarkAnimManager.getInstance(a).mAnimators);
        View d = a.getWindow().getDecorView();
        System.out.println("ROOT " + d.getViewRootImpl() + " finishing=" + a.isFinishing() + " attached=" + d.isAttachedToWindow() + " layoutReq=" + d.isLayoutRequested() + " winvis=" + d.getWindowVisibility());
        CameraScreenFixture.idle();
        System.out.println("AFTER " + d.getWidth() + "x" + d.getHeight());
        View v = WatermarkShow.getInstance().getViewPager();
        while (v != null) { System.out.println("  up " + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? a.getResources().getResourceEntryName(v.getId()) : "") + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + " lp=" + (v.getLayoutParams() == null ? null : v.getLayoutParams().width + "x" + v.getLayoutParams().height)); v = v.getParent() instanceof View ? (View) v.getParent() : null; }
    }
}
