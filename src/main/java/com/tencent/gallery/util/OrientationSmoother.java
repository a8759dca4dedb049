/*
 * Snaps raw sensor degrees to 0, 90, 180 or 270, with hysteresis so the result holds steady near
 * the 45-degree borders.
 */
package com.tencent.gallery.util;

import android.view.OrientationEventListener;

public class OrientationSmoother {
    // A new orientation is taken only when the device has turned this many degrees past the
    // middle between two right angles, so that it does not flicker at 45 degrees.
    private static final int ORIENTATION_HYSTERESIS = 5;

    public static float clamp(float x, float min, float max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    /**
     * Rounds the sensor orientation to a right angle, keeping the previous one while the device
     * is near the border between two.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            // Distance is measured around the circle: from 0, a reading of 350 is 10 degrees away.
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            // Rounds to the nearest right angle and maps 360 to 0. From history 0, a reading of 52
            // is 52 away (at least 50) and gives 90, while 48 keeps 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }
}
