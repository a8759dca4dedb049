/*
 * Starts the push service the way the app's launch does and drives it through its alarms, checking
 * the notifications it posts and what tapping them opens. setUp forces the app into the
 * background, takes the service intent the launch queued and creates the service with it.
 * fireAlarm later replays a scheduled alarm's intent into that same service. Work done off the
 * main thread is polled for with the main looper idled, and tearDown waits for the report begun by
 * the first start. Two tests open the camera screen, which closeScreens closes after each test.
 */
package com.tencent.zebra.logic.servermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBarDialog;
import com.tencent.watermark.NodeElement;
import com.tencent.watermark.TextElement;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.memory.CacheManager;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.report.DataReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.server.StandinServer;

/** The push service: its alarms, the hourly poll for pushes, and the anniversary reminder. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void closeScreens() {
        CameraScreenFixture.closeScreens();
    }

    private Application mApp;
    private PushService mService;
    private NotificationManager mNotifications;
    private AlarmManager mAlarms;

    @Before
    public void setUp() throws Exception {
        StandinServer.start();
        mApp = RuntimeEnvironment.getApplication();
        // the app is in the background, where the service works
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        mAlarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // the app's start starts the service
        Intent started = shadowOf(mApp).getNextStartedService();
        // Fails at once if the launch queued anything other than PushService.
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        mService = Robolectric.buildService(PushService.class, started).create().get();
        // The launch start uses start id 1; alarms replayed by fireAlarm use 2.
        mService.onStartCommand(started, 0, 1);
    }

    @After
    public void tearDown() throws Exception {
        // the first start's report task may have a batch in flight: let its answer be handled
        for (int i = 0; i < 500 && !DataReport.getInstance().canStartReport(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Fires the pending alarm of the action, as the system does when its time comes. */
    private void fireAlarm(String action) {
        // Only the first alarm whose saved intent carries the action is replayed, and its intent
        // goes straight to onStartCommand rather than through the alarm manager.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(mAlarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction())) {
                mService.onStartCommand(intent, 0, 2);
                return;
            }
        }
        // A missing alarm fails the test instead of passing silently.
        throw new AssertionError("no alarm for " + action);
    }

    private Notification awaitNotification(int id) throws InterruptedException {
        // Polls up to about five seconds with the main looper idled; returns null if no
        // notification with that id was posted, leaving the assertion to the caller.
        for (int i = 0; i < 500 && shadowOf(mNotifications).getNotification(id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return shadowOf(mNotifications).getNotification(id);
    }

    @Test
    public void hourlyPollNotifiesTheNewWatermark() throws Exception {
        // the first start polls at once; its answer is shown and the next poll armed for an hour later
        Notification first = awaitNotification(1);
        assertNotNull(first);
        mNotifications.cancelAll();
        // The next alarm is armed off the main thread, so the test waits up to five seconds for it
        // to appear.
        for (int i = 0; i < 500 && shadowOf(mAlarms).peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(10);
        }
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(mAlarms).peekNextScheduledAlarm();
        long inAnHour = System.currentTimeMillis() + 60 * 60 * 1000L;
        // An hour is 3,600,000 ms; the trigger must fall within 60,000 ms of now plus an hour.
        assertTrue(Math.abs(next.triggerAtTime - inAnHour) < 60 * 1000L);

        // the server has nothing newer than the version now held: no notification
        fireAlarm("com.tencent.zebra.getPush");
        // There is no notification to wait for, so a fixed pause and an idle give the poll time to
        // answer before absence is asserted; cancelAll above removed the first one.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mNotifications).getNotification(1));

        // The first Notification object is still held, so its tap intent can be checked after
        // cancelAll.
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(CameraActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("memorialDay", tap.getStringExtra("wmId"));
        assertEquals(1, tap.getIntExtra("notification_request", 0));
        assertEquals(1, tap.getIntExtra("mode", -1));
        assertEquals("A new anniversary watermark is out", first.tickerText.toString());
    }

    /** The anniversary the user chose before: a wedding today. */
    private SharedPreferences.Editor weddingToday() {
        // Builds today's date without zero padding, for example 2026-2-4. The editor is returned
        // uncommitted so callers can add more values before commit.
        Calendar today = Calendar.getInstance();
        return mApp.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE).edit()
                .putString("last_chosen_anni_name", "Wedding")
                .putString("last_chosen_anni_date", today.get(Calendar.YEAR) + "-"
                        + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void tappingThePushOpensThePushedWatermarkWithItsLiveValue() throws Exception {
        weddingToday().commit();
        Intent tap = shadowOf(awaitNotification(1).contentIntent).getSavedIntent();
        // a camera screen of an earlier test may have left the watermark list bound to its observer
        WatermarkDataManager.getInstance().destroy();
        // the app's start fetched the pushed watermark from the catalogue
        ActivityController<CameraActivity> camera = CameraScreenFixture.start();
        // Waits up to five seconds for the memorialDay watermark to become available.
        for (int i = 0; i < 500 && !DataManager.getInstance().getItemLegalStatusBySid("memorialDay"); i++) {
            Thread.sleep(10);
        }

        // the push names the anniversary element: the tap opens the watermark at its editor
        camera.newIntent(tap);
        ActionBarDialog editor = null;
        // Idles up to 40 rounds and keeps the last ActionBarDialog that is showing, since dialogs
        // shown earlier may still be in the list.
        for (int i = 0; i < 40 && editor == null; i++) {
            CameraScreenFixture.idle();
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                editor = shown instanceof ActionBarDialog && shown.isShowing() ? (ActionBarDialog) shown : editor;
            }
        }
        assertNotNull(editor);
        // Clicks the third child of the editor's action bar; the loop below then expects the
        // watermark's event text to contain the wedding name.
        editor.getActionBarView().getChildAt(2).performClick();
        String event = null;
        // shownText returns null until the watermark is cached with its text element, which the
        // null check tolerates.
        for (int i = 0; i < 40 && (event == null || !event.contains("Wedding")); i++) {
            CameraScreenFixture.idle();
            event = shownText("memorialDay", "memorialDayEvent");
        }
        assertEquals("memorialDay", WatermarkDataManager.getInstance().getCurrentWatermarkSid());
        assertTrue(event, event.contains("Wedding"));
    }

    /** The text an element of the watermark shows, as laid out on the camera screen. */
    private static String shownText(String sid, String keyname) {
        // Searches only the root element's direct children for the text element; a missing cache
        // entry, a missing root or no match gives null.
        WaterMarkDomData shown = CacheManager.getInstance().getWatermarkDomDataFromCache(sid);
        if (shown != null && shown.rootElement != null) {
            for (NodeElement e : shown.rootElement.getChildList()) {
                if (e instanceof TextElement && keyname.equals(((TextElement) e).keyname)) {
                    return ((TextElement) e).mTextValue;
                }
            }
        }
        return null;
    }

    @Test
    public void anniversaryIsRemindedOnItsDay() throws Exception {
        weddingToday().putBoolean("check_anniversary", true).commit();
        // the first start checks the anniversaries eight seconds later
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(8));
        Notification reminder = shadowOf(mNotifications).getNotification(2);
        assertNotNull(reminder);
        assertTrue(shadowOf(reminder).getContentText().toString().contains("Wedding"));
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        // Request code 2 tells this reminder's tap apart from the push tap, which carries 1.
        assertEquals(2, tap.getIntExtra("notification_request", 0));

        // tapping it opens the camera on the time watermarks, where the anniversary one belongs
        mApp.getSharedPreferences("setting_infos", Context.MODE_PRIVATE).edit().putBoolean("first_run", false).commit();
        CameraScreenFixture.start(tap);
        assertEquals("time", WatermarkDataManager.getInstance().getCurrentWatermarkTid());
    }
}
