package com.tencent.zebra.logic.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.local.LocalPreData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Data start-up: tables, preset types and items, preferences, bundled watermarks copied to storage. */
@RunWith(RobolectricTestRunner.class)
public class DataStartupTest {

    @After
    public void tearDown() {
        stopDataLayer();
    }

    /**
     * Lets the data layer's own worker threads (server calls, downloads, database writes) finish
     * before it is torn down, as the app does not tear it down under them.
     * @return whether they all ended (one blocked for ever, say in a looper, never does)
     */
    public static boolean awaitWorkers() {
        for (int i = 0; i < 750 && busyWorker(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return !busyWorker();
    }

    private static boolean busyWorker() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                String name = frame.getClassName();
                if (name.startsWith("com.tencent.zebra.util.network.Http") || name.startsWith(DataManager.class.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void stopDataLayer() {
        awaitWorkers();
        DataManager.getInstance().destroy();
        VersionManager.getInstance().destroy();
    }

    /** Starts the data layer in the camera's order: VersionManager, DataManager, then init off the screen. */
    static DataManager startDataLayer(Application app) {
        // a worker of an earlier test may have brought the data layer and that test's database
        // up again after its tear-down
        DataManager.getInstance().destroy();
        DBHelper.getInstance().closeDatabase();
        DBHelper.getInstance().destroy();
        Handler handler = new Handler(Looper.getMainLooper());
        VersionManager.getInstance().init(app, handler);
        DataManager dm = DataManager.getInstance();
        dm.initWithContext(app, handler);
        dm.init();
        return dm;
    }

    /** Runs the copy service the start-up asked for, as the system would. */
    static void runCopyService(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (CopyAssetService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(CopyAssetService.class, intent).handleIntent();
                return;
            }
        }
        throw new AssertionError("CopyAssetService was not started");
    }

    @Test
    public void firstStartLoadsPresetsAndCopiesBundledWatermarks() {
        Application app = RuntimeEnvironment.getApplication();
        DataManager dm = startDataLayer(app);

        String[] tables = {"TABLE_MARK_TYPE", "TABLE_WATERMARK", "TABLE_LOCATION_INFO", "TABLE_WEATHER_INFO",
                "TABLE_USED_LOCATION", "TABLE_MEMORIALDAY_HIS", "TABLE_AD_ITEM", "TABLE_WM_RES_ITEM",
                "TABLE_OPDATA", "online_res"};
        for (String t : tables) {
            assertTrue(t, DBHelper.getInstance().exist(t));
        }
        assertTrue(dm.isDataInit());
        assertEquals(LocalPreData.getInstance().getLocalMarkTypeData().size(), dm.getLocalWmTypes().size());
        WatermarkItem easyTime = dm.getWmItemBySid("easyTime");
        assertNotNull(easyTime);
        // the versions seen are stored, so the next start is no upgrade
        assertFalse(VersionManager.getInstance().isAppUpgrade());

        runCopyService(app);

        assertTrue(dm.getSharedPreferences().getBoolean(DataManager.PREFS_TAG_COPY_ASSET_SUCCESS, false));
        File copied = new File(DataManager.DEFAULT_STORATE_PATH + "/easyTime/easyTime.xml");
        assertTrue(copied.isFile());
        assertEquals(DataManager.DEFAULT_STORATE_PATH + File.separator + "easyTime",
                dm.getWmItemBySid("easyTime").getResPath());
    }

    @Test
    public void nextStartReadsWhatTheLastOneStored() {
        Application app = RuntimeEnvironment.getApplication();
        DataManager dm = startDataLayer(app);
        LocNameAndType place = new LocNameAndType();
        place.name = "The Bund";
        place.type = "place";
        dm.setLastChosenLocInfo(place);
        dm.setPrefsHometown("Shanghai", "31.2304", "121.4737");
        stopDataLayer();

        dm = startDataLayer(app);
        assertEquals("The Bund", dm.getCurrentLocInfo().name);
        assertEquals("Shanghai", dm.getHometownCity());
        assertEquals(LocalPreData.getInstance().getLocalMarkTypeData().size(), dm.getLocalWmTypes().size());
    }
}
