/*
 * A bottom bar layout that animates its content scroll with a Scroller and tells whether a touch
 * lies above it.
 */
package com.tencent.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * The camera's bottom bar. Touches above it belong to the preview.
 */
public class BottomBarWrap extends RelativeLayout {
    private final int[] mLocation = new int[2];
    private final Scroller mScroller;

    public BottomBarWrap(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    /**
     * Scrolls the bar's content by (dx, dy) from (startX, startY) over the given milliseconds.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mScroller.startScroll(startX, startY, dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScroll is called during drawing. Each frame scrolls to the Scroller's current
        // offset and asks for another frame until the scroll ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Whether a touch at the given window position falls in the preview area above the bar.
     */
    public boolean isMotionInArea(float x, float y) {
        getLocationInWindow(mLocation);
        // Only y is compared with the bar's top in window coordinates. For example, with the top
        // at 1600, a touch at y 1500 is in the area whatever its x.
        return y < mLocation[1];
    }
}
