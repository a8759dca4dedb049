/*
 * Starts the camera screen with no active network and finds the no-network alert among the shown
 * dialogs by its title. It then sets a connected Wi-Fi network, broadcasts the connectivity change
 * and checks that the same dialog is no longer showing.
 */
package com.android.camera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.server.StandinServer;

/**
 * No network when the camera screen comes up → the no-network prompt; the prompt goes away when
 * the network returns.
 */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkPromptTest {

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    @Test
    public void promptShownWithoutNetworkAndDismissedWhenItReturns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the no-connection state the screen must react to when it
        // starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        CameraActivity activity = CameraScreenFixture.start().get();
        AlertDialog prompt = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Matches on the alert's exact title text; String.valueOf guards a null title, which
            // turns into "null" and never matches.
            if (shown instanceof AlertDialog && "当前网络不可用".equals(
                    String.valueOf(((ShadowAlertDialog) Shadow.extract(shown)).getTitle()))) {
                prompt = (AlertDialog) shown;
            }
        }
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        // Sent by hand so the screen hears of the change that was just made on the shadow.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        CameraScreenFixture.idle();

        // The same dialog object found earlier must now be dismissed, not replaced.
        assertFalse(prompt.isShowing());
    }
}
