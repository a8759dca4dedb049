package com.android.camera_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.tencent.camera_sdk.PhoneProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Crashes go through the app's crash handler, which the app's start installs. */
@RunWith(RobolectricTestRunner.class)
public class CrashRecordTest {

    @Test
    public void cameraCrashOnAThreadIsHandledAndRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PhoneProperty.instance().setCloseFrontFilter(false);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new MyCamExceptipon(30001, new RuntimeException("front filter failed"));
            }
        });
        worker.start();
        worker.join(5000);

        // the front filter is turned off for good, and the process goes on
        assertTrue(PhoneProperty.instance().isCloseFrontFilter());
        assertEquals("true", app.getSharedPreferences("deviceConfig_Preference", Context.MODE_PRIVATE)
                .getString("closeFrontFilter", null));
    }
}
