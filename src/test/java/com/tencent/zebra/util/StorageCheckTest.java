/*
 * Forces external storage to MEDIA_REMOVED through ShadowEnvironment and checks that
 * StorageUtil.isSdcardCanTakePhoto both returns false and shows the error_sdcard_unavailable
 * toast. It runs with a plain Application, so no app start-up code runs.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.tencent.ibg.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Before a photo is taken the SD card is checked, and the user is told why it can't be used. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageCheckTest {

    @Test
    public void missingSdCardBlocksThePhotoWithAToast() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        assertFalse(StorageUtil.isSdcardCanTakePhoto(app));
        // Idling the main looper runs anything the check posted there, so the toast is read after
        // it has been shown.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.error_sdcard_unavailable), ShadowToast.getTextOfLatestToast());
        // Also pins the resource's English text, so a changed string fails here.
        assertEquals("The SD card is not available", ShadowToast.getTextOfLatestToast());
    }
}
