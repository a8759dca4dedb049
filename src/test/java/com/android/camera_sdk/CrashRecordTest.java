/*
 * Runs under FreshProcess, an application that first installs a counting handler as the default
 * uncaught-exception handler. It then clears RqdUtils' init flag and ExceptionUpload's instance so
 * the crash SDK starts from nothing, and only after that runs the app's real start. The tests
 * throw on a worker thread so the exception reaches the default handler chain. They then start
 * StandinServer and trigger an upload to read which records arrive under /eup.
 */
package com.android.camera_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.android.camera.CameraScreenFixture;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.feedback.eup.ExceptionUpload;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.zebra.util.RqdUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandinServer;


/** Crashes go through the app's crash handler, which the app's start installs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashRecordTest.FreshProcess.class)
public class CrashRecordTest {

    /** The app started in a new process: the system's handler, which ends the process, and no crash SDK yet. */
    public static class FreshProcess extends GalleryAppImpl {
        /**
         * This is static so the tests can read it. It counts how often the handler installed
         * before the app's start was reached.
         */
        static final AtomicInteger sSystemCalls = new AtomicInteger();

        @Override
        public void onCreate() {
            // Reset on every application creation, so each test counts from zero.
            sSystemCalls.set(0);
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    sSystemCalls.incrementAndGet();
                }
            });
            // A new AtomicBoolean starts false, so RqdUtils sees itself as not yet initialised and
            // initialises again in this test's process.
            ReflectionHelpers.setField(RqdUtils.getInstance(), "mAlreadyInit", new AtomicBoolean());
            ReflectionHelpers.setStaticField(ExceptionUpload.class, "sInstance", null);
            // The app's start runs last, so the handler already present when it runs is the
            // counting one.
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    @Test
    public void cameraCrashOnAThreadIsHandledAndRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The filter starts enabled, so a true value afterwards can only come from the crash
        // handling.
        PhoneProperty.instance().setCloseFrontFilter(false);
        crashOnAThread(new MyCamExceptipon(30001, new RuntimeException("front filter failed")));

        // the front filter is turned off for good, and the process goes on
        assertTrue(PhoneProperty.instance().isCloseFrontFilter());
        // The same decision is stored as the string "true" in the deviceConfig_Preference file.
        assertEquals("true", app.getSharedPreferences("deviceConfig_Preference", Context.MODE_PRIVATE)
                .getString("closeFrontFilter", null));
        // the crash record reaches the server
        assertTrue(uploadedRecords().contains("front filter failed"));
    }

    @Test
    public void crashAfterCameraScreenStartGivesOneRecordAndEndsTheProcess() throws Exception {
        CameraScreenFixture.start();
        crashOnAThread(new IllegalStateException("preview failed"));

        // The counting handler ran exactly once, so the crash was passed on to it once and no
        // more.
        assertEquals(1, FreshProcess.sSystemCalls.get());
        // one record of it
        assertEquals(2, uploadedRecords().split("preview failed", -1).length);
    }

    /**
     * An exception thrown from run() on a new thread goes to the default handler. join waits up to
     * 10 s for that handling to finish.
     */
    private static void crashOnAThread(final RuntimeException crash) throws InterruptedException {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw crash;
            }
        });
        worker.start();
        worker.join(10000);
    }

    /** What the app's upload of its crash records brings to the server. */
    private static String uploadedRecords() throws Exception {
        // The server starts just before the upload, so what it holds under /eup is whatever this
        // upload sent.
        StandinServer server = StandinServer.start();
        RqdUtils.getInstance().doUploadExceptionDatas();
        return server.uploads("/eup").toString();
    }
}
