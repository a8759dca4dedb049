/*
 * Base for layers drawn over the preview. A renderer is attached with setOverlay, given bounds by
 * layout, and drawn through draw, which calls the subclass's onDraw only while visible. setVisible
 * and update ask the attached overlay to redraw; before setOverlay they change only the flag.
 */
package com.android.camera.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.tencent.gallery.anim.Animation;

/**
 * Something drawn on the RenderOverlay above the preview, in the rectangle given by layout.
 */
public abstract class OverlayRenderer {

    protected RenderOverlay mOverlay;

    protected int mLeft, mTop, mRight, mBottom;

    /**
     * Starts false, so nothing is drawn until setVisible(true).
     */
    protected boolean mVisible;

    public void setVisible(boolean vis) {
        mVisible = vis;
        update();
    }

    public boolean isVisible() {
        return mVisible;
    }

    public boolean onTouchEvent(MotionEvent evt) {
        return false;
    }

    public abstract void onDraw(Canvas canvas);

    public void draw(Canvas canvas) {
        if (mVisible) {
            onDraw(canvas);
        }
    }

    public void setOverlay(RenderOverlay overlay) {
        mOverlay = overlay;
    }

    public void layout(int left, int top, int right, int bottom) {
        mLeft = left;
        mRight = right;
        mTop = top;
        mBottom = bottom;
    }

    public int getWidth() {
        // Example: layout(10, 20, 110, 220) gives a width of 100 and a height of 200.
        return mRight - mLeft;
    }

    public int getHeight() {
        return mBottom - mTop;
    }

    /**
     * The animation that is running now, or null. The overlay advances it on every frame.
     */
    public Animation getAnimation() {
        return null;
    }

    protected void update() {
        if (mOverlay != null) {
            mOverlay.update();
        }
    }
}
