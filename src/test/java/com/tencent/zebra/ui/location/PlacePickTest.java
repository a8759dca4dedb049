/*
 * Drives the place screen under Robolectric against a StandinServer that answers place queries and
 * records uploads. Most tests first build a GPS fix through the shadow LocationManager and the
 * app's own location service (giveFix, moveFix), wait until DataManager holds the nearby places,
 * and only then open LocationActivity. Helpers turn row numbers into adapter positions by adding
 * the header count, and they poll the main looper under a 5-second bound because server answers
 * arrive on other threads. tearDown closes the activity and clears the shared fix, places and
 * location service, so the tests do not depend on their order.
 */
package com.tencent.zebra.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.data.database.LocNameAndType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.server.StandinServer;

/** The place screen as the camera screen opens it (message 10011): list, search, own place, tips. */
@RunWith(RobolectricTestRunner.class)
public class PlacePickTest {

    /**
     * Set in setUp; the server-down test replaces it after a restart, and uploads are read from
     * it.
     */
    private StandinServer server;
    /**
     * Set only by open(), so it stays null in tests that never open the screen; tearDown checks
     * for that.
     */
    private ActivityController<LocationActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Started first, so the location service and the screen find a server for every request
        // made during the test.
        server = StandinServer.start();
        Context app = RuntimeEnvironment.getApplication();
        DataManager.getInstance().initWithContext(app, null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the rest of the lifecycle in order, so the screen's pause and destroy work
            // happens before the shared data is cleared below.
            controller.pause().stop().destroy();
        }
        // no fix, places or location service left for the next test
        com.tencent.zebra.util.LocationFixTest.stopCameraData();
    }

    /** A GPS fix near the Palace Museum, through the location service the app starts. */
    private void giveFix(double lat, double lon) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the location service starts, so the service starts
        // with the provider already on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DataManager.getInstance().initAndStartLocService();
        moveFix(lat, lon);
        // the first fix also fetches the places around it; wait for that answer
        long end = System.currentTimeMillis() + 5000;
        // Ends at the first non-empty place list or after 5 s; nothing is asserted here, so a
        // missing answer shows up later as too few rows.
        while (DataManager.getInstance().getLocationInfo().getLocList().isEmpty()
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    private void moveFix(double lat, double lon) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Repeats until SosoMapLocation reports this latitude or 5 s of real time pass; the loop
        // and the assert compare the double exactly.
        long end = System.currentTimeMillis() + 5000;
        do {
            // the listener takes a fix at most every few seconds
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
            shadowOf(lm).simulateLocation(fix);
            Thread.sleep(20);
        } while (SosoMapLocation.getInstance().getLatitude() != lat && System.currentTimeMillis() < end);
        assertEquals(lat, SosoMapLocation.getInstance().getLatitude(), 0.0);
    }

    private LocationActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class);
        // setup() runs create through resume, so the list and header exist when this returns; the
        // controller is kept for tearDown.
        controller = Robolectric.buildActivity(LocationActivity.class, intent).setup();
        return controller.get();
    }

    private ListView list(Activity activity) {
        // loc_list is the pull-to-refresh wrapper; the rows and header views live in its inner
        // ListView.
        return ((com.tencent.zebra.foundation.widget.pullrefresh.PullToRefreshListView)
                activity.findViewById(R.id.loc_list)).getRefreshableView();
    }

    /** Rows between the header and the footer, waiting (bounded) for the server's answer. */
    private int awaitRows(Activity activity, int atLeast) throws Exception {
        ListView list = list(activity);
        long end = System.currentTimeMillis() + 5000;
        int rows = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // For example, an adapter count of 5 with 1 header and 1 footer gives 3 rows; after a
            // timeout the last count is returned for callers to assert on.
            rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
            if (rows >= atLeast) {
                break;
            }
            Thread.sleep(20);
        }
        return rows;
    }

    private String rowName(Activity activity, int row) {
        ListView list = list(activity);
        // Row 0 is the first item after the headers; each item is a LocNameAndType.
        return ((LocNameAndType) list.getAdapter().getItem(row + list.getHeaderViewsCount())).name;
    }

    private void clickRow(Activity activity, int row) {
        ListView list = list(activity);
        int position = row + list.getHeaderViewsCount();
        // A null view and the position as id are enough for the click listener; the idle then runs
        // work it posted, such as finishing.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nearbyPlaceChosen_isShownAndReported() throws Exception {
        giveFix(39.9100, 116.3975);
        LocationActivity activity = open();
        assertTrue(awaitRows(activity, 3) >= 3);
        // The name is read before the click, because the click finishes the screen.
        String chosen = rowName(activity, 2);

        clickRow(activity, 2);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The pick is stored in DataManager, where the camera screen reads it back.
        assertEquals(chosen, DataManager.getInstance().getLastChosenLocInfo().name);
        long end = System.currentTimeMillis() + 5000;
        List<StandinServer.Upload> traces = server.uploads("/LBS/AddPoiTrace");
        // The trace upload arrives on another thread, so it is polled; exactly one is expected for
        // one pick.
        while (traces.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            traces = server.uploads("/LBS/AddPoiTrace");
        }
        assertEquals(1, traces.size());
    }

    private EditText search(Activity activity) {
        return (EditText) activity.findViewById(R.id.search_loc);
    }

    private TextView tip(Activity activity) {
        return (TextView) activity.findViewById(R.id.loc_list_header_tips);
    }

    @Test
    public void keywordSearch_filtersAndAsksTheServer() throws Exception {
        giveFix(39.9100, 116.3975);
        LocationActivity activity = open();
        awaitRows(activity, 3);
        EditText search = search(activity);
        // A touch on the search box puts the screen in search mode, which hides the title bar.
        search.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());

        search.setText("palace");
        shadowOf(Looper.getMainLooper()).idle();
        // the typed text first, then the names holding it
        assertEquals(2, awaitRows(activity, 2));
        assertEquals("palace", rowName(activity, 0));
        assertEquals("The Palace Museum", rowName(activity, 1));

        // The search action asks the server; the matching name must still follow the typed text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitRows(activity, 2);
        assertEquals("The Palace Museum", rowName(activity, 1));

        activity.findViewById(R.id.btn_loc_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        // After cancel the search rows are gone, and the matching name is the last row of the
        // restored list.
        assertEquals("The Palace Museum", rowName(activity, awaitRows(activity, 1) - 1));
    }

    @Test
    public void ownTypedPlace_isChosen() throws Exception {
        giveFix(39.9100, 116.3975);
        LocationActivity activity = open();
        awaitRows(activity, 1);
        EditText search = search(activity);
        search.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Text that matches no nearby name still gives row 0, the typed text itself.
        search.setText("My Garden");
        awaitRows(activity, 1);

        clickRow(activity, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        LocNameAndType chosen = DataManager.getInstance().getLastChosenLocInfo();
        assertEquals("My Garden", chosen.name);
        // The type string is compared exactly as the app writes it for a place of one's own.
        assertEquals("creat by me", chosen.type);
    }

    @Test
    public void pullDown_refreshesForTheCurrentFix() throws Exception {
        giveFix(39.9100, 116.3975);
        LocationActivity activity = open();
        awaitRows(activity, 3);
        // The fix moves after the first list has loaded; the new place only shows up if the pull
        // asks again with the current fix.
        moveFix(31.2390, 121.4910);

        // drag down from the first place row (the header above it holds the search box)
        View pull = activity.findViewById(R.id.loc_list);
        ListView list = list(activity);
        // getChildAt counts visible children, so with the list at its top the index equal to the
        // header count is the first place row; 5 px puts the touch inside it.
        float y = list.getTop() + list.getChildAt(list.getHeaderViewsCount()).getTop() + 5;
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, y, 0));
        // A 600 px drag over 150 ms, then a release, pulls far enough to start a refresh.
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 50, y + 200, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 50, y + 600, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 150, android.view.MotionEvent.ACTION_UP, 50, y + 600, 0));

        long end = System.currentTimeMillis() + 5000;
        boolean shanghai = false;
        // Every row is scanned again on each pass, because the refreshed list can arrive in parts
        // or late.
        while (!shanghai && System.currentTimeMillis() < end) {
            int rows = awaitRows(activity, 1);
            for (int i = 0; i < rows; i++) {
                shanghai |= "The Bund".equals(rowName(activity, i));
            }
            Thread.sleep(20);
        }
        assertTrue(shanghai);
    }

    @Test
    public void back_cancels() throws Exception {
        // No fix is given: back must work before any place is known.
        LocationActivity activity = open();
        ActionBar bar = (ActionBar) activity.findViewById(R.id.title_bar);
        // Child 0 of the action bar is its back button.
        bar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void noNetwork_showsTheFailureTip() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow shows offline; the failure tip offers no retry,
        // so it is not clickable.
        shadowOf(cm).setActiveNetworkInfo(null);
        LocationActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tip(activity).getVisibility());
        assertEquals(activity.getString(R.string.loc_list_get_loc_failed), tip(activity).getText().toString());
        assertTrue(!tip(activity).isClickable());
    }

    @Test
    public void serverDown_showsTheTimeoutTip_thatRetries() throws Exception {
        giveFix(39.9100, 116.3975);
        // Kept so the property can be set again before the server is restarted.
        String address = System.getProperty(StandinServer.SERVER_PROPERTY);
        // Stopped after the fix is in place, so only the screen's own request meets a server that
        // is down.
        StandinServer.stop();
        try {
            LocationActivity activity = open();
            long end = System.currentTimeMillis() + 5000;
            while (tip(activity).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(activity.getString(R.string.loc_list_get_loc_timeout), tip(activity).getText().toString());
            // The timeout tip, unlike the offline one, is clickable and retries.
            assertTrue(tip(activity).isClickable());

            System.setProperty(StandinServer.SERVER_PROPERTY, address);
            server = StandinServer.start();
            // The retry reaches the restarted server; the tip hides once places come back.
            tip(activity).performClick();
            end = System.currentTimeMillis() + 5000;
            while (tip(activity).getVisibility() != View.GONE && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(View.GONE, tip(activity).getVisibility());
            assertTrue(awaitRows(activity, 3) >= 3);
        } finally {
            // Restores the property and a running server for later tests, even when an assertion
            // above failed.
            System.setProperty(StandinServer.SERVER_PROPERTY, address);
            StandinServer.start();
        }
    }
}
