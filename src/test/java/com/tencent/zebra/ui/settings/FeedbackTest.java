/*
 * Checks the feedback form end to end against StandinServer. A good send must add exactly one
 * upload holding both fields, show the thanks toast and finish the screen. A bad contact address
 * or no network must be turned away with a toast while the screen stays open. setUp initialises
 * DataManager before it builds the activity, and tearDown destroys DataManager.
 */
package com.tencent.zebra.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBarButton;
import com.tencent.zebra.logic.mgr.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.StandinServer;

/** The feedback form: what is typed reaches the server, or the form says why not. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private SettingFeedbackActivity mActivity;
    /**
     * Its uploads("/") list is read before and after a send to count what arrived.
     */
    private StandinServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandinServer.start();
        DataManager.getInstance().initWithContext(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        DataManager.getInstance().init();
        // Built after DataManager init, because the screen uses the data layer.
        mActivity = Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        DataManager.getInstance().destroy();
    }

    private void send(String content, String contact) {
        ((EditText) mActivity.findViewById(R.id.setting_content)).setText(content);
        ((EditText) mActivity.findViewById(R.id.setting_contact)).setText(contact);
        ActionBar bar = (ActionBar) mActivity.findViewById(R.id.id_action_bar);
        bar.getItem(ActionBarButton.class).getView().performClick();
    }

    @Test
    public void feedbackIsSentAndThanked() throws Exception {
        // Counted first, so the check is relative to whatever the server already holds.
        int before = mServer.uploads("/").size();
        send("The shutter is slow at night", "me@example.com");
        // Waits up to 500 × 10 ms for the screen to finish, which it does after the success
        // answer.
        for (int i = 0; i < 500 && !mActivity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(mActivity.getString(R.string.feedback_send_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(mActivity.isFinishing());
        List<StandinServer.Upload> sent = mServer.uploads("/");
        // The newest upload as text; it is also the assert message, so a failure shows what was
        // sent.
        String last = sent.get(sent.size() - 1).data.toString();
        assertEquals(before + 1, sent.size());
        assertTrue(last, last.contains("The shutter is slow at night") && last.contains("me@example.com"));
    }

    @Test
    public void badEmailStopsTheSend() {
        int before = mServer.uploads("/").size();
        send("Hello", "me@nowhere");
        // The address is rejected on the screen: the toast says so and the upload count below
        // stays the same.
        assertEquals(mActivity.getString(R.string.feedback_invalid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
        assertEquals(before, mServer.uploads("/").size());
    }

    @Test
    public void noNetworkStopsTheSend() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the form report failure without sending.
        shadowOf(cm).setActiveNetworkInfo(null);
        send("Hello", "me@example.com");
        assertEquals(mActivity.getString(R.string.feedback_send_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());
    }
}
