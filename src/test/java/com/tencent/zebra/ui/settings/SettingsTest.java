/*
 * Robolectric tests that each open SettingsActivity, click one row and check where the change
 * lands: GlobalConfig codes, default preferences, the watermark dictionary, started intents, or
 * dialogs. setUp initialises DataManager with a main-looper handler before the screen is built,
 * and tearDown destroys it, so every test starts the data layer afresh. The update-check tests
 * start StandinServer and then poll the main looper until the answer, a dialog or a toast, has
 * been posted. They also confirm that the request threads have ended.
 */
package com.tencent.zebra.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.SytlizedFontCheckBox;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.mgr.DataStartupTest;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.QPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinServer;

/** Each row of the settings screen changes the setting it names, where the camera reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Built anew in setUp for each test.
     */
    private SettingsActivity mActivity;

    @Before
    public void setUp() {
        // the camera screen loads the data layer before it offers the settings
        DataManager.getInstance().initWithContext(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        DataManager.getInstance().init();
        mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Destroyed so the next test's setUp does not find a data layer that is already running.
        DataManager.getInstance().destroy();
    }

    @Test
    public void shutterSoundOffTurnsTheShutterSilent() {
        View row = mActivity.findViewById(R.id.setting_shutter_sound);
        SytlizedFontCheckBox box = (SytlizedFontCheckBox) mActivity.findViewById(R.id.setting_shutter_sound_checkbox);
        // The stored state may start either way, so the row is clicked only if needed to reach
        // checked, which maps to silent code 2.
        if (!box.isChecked()) {
            row.performClick();
        }
        // Checked gives 2, and unchecked gives 1 together with the silent toast.
        assertEquals(2, GlobalConfig.getSilentCode());
        row.performClick();
        assertFalse(box.isChecked());
        assertEquals(1, GlobalConfig.getSilentCode());
        assertEquals(mActivity.getString(R.string.setting_silent_toast), ShadowToast.getTextOfLatestToast());
        row.performClick();
        assertEquals(2, GlobalConfig.getSilentCode());
    }

    @Test
    public void originalPictureRowTogglesSavingTheOriginal() {
        SytlizedFontCheckBox box = (SytlizedFontCheckBox) mActivity.findViewById(R.id.setting_original_pic_checkbox);
        // Here the mapping is the other way round: checked gives origin code 1, and unchecked
        // gives 2.
        if (!box.isChecked()) {
            mActivity.findViewById(R.id.setting_original_pic).performClick();
        }
        assertEquals(1, GlobalConfig.getOriginPicCode());
        mActivity.findViewById(R.id.setting_original_pic).performClick();
        assertEquals(2, GlobalConfig.getOriginPicCode());
        mActivity.findViewById(R.id.setting_original_pic).performClick();
        assertEquals(1, GlobalConfig.getOriginPicCode());
    }

    @Test
    public void cameraRotationStoresTheDegreesOfTheTappedButton() {
        mActivity.findViewById(R.id.setting_camera_rotation).performClick();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SettingCameraRotationActivity.class.getName(), next.getComponent().getClassName());
        // The rotation screen is built from the intent the row started, just as the system would
        // launch it.
        SettingCameraRotationActivity rotation = Robolectric.buildActivity(SettingCameraRotationActivity.class, next).setup().get();
        android.widget.RadioGroup back = (android.widget.RadioGroup) rotation.findViewById(R.id.setting_camera_rotation_back);
        // The third button of the back-camera group stores 180 degrees.
        ToggleButton third = (ToggleButton) back.getChildAt(2);
        third.performClick();
        assertEquals(180, GlobalConfig.getBackCameraRotate());
        assertTrue(third.isChecked());
        // The group keeps a single button checked, so the first one is cleared.
        assertFalse(((ToggleButton) back.getChildAt(0)).isChecked());
        assertEquals(180, com.android.camera.Util.getFixedDisplayOrientation(0));
    }

    @Test
    public void temperatureUnitTurnsTheWeatherWatermarkToFahrenheit() throws Exception {
        // the camera screen, before any weather has come: 0 degrees Celsius
        // a fresh process: no data observer is left over from an earlier camera screen
        WatermarkDataObserver.getInstance().destroy();
        // The existing note gives the camera's state: no weather yet, so 0 degrees Celsius, which
        // turns into 32 once the unit becomes Fahrenheit.
        ActivityController<CameraActivity> camera = CameraScreenFixture.start();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setting_temperature).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the unit list is chosen and then confirmed with the positive button; idling
        // runs the updates that this posts.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String fahrenheit = settings.getString(R.string.setting_temperature_2);
        // The chosen label is stored under "save_temperature" in the default preferences.
        assertEquals(fahrenheit, PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("save_temperature", null));
        // 0 °C converts as 0 × 9/5 + 32 = 32.
        assertEquals("32", WaterMarkDictionary.getInstance().getSingleLogicData("temperature"));
        assertEquals(fahrenheit, WaterMarkDictionary.getInstance().getSingleLogicData("temperatureUnit"));
        // The camera screen started above is paused and stopped before the test ends.
        camera.pause().stop();
    }

    @Test
    public void aboutShowsTheVersion() {
        mActivity.findViewById(R.id.setting_about).performClick();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SettingAboutActivity.class.getName(), next.getComponent().getClassName());
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class, next).setup().get();
        String title = ((TextView) about.findViewById(R.id.about_ver_title)).getText().toString();
        // The title must contain the version name read from the package manager.
        assertTrue(title, title.contains(QPUtil.getAppVersionName(about)));
    }

    @Test
    public void rateUsOpensTheMarket() {
        mActivity.findViewById(R.id.setting_rate_us).performClick();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertNotNull(next);
        // The row's intent carries the store URI for this package.
        assertEquals("market://details?id=com.tencent.ibg.camera", next.getDataString());
    }

    /** The WebView of the page dialog the row opened. */
    private static WebView pageOf(android.app.Dialog dialog) {
        // The page is looked for inside the dialog window's decor view.
        return find(dialog.getWindow().getDecorView());
    }

    /**
     * A depth-first search in child order that returns the first WebView found, or null if the
     * tree holds none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void helpTermsAndPrivacyLoadTheirPagesFromTheServer() {
        // The two arrays run in parallel: the row at index i must load the path at index i.
        int[] rows = {R.id.setting_help, R.id.setting_terms_of_service, R.id.setting_privacy_policy};
        String[] paths = {"/tips/", "/terms_service.html", "/privacy_policy.html"};
        for (int i = 0; i < rows.length; i++) {
            mActivity.findViewById(rows[i]).performClick();
            WebView page = pageOf(ShadowDialog.getLatestDialog());
            // The expected URL is the zebra.server system property with the path appended, for
            // example that base plus "/tips/".
            assertEquals(System.getProperty("zebra.server") + paths[i], shadowOf(page).getLastLoadedUrl());
            // Each dialog is dismissed before the next row opens its own.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /**
     * Waits (bounded) for the answer of the update check, which comes on the request's thread and
     * is shown through the main looper.
     */
    private static void awaitUpdateAnswer() throws InterruptedException {
        // The loop stops once the latest alert dialog is no longer the progress dialog, or once a
        // toast has appeared, or after 500 passes of 10 ms (about 5 seconds). Each pass idles the
        // main looper, so the answer posted from the request thread gets shown.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
                && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void updateCheckOffersTheNewerVersion() throws Exception {
        // The server is started before the click, so that the check reaches it.
        StandinServer.start();
        mActivity.findViewById(R.id.setting_updating).performClick();
        awaitUpdateAnswer();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Faster saving"));
        // true means that every request thread has ended.
        assertTrue(DataStartupTest.awaitWorkers());
    }

    @Test
    public void updateCheckSaysLatestWhenTheServerHasNoNewerVersion() throws Exception {
        StandinServer.start();
        // Raising the installed version code to 100 means the server's offer is not newer, so the
        // check answers with the up-to-date toast instead of a dialog.
        shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName()).versionCode = 100;
        mActivity.findViewById(R.id.setting_updating).performClick();
        awaitUpdateAnswer();
        assertEquals(mActivity.getString(R.string.update_newest), ShadowToast.getTextOfLatestToast());
        assertTrue(DataStartupTest.awaitWorkers());
    }
}
