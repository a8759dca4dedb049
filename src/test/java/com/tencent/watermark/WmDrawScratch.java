package com.tencent.watermark;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.zebra.util.data.database.WatermarkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WmDrawScratch {
    @Test
    public void draw() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        WatermarkShow show = WatermarkShow.getInstance();
        show.calcScreenParameters(a);
        java.lang.reflect.Field cf = com.tencent.zebra.logic.memory.CacheManager.class.getDeclaredField("mWatermarkCache"); cf.setAccessible(true); cf.set(com.tencent.zebra.logic.memory.CacheManager.getInstance(), new com.tencent.zebra.logic.memory.WatermarkCache(0.1f, 15));
        WaterMarkDictionary.getInstance().updateLogicData("time", "12:34");
        WaterMarkDictionary.getInstance().updateLogicData("date", "Dec 15, 2026");
        WaterMarkDictionary.getInstance().updateLogicData("week", "Tuesday");
        ArrayList<WatermarkItem> items = new ArrayList<WatermarkItem>();
        for (String sid : new String[] {"easyTime", "textMark", "weatherBig"}) {
            WatermarkItem it = new WatermarkItem();
            it.setSid(sid); it.setResPath(sid); it.setMainFileName(sid + ".xml"); it.setTid("featured");
            items.add(it);
        }
        WatermarkDataManager.getInstance().resetData(items);
        StringBuilder r = new StringBuilder("viewport " + show.Camera_viewport_w + "x" + show.Camera_viewport_h + "\n");
        for (int i = 0; i < items.size(); i++) {
            WatermarkDataManager.getInstance().setCurrentWatermarkIndex(i);
            for (int deg : new int[] {0, 90, 270}) {
                Bitmap bm = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
                show.parseFile(new Canvas(bm), new Paint(), deg);
                int minx = 9999, miny = 9999, maxx = -1, maxy = -1, n = 0;
                for (int y = 0; y < bm.getHeight(); y += 2) for (int x = 0; x < bm.getWidth(); x += 2)
                    if ((bm.getPixel(x, y) >>> 24) != 0) { n++; minx = Math.min(minx, x); miny = Math.min(miny, y); maxx = Math.max(maxx, x); maxy = Math.max(maxy, y); }
                r.append(items.get(i).getSid()).append(" deg=").append(deg).append(" n=").append(n).append(" box=").append(minx).append(',').append(miny).append('-').append(maxx).append(',').append(maxy).append('\n');
            }
        }
        System.out.println("DRAW\n" + r);
    }
}
