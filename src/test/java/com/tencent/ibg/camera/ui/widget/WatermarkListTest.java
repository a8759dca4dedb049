/*
 * Robolectric tests that drive the camera screen started by CameraScreenFixture. The first test
 * opens the watermark list from its button, taps its second entry, reopens the list and turns the
 * screen to 90 degrees. The second test builds one label through the list's own adapter, hosts it
 * at wrap-content size, and checks how its measured size follows longer text and a turn. Every
 * step that posts work is followed by settle(), and closeScreens tears the screens down after each
 * test.
 */
package com.tencent.ibg.camera.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.camera.CameraActivity;
import com.android.camera.CameraScreenFixture;
import com.tencent.ibg.camera.R;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.zebra.util.data.local.LocalPreData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The watermark list: it slides in from its button, a tap selects a kind, and it turns with the device. */
@RunWith(RobolectricTestRunner.class)
public class WatermarkListTest {

    @After
    public void closeScreens() {
        CameraScreenFixture.closeScreens();
    }

    /**
     * Ten steps of 200 ms advance the main looper's clock by 2 seconds in all, so slide-in
     * animations and delayed posts due in that span run before the fixture's own idle finishes the
     * rest.
     */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        CameraScreenFixture.idle();
    }

    /**
     * The centre of the child in the parent's coordinates, since getLeft and getTop are relative
     * to the parent; a child at left 40 and 100 wide gives x = 90. Both events go to the parent,
     * so the list's own touch handling picks the child, and the up comes 50 ms after the down as a
     * short press.
     */
    private static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void listSlidesInSelectsAndTurns() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();

        // The list starts hidden and is shown only by the selection button.
        WaterMarkListView list = (WaterMarkListView) activity.findViewById(R.id.watermark_rotatableListView);
        assertEquals(View.GONE, list.getVisibility());
        activity.findViewById(R.id.wm_sel_btn).performClick();
        settle();
        assertEquals(View.VISIBLE, list.getVisibility());
        // At least two entries are needed so that index 1 exists for the layout comparison and the
        // tap.
        assertTrue(list.getChildCount() >= 2);
        // upright, the kinds stand one above the other
        assertTrue(list.getChildAt(1).getTop() >= list.getChildAt(0).getBottom());

        tap(list, list.getChildAt(1));
        settle();
        // Selecting entry 1 must make the tid of type index 1 the current watermark.
        assertEquals(LocalPreData.getTidByTypeIndex(1), WatermarkDataManager.getInstance().getCurrentWatermarkTid());

        // turned on its side, the open list lays the kinds out side by side
        activity.findViewById(R.id.wm_sel_btn).performClick();
        // The button is clicked again so the list is open when the orientation changes, which the
        // visibility check below relies on.
        settle();
        activity.applyOrientation(90);
        settle();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Either order passes, since on its side the entries may run left to right or right to
        // left.
        assertTrue(list.getChildAt(1).getLeft() >= list.getChildAt(0).getRight()
                || list.getChildAt(0).getLeft() >= list.getChildAt(1).getRight());
    }

    @Test
    public void labelFollowsLongerTextAndTurn() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();
        WaterMarkListView list = (WaterMarkListView) activity.findViewById(R.id.watermark_rotatableListView);
        // a kind's label, made by the list's own adapter, laid out at its natural size
        FrameLayout host = new FrameLayout(activity);
        // The host is added to the activity's content so the label is measured and laid out at its
        // natural size.
        activity.addContentView(host, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        WaterMarkItemView label = (WaterMarkItemView) list.adapter.getView(0, null, host);
        host.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        settle();
        // The baseline width, from the layout done by settle().
        int width = label.getWidth();

        // a longer name widens it at the next layout
        label.setText(list.adapter.getItem(0) + " and more");
        settle();
        assertTrue(label.getWidth() > width);

        // turned on its side, its width and height swap
        width = label.getWidth();
        int height = label.getHeight();
        label.setOrientation(90, false);
        settle();
        assertEquals(height, label.getWidth());
        assertEquals(width, label.getHeight());
    }
}
