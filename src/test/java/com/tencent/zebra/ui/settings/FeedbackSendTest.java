/*
 * Sends feedback through SettingFeedbackActivity to a running StandinServer and checks what the
 * screen does when the server refuses. setUp initialises VersionManager and DataManager with a
 * main-looper handler, and tearDown destroys both. send fills both fields, clicks the action-bar
 * button and pumps the main looper until a toast appears or about 5 s pass, so the server's answer
 * has reached the screen before the test looks.
 */
package com.tencent.zebra.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBarButton;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.mgr.VersionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinServer;

/** The feedback screen when the server refuses what was sent: its failure code reaches the screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackSendTest {

    @Before
    public void setUp() throws Exception {
        StandinServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Handler handler = new Handler(Looper.getMainLooper());
        VersionManager.getInstance().init(app, handler);
        DataManager.getInstance().initWithContext(app, handler);
        DataManager.getInstance().init();
    }

    @After
    public void tearDown() {
        DataManager.getInstance().destroy();
        VersionManager.getInstance().destroy();
    }

    private SettingFeedbackActivity send(String content, String contact) throws InterruptedException {
        SettingFeedbackActivity activity = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.setting_content)).setText(content);
        ((EditText) activity.findViewById(R.id.setting_contact)).setText(contact);
        ActionBar bar = (ActionBar) activity.findViewById(R.id.id_action_bar);
        // The button must be enabled with both fields filled, or the click would send nothing and
        // no toast would come.
        assertTrue(bar.getItem(ActionBarButton.class).getView().isEnabled());
        bar.getItem(ActionBarButton.class).getView().performClick();
        // At most 500 rounds of 10 ms, about 5 s; it stops at the first toast.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return activity;
    }

    @Test
    public void serverRefusalKeepsThePageOpen() throws Exception {
        // blank text passes the screen's check; the server refuses it
        SettingFeedbackActivity activity = send("   ", "me@example.com");

        assertEquals(activity.getString(R.string.feedback_send_failed), ShadowToast.getTextOfLatestToast());
        // After a refusal the page stays open, so what was typed can be sent again.
        assertFalse(activity.isFinishing());
    }
}
