/*
 * Exercises the account screens on top of SaveShareTest's setup, whose startWithPhoto and stop
 * bracket each test. One test takes the Facebook and Twitter rows from not bound to bound and
 * back, reading each row's tail text, and uses SaveShareTest's sign-in helper for the Twitter web
 * step. The other seeds default preferences and a cookie, then checks that Sina logout clears both
 * and finishes the screen.
 */
package com.tencent.zebra.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.ui.share.SaveShareTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The accounts screen binds and unbinds Facebook and Twitter; the Sina screen logs out. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountTest {

    @Before
    public void setUp() throws Exception {
        SaveShareTest.startWithPhoto();
    }

    @After
    public void tearDown() {
        SaveShareTest.stop();
    }

    /**
     * A click on a bound row opens a confirm dialog; this takes the latest alert, so it must run
     * right after the click that opened it.
     */
    private static void confirmUnbind() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindAndUnbindBothAccounts() throws Exception {
        BindAccountActivity activity = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        TextView facebook = (TextView) activity.findViewById(R.id.bind_facebook_tail);
        TextView twitter = (TextView) activity.findViewById(R.id.bind_twitter_tail);
        String notBound = activity.getString(R.string.bind_account_notbound);
        assertEquals(notBound, facebook.getText().toString());
        assertEquals(notBound, twitter.getText().toString());

        // The first click binds, since the row shows not bound; Facebook needs no page step here,
        // while Twitter has to pass the sign-in page.
        activity.findViewById(R.id.bind_facebook_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.bind_twitter_account).performClick();
        SaveShareTest.signInOnTheTwitterPage();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected Facebook name is the account name that com.facebook.Session holds.
        assertEquals(com.facebook.Session.accountName, facebook.getText().toString());
        assertEquals("camera_user", twitter.getText().toString());

        // A second click on a bound row asks to unbind rather than binding again.
        activity.findViewById(R.id.bind_facebook_account).performClick();
        confirmUnbind();
        activity.findViewById(R.id.bind_twitter_account).performClick();
        confirmUnbind();
        assertEquals(notBound, facebook.getText().toString());
        assertEquals(notBound, twitter.getText().toString());
        // a new visit shows the same
        BindAccountActivity again = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        assertEquals(notBound, ((TextView) again.findViewById(R.id.bind_twitter_tail)).getText().toString());
    }

    @Test
    public void sinaLogoutForgetsTheAccount() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes at once, so the screen reads both values when it is created.
        prefs.edit().putString("screen_name", "weibo_user").putBoolean("weibo_authorized", true).commit();
        CookieManager.getInstance().setCookie("http://weibo.example", "token=1");
        BindSinaActivity activity = Robolectric.buildActivity(BindSinaActivity.class).setup().get();
        // The label puts a prefix and a space before the screen name.
        assertTrue(((TextView) activity.findViewById(R.id.bound_screenname)).getText().toString().endsWith(" weibo_user"));

        activity.findViewById(R.id.logout_btn).performClick();

        // The default is true, so the test passes only if logout stores false; a removed key would
        // fail it.
        assertFalse(prefs.getBoolean("weibo_authorized", true));
        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(activity.isFinishing());
    }
}
