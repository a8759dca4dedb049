/*
 * Runs the data layer against StandinServer and checks catalogue sync end to end. Each test starts
 * the data layer and runs the copy service through the DataStartupTest helpers, so the presets are
 * in storage. It then calls doCheckAndUpdate and polls until the sync's background work shows
 * results. Finally it reads back the database, the item records and the files on disk. Tear-down
 * waits for workers and destroys the singletons, so the next test starts from nothing.
 */
package com.tencent.zebra.logic.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.tencent.zebra.util.FileUtil;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.WatermarkItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.server.StandinServer;

/**
 * Catalogue sync: the categories and watermarks the server has newer land in the database, a new
 * watermark's package is fetched into storage, and the newer files of a watermark already in
 * storage replace the old ones.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueSyncTest {

    @Before
    public void setUp() throws Exception {
        // The server must be up before the data layer starts, since the sync calls it.
        StandinServer.start();
    }

    @After
    public void tearDown() {
        DataStartupTest.stopDataLayer();
    }

    @Test
    public void syncStoresNewCategoriesWatermarksAndFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataManager dm = DataStartupTest.startDataLayer(app);
        DataStartupTest.runCopyService(app);
        // Deleting the copied easyTime thumbnail first lets the test see that the sync puts it
        // back.
        File thumb = new File(DataManager.DEFAULT_STORATE_PATH + "/easyTime/thumb.png");
        assertTrue(thumb.delete());

        // The sync completes in the background, so the loop below polls for its effects.
        dm.doCheckAndUpdate(false);
        // Waits up to 750 x 20 ms, about 15 s, for both conditions: speedDirection becoming legal
        // and the thumbnail reappearing, since the two finish independently.
        for (int i = 0; i < 750 && (!dm.getItemLegalStatusBySid("speedDirection") || !thumb.isFile()); i++) {
            Thread.sleep(20);
        }

        WatermarkItem travel = dm.getWmItemBySid("speedDirection");
        assertNotNull(travel);
        assertEquals("cat_travel", travel.getTid());
        assertEquals("Travel", dm.getWmTypeByTid("cat_travel").getTName());
        // Reads TABLE_WATERMARK directly to show that moodNote was written to the database, not
        // only held in memory.
        Cursor c = DBHelper.getInstance().query("TABLE_WATERMARK", "SID = 'moodNote'");
        try {
            assertTrue(c.moveToFirst());
            assertEquals("cat_mood", c.getString(c.getColumnIndex("TID")));
        } finally {
            c.close();
        }
        // the new watermark's package was fetched and unpacked into its folder, where it loads from
        assertEquals(DataManager.DEFAULT_STORATE_PATH + "/speedDirection", travel.getResPath());
        assertTrue(new File(travel.getResPath(), travel.getMainFileName()).isFile());
        // the presets stay
        assertNotNull(dm.getWmItemBySid("easyTime"));
        // the newer files of the stored preset were fetched and unpacked into its folder
        assertTrue(thumb.isFile());
        // No easyTime.zip is left in watermarkcache once its files are unpacked.
        assertFalse(new File(DataManager.DEFAULT_STORATE_PATH + "/watermarkcache/easyTime.zip").exists());
    }

    @Test
    public void aPackageThatFailedIsFetchedAtTheNextSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataManager dm = DataStartupTest.startDataLayer(app);
        DataStartupTest.runCopyService(app);
        // a file where the new watermark's folder goes: its package cannot be unpacked this time
        File folder = new File(DataManager.DEFAULT_STORATE_PATH, "speedDirection");
        // deleteDirectory clears any earlier folder so createNewFile can succeed; a false return
        // fails the assertion below.
        FileUtil.deleteDirectory(folder);
        assertTrue(folder.createNewFile());

        dm.doCheckAndUpdate(false);
        // Reads the private updateLock field by reflection: the first sync is over once the lock
        // clears. speedDirection never becomes legal in this run, so there is no item state to
        // poll.
        for (int i = 0; i < 750 && (Boolean) ReflectionHelpers.getField(dm, "updateLock"); i++) {
            Thread.sleep(20);
        }
        // Lets downloads still running after the lock clears finish before the legal status is
        // read.
        DataStartupTest.awaitWorkers();
        assertFalse(dm.getItemLegalStatusBySid("speedDirection"));
        // Removing the blocking file lets the second sync unpack into the folder.
        assertTrue(folder.delete());

        dm.doCheckAndUpdate(false);
        for (int i = 0; i < 750 && !dm.getItemLegalStatusBySid("speedDirection"); i++) {
            Thread.sleep(20);
        }
        WatermarkItem travel = dm.getWmItemBySid("speedDirection");
        // The resource path equals the folder path, showing the retried package landed there.
        assertEquals(folder.getPath(), travel.getResPath());
        assertTrue(new File(folder, travel.getMainFileName()).isFile());
    }
}
