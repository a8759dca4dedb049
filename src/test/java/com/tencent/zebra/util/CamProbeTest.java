package com.tencent.zebra.util;

import android.view.View;
import android.view.ViewGroup;
import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CamProbeTest {
    @Test
    public void probe() throws Exception {
        long t0 = System.currentTimeMillis();
        CameraActivity a = CameraScreenFixture.start().get();
        System.out.println("DBG started in " + (System.currentTimeMillis() - t0) + " sid=" + com.tencent.watermark.WatermarkDataManager.getInstance().getCurrentWatermarkSid()
            + " tid=" + com.tencent.watermark.WatermarkDataManager.getInstance().getCurrentWatermarkTid() + " count=" + com.tencent.watermark.WatermarkDataManager.getInstance().getWatermarkCount());
        dump(a.getWindow().getDecorView(), "");
    }
    static void dump(View v, String ind) {
        Object tag = v.getTag();
        if (tag instanceof com.tencent.watermark.WatermarkViewTag) System.out.println("DBG " + ind + v.getClass().getSimpleName() + " tag=" + tag + " shown=" + v.isShown());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
