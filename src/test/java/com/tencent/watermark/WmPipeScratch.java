package com.tencent.watermark;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.zebra.util.data.database.WatermarkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WmPipeScratch {
    List<String> msgs = new ArrayList<String>();
    void settle() throws Exception {
        for (int i = 0; i < 20; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        shadowOf(Looper.getMainLooper()).idle();
    }
    String dump(View v, String ind) {
        StringBuilder b = new StringBuilder(ind + v.getClass().getSimpleName() + (v.getTag() != null ? " tag=" + v.getTag() : "") + " " + v.getWidth() + "x" + v.getHeight() + (v.getVisibility() == 0 ? "" : " vis=" + v.getVisibility()) + "\n");
        if (v instanceof ViewGroup && !(v instanceof WMRelativeLayout)) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(dump(((ViewGroup) v).getChildAt(i), ind + "  "));
        if (v instanceof WMRelativeLayout) b.append(ind + "  children=" + ((ViewGroup) v).getChildCount() + "\n");
        return b.toString();
    }
    @Test
    public void pipe() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        WatermarkShow show = WatermarkShow.getInstance();
        java.lang.reflect.Field cf = com.tencent.zebra.logic.memory.CacheManager.class.getDeclaredField("mWatermarkCache"); cf.setAccessible(true); cf.set(com.tencent.zebra.logic.memory.CacheManager.getInstance(), new com.tencent.zebra.logic.memory.WatermarkCache(0.1f, 15));
        show.calcScreenParameters(a);
        show.initWithContext(a);
        WatermarkBaseView base = new WatermarkBaseView(a, null);
        a.setContentView(base);
        Handler h = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message m) { msgs.add(m.what + ":" + m.arg1 + ":" + m.obj); }
        };
        show.setBaseViewAndHandler(base, h);
        WaterMarkDictionary.getInstance().updateLogicData("time", "12:34");
        ArrayList<WatermarkItem> items = new ArrayList<WatermarkItem>();
        for (String sid : new String[] {"easyTime", "noSuchMark", "textMark", "awesomeMovie"}) {
            WatermarkItem it = new WatermarkItem();
            it.setSid(sid); it.setResPath(sid); it.setMainFileName(sid + ".xml"); it.setTid("featured");
            items.add(it);
        }
        WatermarkDataManager.getInstance().resetData(items);
        WatermarkDataManager.getInstance().setCurrentWatermarkIndex(0);
        show.refreshData();
        settle();
        System.out.println("PIPE1\n" + dump(base, "") + msgs);
        show.getViewPager().setCurrentItem(1);
        settle();
        System.out.println("PIPE2 cur=" + WatermarkDataManager.getInstance().getCurrentWatermarkSid() + "\n" + dump(base, "") + msgs);
        show.getViewPager().setCurrentItem(2);
        settle();
        show.getViewPager().setCurrentItem(3);
        settle();
        Thread.sleep(1500);
        settle();
        System.out.println("PIPE3 cur=" + WatermarkDataManager.getInstance().getCurrentWatermarkSid() + "\n" + dump(base, "") + msgs
          + " anim=" + com.tencent.ibg.camera.manager.WatermarkAnimManager.getInstance(a).mAnimators);
    }
}
