package com.tencent.watermark;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.RelativeLayout;

import com.tencent.watermark.data.WaterMarkDomData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WmSweepScratch {
    static String kids(WMRelativeLayout r) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < r.getChildCount(); i++) {
            android.view.View v = r.getChildAt(i);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            b.append(" [").append(v.getClass().getSimpleName());
            if (v instanceof com.tencent.zebra.foundation.widget.PowerImageView) {
                com.tencent.zebra.foundation.widget.PowerImageView p = (com.tencent.zebra.foundation.widget.PowerImageView) v;
                b.append(' ').append(p.keyname).append(" bm=").append(p.bm != null).append(" bm9=").append(p.bm9 != null);
            }
            b.append(' ').append(lp.leftMargin).append(',').append(lp.topMargin).append(' ').append(lp.width).append('x').append(lp.height).append(v.getVisibility() == 0 ? "" : " hidden").append(']');
        }
        return b.toString();
    }
    @Test
    public void sweep() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        WatermarkShow show = WatermarkShow.getInstance();
        show.calcScreenParameters(a); java.lang.reflect.Field cf = com.tencent.zebra.logic.memory.CacheManager.class.getDeclaredField("mWatermarkCache"); cf.setAccessible(true); cf.set(com.tencent.zebra.logic.memory.CacheManager.getInstance(), new com.tencent.zebra.logic.memory.WatermarkCache(0.1f, 15));
        String[] sids = new java.io.File("src/main/assets").list(); java.util.Arrays.sort(sids);
        StringBuilder report = new StringBuilder();
        for (String sid : sids) {
            String[] files = a.getAssets().list(sid);
            boolean has = false;
            for (String f : files) if (f.equals(sid + ".xml")) has = true;
            if (!has) continue;
            try {
                WaterMarkDomData data = new WaterMarkDomData();
                data.sid = sid;
                RelativeLayout base = new RelativeLayout(a);
                WMRelativeLayout root = new WMRelativeLayout(a, sid);
                root.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
                base.addView(root);
                data.rootLayout = root;
                data.rootView = base;
                FrameElement fe = show.parseFile(sid, sid + ".xml", data, 0);
                if (fe == null) { report.append(sid).append(": parse null\n"); continue; }
                fe.mergeLogic();
                root.updateLayoutParams(0, false, 0);
                fe.refreshContent();
                fe.layout(root, 0, false, 0, a);
                Bitmap bm = Bitmap.createBitmap(show.Camera_viewport_w, show.Camera_viewport_h, Bitmap.Config.ARGB_8888);
                show.drawViewImageToCanvas(new Canvas(bm), new Paint(), base, false);
                int n = 0;
                for (int y = 0; y < bm.getHeight(); y += 4) for (int x = 0; x < bm.getWidth(); x += 4) if ((bm.getPixel(x, y) >>> 24) != 0) n++;
                report.append(sid).append(": children=").append(root.getChildCount()).append(" pixels=").append(n).append(" lp=")
                    .append(((RelativeLayout.LayoutParams) root.getLayoutParams()).leftMargin).append(',').append(((RelativeLayout.LayoutParams) root.getLayoutParams()).topMargin).append(kids(root)).append('\n');
            } catch (Throwable t) {
                java.io.StringWriter sw = new java.io.StringWriter();
                t.printStackTrace(new java.io.PrintWriter(sw));
                String[] l = sw.toString().split("\n");
                report.append(sid).append(": ").append(l[0]).append(" | ").append(l.length > 1 ? l[1] : "").append(" | ").append(l.length > 2 ? l[2] : "").append('\n');
            }
        }
        System.out.println("SWEEP\n" + report);
    }
}
