/*
 * Posts a runnable for the next frame, choosing by API level between the frame-synced call and a
 * plain delayed post.
 */
package com.tencent.zebra.foundation.widget.pullrefresh.internal;

import android.os.Build;
import android.view.View;

public class ViewCompat {

    /**
     * Runs the action on the next animation frame (on the next message before Jelly Bean).
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.postOnAnimation(runnable);
        } else {
            // 1000 / 60 is 16 ms in integer math, about one frame at 60 fps.
            view.postDelayed(runnable, 1000 / 60);
        }
    }
}
