/*
 * Tests that a fresh MMReportManager loads saved report records, but not a same-named cache file
 * holding other objects. Each test builds a new manager after writing the cache, so its list
 * reflects only what it loaded from disk.
 */
package com.tencent.zebra.util.report.mmreport;

import static org.junit.Assert.assertEquals;

import com.tencent.zebra.util.GlobalConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

/** Network statistics not yet sent are kept when the camera pauses and loaded at the next start. */
@RunWith(RobolectricTestRunner.class)
public class MMReportCacheTest {

    @Before
    public void setUp() {
        // Sets the Robolectric application as the global context before any manager or cache path
        // is used.
        GlobalConfig.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void recordsKeptAtPauseAreLoadedAtTheNextStart() {
        MMReportManager before = new MMReportManager();
        before.getMMDataList().add(before.collectingBegin("net.poisearch", 1));
        before.saveMMData();

        // A new manager must find exactly the one saved record.
        assertEquals(1, new MMReportManager().getMMDataList().size());
    }

    @Test
    public void aCacheFileOfOtherObjectsIsNotLoaded() throws Exception {
        File cache = new File(MMDataCacheService.getCachePath(), "mm_data");
        // The cache directory may not exist yet, and FileOutputStream fails without it.
        cache.getParentFile().mkdirs();
        ArrayList<Object> other = new ArrayList<Object>();
        // Date is serializable but is not a report record, so the file deserializes into the wrong
        // element type.
        other.add(new Date());
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cache));
        out.writeObject(other);
        out.close();

        assertEquals(0, new MMReportManager().getMMDataList().size());
    }
}
