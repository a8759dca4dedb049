package com.tencent.zebra.util.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DCClientInterface.stDataPackage;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.servermanager.PushService;
import com.tencent.zebra.ui.settings.SettingsActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import standin.server.StandinServer;

/** Usage reports are kept as they happen and go to the collector in batches of at most 30. */
@RunWith(RobolectricTestRunner.class)
public class UsageReportTest {

    private static final String UPLOADS = "/dataCollection/";

    private Application mApp;
    private StandinServer mServer;
    private PushService mService;

    @Before
    public void setUp() throws Exception {
        mServer = StandinServer.start();
        mApp = RuntimeEnvironment.getApplication();
        DataManager.getInstance().initWithContext(mApp, new Handler(Looper.getMainLooper()));
        DataManager.getInstance().init();
        // the service the app's start starts; its report task runs every hour
        mService = Robolectric.buildService(PushService.class).create().get();
        awaitNoBatchInFlight();
    }

    @After
    public void tearDown() throws Exception {
        awaitNoBatchInFlight();
        DataManager.getInstance().destroy();
    }

    /** Waits (bounded) until the answer to the batch in flight, if any, has been handled. */
    static void awaitNoBatchInFlight() throws InterruptedException {
        for (int i = 0; i < 500 && !DataReport.getInstance().canStartReport(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits (bounded) until the report thread has kept n entries. */
    private void awaitStored(int n) throws Exception {
        for (int i = 0; i < 500 && stored() < n; i++) {
            Thread.sleep(10);
        }
        assertEquals(n, stored());
    }

    private int stored() throws Exception {
        String json = mApp.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE).getString("data_report", "[]");
        return new JSONArray(json).length();
    }

    private int awaitUploads(int n) throws Exception {
        for (int i = 0; i < 500 && mServer.uploads(UPLOADS).size() < n; i++) {
            Thread.sleep(10);
        }
        return mServer.uploads(UPLOADS).size();
    }

    @Test
    public void reportsOfUseAreUploadedInABatch() throws Exception {
        int before = mServer.uploads(UPLOADS).size();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            settings.findViewById(R.id.setting_shutter_sound).performClick();
        }
        awaitStored(3);

        mService.startTask("com.tencent.zebra.dataReport", false);
        assertEquals(before + 3, awaitUploads(before + 3));
        List<StandinServer.Upload> sent = mServer.uploads(UPLOADS);
        stDataPackage last = (stDataPackage) sent.get(sent.size() - 1).data;
        assertEquals("9", last.numData.get("opl1"));
        assertEquals("32", last.numData.get("opl2"));
        // the server took the batch: nothing is kept for the next time
        awaitNoBatchInFlight();
        assertEquals(0, stored());
    }

    @Test
    public void moreThanThirtyGoInBatchesOfThirty() throws Exception {
        int before = mServer.uploads(UPLOADS).size();
        for (int i = 0; i < 31; i++) {
            DataReport.getInstance().report(ReportInfo.create(5, i));
        }
        awaitStored(31);

        mService.startTask("com.tencent.zebra.dataReport", false);
        assertEquals(before + 30, awaitUploads(before + 30));
        Thread.sleep(100);
        assertEquals(before + 30, mServer.uploads(UPLOADS).size());
        // the answer to the first batch sends the rest
        for (int i = 0; i < 500 && mServer.uploads(UPLOADS).size() < before + 31; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(before + 31, mServer.uploads(UPLOADS).size());
    }

    @Test
    public void anAnswerAfterTheBatchWasPutBackSendsItAgain() throws Exception {
        int before = mServer.uploads(UPLOADS).size();
        DataReport.getInstance().report(ReportInfo.create(5, 1));
        awaitStored(1);
        mService.startTask("com.tencent.zebra.dataReport", false);
        assertEquals(before + 1, awaitUploads(before + 1));
        // the answer waits for the main thread while two minutes pass, and the next check puts
        // the batch back to be sent again
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        assertTrue(DataReport.getInstance().canStartReport());
        shadowOf(Looper.getMainLooper()).idle();
        // the answer sends the put-back entry again
        assertEquals(before + 2, awaitUploads(before + 2));
    }
}
