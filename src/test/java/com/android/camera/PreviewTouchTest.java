/*
 * Drives the camera screen with hand-built touch events and reads the outcome back from the
 * shadowed camera. A one-finger tap must give exactly one focus and set both focus and metering
 * areas. A two-finger spread must raise the zoom above zero. The event helper builds multi-pointer
 * MotionEvents, pinchOn scripts the whole gesture, and parameters reads the camera parameters
 * through the photo module's proxy. HostCamera.focuses is a static counter shared by all tests, so
 * it is reset before the tap and again in tearDown.
 */
package com.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinServer;

/**
 * Touches on the preview: a tap focuses and meters where it lands; two fingers spreading apart
 * zoom the camera in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class PreviewTouchTest {

    @After
    public void tearDown() {
        StandinServer.stop();
        // The counter is static and outlives each test, so it goes back to zero after every test
        // as well.
        HostCamera.focuses = 0;
    }

    /**
     * The cast to PhotoModule holds only while the photo module is the active one. Each call reads
     * the parameters afresh, so it sees whatever the code under test has set by then.
     */
    private static Camera.Parameters parameters(CameraActivity activity) {
        return ((PhotoModule) activity.cameraModule).cameraProxy.getCamera().getParameters();
    }

    /**
     * Takes one row {x, y} per finger. Pointer ids follow the row order, so row 1 is always
     * pointer id 1, which the index bits of the POINTER_DOWN and POINTER_UP actions in pinchOn
     * rely on. down stays fixed for a whole gesture while time advances.
     */
    private static MotionEvent event(long down, long time, int action, float[][] fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[i][0];
            coords[i].y = fingers[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the coordinates come meta state 0, button state 0, x and y precision 1, then
        // device id, edge flags, source and flags, all 0.
        return MotionEvent.obtain(down, time, action, fingers.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void tapFocusesWhereItLands() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();
        int x = activity.getResources().getDisplayMetrics().widthPixels / 4;
        int y = activity.getResources().getDisplayMetrics().heightPixels / 3;
        // Startup may already have focused, so the count restarts here and the assertion counts
        // only the tap.
        HostCamera.focuses = 0;

        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, new float[][] {{x, y}}));
        // Lifting at the same spot 50 ms after the down, with no move in between, keeps the
        // gesture a tap.
        activity.dispatchTouchEvent(event(down, down + 50, MotionEvent.ACTION_UP, new float[][] {{x, y}}));
        CameraScreenFixture.idle();

        assertEquals(1, HostCamera.focuses);
        assertNotNull(parameters(activity).getFocusAreas());
        assertNotNull(parameters(activity).getMeteringAreas());
    }

    @Test
    public void pinchZoomsIn() throws Exception {
        CameraActivity activity = CameraScreenFixture.start().get();
        // Zoom starts at zero, so any positive value afterwards comes from the pinch.
        assertEquals(0, parameters(activity).getZoom());
        pinchOn(activity);
        assertTrue(parameters(activity).getZoom() > 0);
    }

    private static void pinchOn(CameraActivity activity) {
        // The fingers start 40 px apart around a point a third of the way down. Each of the ten
        // moves pushes each finger 30 px further out, so the gap grows from 40 px to 640 px; at
        // step 10 they sit at cx-320 and cx+320, where both then lift.
        float cx = activity.getResources().getDisplayMetrics().widthPixels / 2f;
        float cy = activity.getResources().getDisplayMetrics().heightPixels / 3f;

        long down = SystemClock.uptimeMillis();
        long t = down;
        activity.dispatchTouchEvent(event(down, t, MotionEvent.ACTION_DOWN, new float[][] {{cx - 20, cy}}));
        // Index 1 in the action's pointer-index bits names the second row as the finger going
        // down.
        activity.dispatchTouchEvent(event(down, t += 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[][] {{cx - 20, cy}, {cx + 20, cy}}));
        for (int step = 1; step <= 10; step++) {
            activity.dispatchTouchEvent(event(down, t += 20, MotionEvent.ACTION_MOVE,
                    new float[][] {{cx - 20 - step * 30, cy}, {cx + 20 + step * 30, cy}}));
        }
        // The second finger (index 1) lifts first, so the final ACTION_UP carries only the
        // remaining finger.
        activity.dispatchTouchEvent(event(down, t += 10, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[][] {{cx - 320, cy}, {cx + 320, cy}}));
        activity.dispatchTouchEvent(event(down, t += 10, MotionEvent.ACTION_UP, new float[][] {{cx - 320, cy}}));
        CameraScreenFixture.idle();
    }
}
