/*
 * Checks the ringer mode around the camera screen's lifecycle. Each test sets a starting ringer
 * mode and the silent code in GlobalConfig, then starts the screen. It reads AudioManager right
 * after start and, in the first test, again after pause. The setting must be in place before
 * start, because the first assertion comes straight after it.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import com.tencent.zebra.util.GlobalConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandinServer;

/**
 * The silent shutter setting: while the camera screen is in front the ringer is silent, and
 * leaving the screen gives the ringer its mode back; with the setting off the ringer is left alone.
 */
@RunWith(RobolectricTestRunner.class)
public class SilentShutterTest {

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    @Test
    public void silentSettingMutesRingerWhileCameraIsInFront() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Starting from normal means silence after start can only come from the screen, and normal
        // after pause shows that the earlier mode was given back.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        GlobalConfig.setContext(RuntimeEnvironment.getApplication());
        // Code 1 is the value this test expects to mute the ringer; code 2 in the next test is
        // expected to leave it alone.
        GlobalConfig.setSilentCode(1);

        ActivityController<CameraActivity> controller = CameraScreenFixture.start();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        controller.pause();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void ringerUntouchedWhenSettingIsOff() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Vibrate is used as the starting mode, so a screen that forced the ringer to either
        // normal or silent would fail the check.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        GlobalConfig.setContext(RuntimeEnvironment.getApplication());
        GlobalConfig.setSilentCode(2);

        CameraScreenFixture.start();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }
}
