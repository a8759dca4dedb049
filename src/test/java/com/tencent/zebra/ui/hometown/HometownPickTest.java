/*
 * Drives HometownActivity with a watermark sid in the "sid" extra and checks its city lists and
 * what a pick stores. DataManager gets the application context before each test, and picks land
 * there: with "wm_hometown" as the hometown city, from which a distance is derived, and with
 * "longDistance" as the lover city. The tests use the two-group expandable list, the letter side
 * bar and the search box. tearDown destroys the screen only if a test left it unfinished.
 */
package com.tencent.zebra.ui.hometown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.zebra.logic.mgr.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The hometown screen as the camera screen opens it (message 10024, the watermark's sid in "sid"). */
@RunWith(RobolectricTestRunner.class)
public class HometownPickTest {

    private ActivityController<HometownActivity> controller;

    @Before
    public void setUp() {
        // DataManager gets the application before each screen opens, since the tests read the
        // picks back from it.
        DataManager.getInstance().initWithContext(RuntimeEnvironment.getApplication(), null);
    }

    @After
    public void tearDown() {
        // A test that picked or cancelled has already finished its activity; only an unfinished
        // one is run down to destroy.
        if (controller != null && !controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
    }

    private HometownActivity open(String sid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HometownActivity.class);
        intent.putExtra("sid", sid);
        controller = Robolectric.buildActivity(HometownActivity.class, intent).setup();
        return controller.get();
    }

    private String name(Object city) {
        // The adapters hand out HometownOneCity items, whose name is read under the key "name".
        return ((HometownOneCity) city).get("name");
    }

    @Test
    public void mainCitiesFirst_chosenCityAndDistanceSaved() {
        HometownActivity activity = open("wm_hometown");
        ExpandableListView groups = (ExpandableListView) activity.findViewById(R.id.hometown_expandable_list);
        HometownExpandableListAdapter adapter = (HometownExpandableListAdapter) groups.getExpandableListAdapter();
        // There are two groups, both expanded, and the first holds four main cities, from Beijing
        // to Shenzhen.
        assertEquals(2, adapter.getGroupCount());
        assertTrue(groups.isGroupExpanded(0) && groups.isGroupExpanded(1));
        assertEquals(4, adapter.getChildrenCount(0));
        assertEquals("北京", name(adapter.getChild(0, 0)));
        assertEquals("深圳", name(adapter.getChild(0, 3)));

        long packed = ExpandableListView.getPackedPositionForChild(0, 0);
        // A child click needs the child's flat list position. The packed position of group 0,
        // child 0 is mapped through the list, where group headers also take rows.
        int flat = groups.getFlatListPosition(packed);
        groups.performItemClick(null, flat, adapter.getChildId(0, 0));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("北京", DataManager.getInstance().getHometownCity());
        // Beijing to Shanghai, about 1067 km
        int km = Integer.parseInt(DataManager.getInstance().getHometownDistance(31.2304, 121.4737));
        // The distance string is read as whole kilometres from Beijing to the given coordinates.
        // The 1000–1100 range leaves room around the expected figure.
        assertTrue(String.valueOf(km), km > 1000 && km < 1100);
    }

    @Test
    public void sideBarLetter_jumpsToItsCities() {
        HometownActivity activity = open("wm_hometown");
        ExpandableListView groups = (ExpandableListView) activity.findViewById(R.id.hometown_expandable_list);
        SideBar bar = (SideBar) activity.findViewById(R.id.hometown_sideBar);
        assertTrue(bar.getMeasuredHeight() > 0);
        // titles: #, main, A..Z; "G" is the 9th
        float slot = bar.getMeasuredHeight() / 28;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, slot * 8 + slot / 2, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // the list scrolls down to the first city under G, Guangzhou (after Beijing and three C cities)
        HometownExpandableListAdapter adapter = (HometownExpandableListAdapter) groups.getExpandableListAdapter();
        assertEquals("广州", name(adapter.getChild(1, 4)));
        int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 4));
        // The list must have scrolled away from the top and must show Guangzhou's row.
        assertTrue(groups.getFirstVisiblePosition() > 0);
        assertTrue(flat >= groups.getFirstVisiblePosition() && flat <= groups.getLastVisiblePosition());
        // The up event ends the touch that the down event began.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, slot * 8, 0));
    }

    @Test
    public void search_listsMatchingCities_andPicksTheLoverCity() {
        HometownActivity activity = open("longDistance");
        EditText search = (EditText) activity.findViewById(R.id.hometown_search_edit_text);
        // Touching the search box hides the title bar before any text is typed.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.hometown_title_bar).getVisibility());
        search.setText("州");
        // Idling lets the filtered cities reach the results list before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView found = (ListView) activity.findViewById(R.id.hometown_list);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertTrue(found.getAdapter().getCount() >= 2);
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            assertTrue(name(found.getAdapter().getItem(i)).contains("州"));
        }
        String picked = name(found.getAdapter().getItem(0));
        // The click on row 0 picks that city; with sid "longDistance", it is stored as the lover
        // city instead of the hometown.
        found.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(DataManager.getInstance().getLoverCity().equals(picked));
    }

    @Test
    public void back_cancels() {
        HometownActivity activity = open("wm_hometown");
        ((ActionBar) activity.findViewById(R.id.hometown_title_bar)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
