package com.android.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.app.Dialog;

import com.tencent.zebra.logic.mgr.DataStartupTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandinServer;

/**
 * The update prompt: when the stand-in server offers a version newer than the installed one
 * (its data file offers 100 "2.0"), the camera screen shows the update prompt with what is new.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    @Test
    public void newerServerVersionShowsPrompt() throws Exception {
        CameraScreenFixture.start();

        ShadowAlertDialog prompt = null;
        for (int i = 0; i < 20 && prompt == null; i++) {
            CameraScreenFixture.idle();
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog
                        && "New version".equals(String.valueOf(((ShadowAlertDialog) Shadow.extract(shown)).getTitle()))) {
                    prompt = Shadow.extract(shown);
                }
            }
        }
        assertNotNull(prompt);
        // what is new, on two lines
        String message = String.valueOf(prompt.getMessage());
        assertTrue(message.startsWith("Faster saving\nNew watermarks"));
        assertFalse(message.contains("\\"));
        // the check's thread ends once the prompt is up
        assertTrue(DataStartupTest.awaitWorkers());
    }
}
