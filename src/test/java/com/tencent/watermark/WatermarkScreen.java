/*
 * Test fixture that brings up the camera activity through CameraScreenFixture with its preferences
 * preset. It feeds chosen watermark items to WatermarkDataManager and WatermarkShow and runs the
 * main looper until the parse thread has laid out pages. Tests call start first, then showMarks or
 * showItems, then page and element to inspect views. stop must run after every test, because the
 * managers are singletons that would otherwise carry state into the next one.
 */
package com.tencent.watermark;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.manager.WatermarkAnimManager;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.util.data.database.WatermarkItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * The camera screen as a returning user sees it: first-run guides already seen and the swing
 * animation already shown for every bundled watermark (both repeat without end and would keep
 * the looper busy), unless a test clears a sid's flag.
 */
final class WatermarkScreen {

    /**
     * The one running activity controller; it is null before start and after stop, which is how
     * stop knows whether there is a screen to pause.
     */
    private static ActivityController<CameraActivity> sScreen;

    private WatermarkScreen() {
    }

    static CameraActivity start(String... notShownYet) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Written before CameraScreenFixture.start so the activity sees it on launch.
        context.getSharedPreferences("setting_infos", 0).edit().putBoolean("first_run", false).commit();
        SharedPreferences.Editor shown = context.getSharedPreferences("animator_pres", 0).edit();
        // Every entry of src/main/assets is taken as a sid and marked shown, so this relative path
        // needs the test's working directory at the module root.
        for (String sid : new java.io.File("src/main/assets").list()) {
            shown.putBoolean(sid, true);
        }
        // Removing the listed sids after the loop lets them swing on first show even though they
        // are bundled.
        for (String sid : notShownYet) {
            shown.remove(sid);
        }
        // commit is synchronous, so the flags are written before the activity reads them.
        shown.commit();
        sScreen = CameraScreenFixture.start();
        return sScreen.get();
    }

    /**
     * Leaves the screen and lets go of the engine's singletons, as onDestroy does before it ends
     * the process (which a test run can't have).
     */
    static void stop() {
        if (sScreen != null) {
            // Pause and stop mirror leaving the screen; idle then runs what those posted before
            // the singletons are destroyed.
            sScreen.pause().stop();
            sScreen = null;
            CameraScreenFixture.idle();
        }
        // Runs even when no screen was started, so a test that failed before start still leaves
        // fresh singletons; WatermarkAnimManager is released by nulling its mInstance field.
        WatermarkDataManager.getInstance().destroy();
        WatermarkShow.getInstance().destroy();
        WatermarkAnimManager.mInstance = null;
    }

    /** Shows the given sids as the current category, as a category switch does, from page 0. */
    static void showMarks(String... sids) {
        ArrayList<WatermarkItem> items = new ArrayList<WatermarkItem>();
        for (String sid : sids) {
            WatermarkItem item = new WatermarkItem();
            item.setSid(sid);
            // Each item gets the tid featured, a resource path of the bare sid, and main file
            // sid.xml, so easyTime gives resPath easyTime and easyTime.xml.
            item.setTid("featured");
            item.setResPath(sid);
            item.setMainFileName(sid + ".xml");
            items.add(item);
        }
        showItems(items);
    }

    /** Makes the items the watermark list and shows the first. */
    static void showItems(ArrayList<WatermarkItem> items) {
        WatermarkDataManager.getInstance().resetData(items);
        // Index and page are both set to 0 before refreshData, so the pager and the data manager
        // agree on the first item.
        WatermarkDataManager.getInstance().setCurrentWatermarkIndex(0);
        WatermarkShow.getInstance().movePageToPos(0);
        WatermarkShow.getInstance().refreshData();
        settle();
    }

    /** Runs the looper until the parse thread has laid out what was asked, within two seconds. */
    static void settle() {
        // Each round of idle and a 50 ms sleep gives the background parse thread time to post
        // results, which the next idle runs; the final idle drains what arrived during the last
        // sleep.
        for (int i = 0; i < 8; i++) {
            CameraScreenFixture.idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without rethrowing.
                return;
            }
        }
        CameraScreenFixture.idle();
    }

    /** The page (base layout) the pager shows for sid, or null. */
    static WMRelativeLayout page(String sid) {
        ViewGroup pager = WatermarkShow.getInstance().getViewPager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pager children are page containers; the base layout inside each is found by its tag,
            // which holds the sid.
            View root = ((ViewGroup) pager.getChildAt(i)).findViewWithTag(sid);
            if (root instanceof WMRelativeLayout) {
                return (WMRelativeLayout) root;
            }
        }
        return null;
    }

    /** The element view of keyname on a laid-out page. */
    static PowerImageView element(WMRelativeLayout page, String keyname) {
        for (int i = 0; i < page.getChildCount(); i++) {
            View v = page.getChildAt(i);
            // Matches on the keyname field, such as poster, and returns null when no element
            // carries it.
            if (v instanceof PowerImageView && keyname.equals(((PowerImageView) v).keyname)) {
                return (PowerImageView) v;
            }
        }
        return null;
    }
}
