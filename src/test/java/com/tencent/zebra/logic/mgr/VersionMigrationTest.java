/*
 * Recreates what an old install left behind. That means lower version numbers in the version
 * preferences, old keys in data_mgr_prefs and setting_infos, and an old textMark.xml in storage,
 * with the installed version code raised to 20. The test starts the data layer once and checks the
 * migration. Old keys must be gone, the hometown kept, the stored file replaced byte for byte by
 * the wm_patch asset, and the new version recorded.
 */
package com.tencent.zebra.logic.mgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

/** Version migration: an upgrade from 1.2 clears the old preferences and patches stored watermark files. */
@RunWith(RobolectricTestRunner.class)
public class VersionMigrationTest {

    @After
    public void tearDown() {
        DataStartupTest.stopDataLayer();
    }

    @Test
    public void upgradeClearsOldPrefsAndPatchesStoredWatermarks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the data layer starts, so the start sees code 20 installed against 10 stored.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 20;
        // what version 1.2 (code 10) left behind
        app.getSharedPreferences(VersionManager.PREFS_VERSION, Context.MODE_PRIVATE).edit()
                .putInt("prefs_app_version", 10).putInt("prefs_wm_core_version", 10)
                .putInt("prefs_local_preset_wm_version", 5).commit();
        app.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE).edit()
                .putString("cur_ver_id", "7").putLong("splash_start_time", 1L)
                .putString("last_stored_hometown", "Shanghai").commit();
        app.getSharedPreferences("setting_infos", Context.MODE_PRIVATE).edit()
                .putString("key_pref_wm_last_sid", "textMark").commit();
        // Written at textMark's storage path so the patch step finds an existing file to replace.
        File stored = new File(DataManager.DEFAULT_STORATE_PATH + "/textMark/textMark.xml");
        stored.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(stored);
        out.write("<watermark version=\"1.2\"/>".getBytes("UTF-8"));
        out.close();

        DataStartupTest.startDataLayer(app);

        SharedPreferences data = app.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE);
        assertFalse(data.contains("cur_ver_id"));
        assertFalse(data.contains("splash_start_time"));
        // last_stored_hometown survives while the other two keys in the same file are removed, so
        // clearing is per key.
        assertEquals("Shanghai", data.getString("last_stored_hometown", null));
        assertFalse(app.getSharedPreferences("setting_infos", Context.MODE_PRIVATE).contains("key_pref_wm_last_sid"));
        InputStream patch = app.getAssets().open("wm_patch/textMark.xml");
        byte[] expected = new byte[patch.available()];
        patch.read(expected);
        patch.close();
        // Compared byte for byte with the asset, so any leftover of the 1.2 content fails.
        assertArrayEquals(expected, Files.readAllBytes(stored.toPath()));
        // the new version is recorded, so the next start migrates nothing
        assertFalse(VersionManager.getInstance().isAppUpgrade());
        // The 20 here is the version code set on the package at the start of the test.
        assertEquals(20, app.getSharedPreferences(VersionManager.PREFS_VERSION, Context.MODE_PRIVATE)
                .getInt("prefs_app_version", 0));
    }
}
