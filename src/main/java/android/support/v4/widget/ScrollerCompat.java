/*
 * Wraps one OverScroller made per instance, and each method passes its arguments straight through
 * and returns the platform result. create is the public entry point, since the constructor is
 * package-private. A caller starts a scroll or a fling, then calls computeScrollOffset each frame
 * and reads getCurrX and getCurrY until isFinished is true.
 */
package android.support.v4.widget;

import android.content.Context;
import android.widget.OverScroller;

/**
 * The support library's scroller facade (served only in an AAR, which the build can't put on the
 * class path): the members the watermark lists use, handed on to the platform's OverScroller.
 */
public class ScrollerCompat {

    private final OverScroller mScroller;

    ScrollerCompat(Context context) {
        mScroller = new OverScroller(context);
    }

    public static ScrollerCompat create(Context context) {
        return new ScrollerCompat(context);
    }

    public boolean isFinished() {
        return mScroller.isFinished();
    }

    public int getCurrX() {
        return mScroller.getCurrX();
    }

    public int getCurrY() {
        return mScroller.getCurrY();
    }

    /**
     * Returns false once the animation has ended; true means getCurrX and getCurrY now hold the
     * position for this frame.
     */
    public boolean computeScrollOffset() {
        return mScroller.computeScrollOffset();
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mScroller.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * overX and overY let the fling pass the min and max bounds by that many pixels before it
     * springs back.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY,
            int minX, int maxX, int minY, int maxY, int overX, int overY) {
        mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
    }

    public void abortAnimation() {
        mScroller.abortAnimation();
    }
}
