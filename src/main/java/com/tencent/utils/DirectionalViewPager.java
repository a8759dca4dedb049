/*
 * Adds a vertical mode to a horizontally paging superclass by mapping between the axes: touch
 * events reach the superclass as copies with X and Y swapped and rescaled, and each page is
 * shifted on the canvas from its horizontal slot to a vertical one when drawn.
 */
package com.tencent.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ZebraViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pager that pages sideways (HORIZONTAL) or up and down (VERTICAL). Vertically, a drag up moves
 * to the next page as a drag to the left does sideways, and the pages are drawn one below the
 * other.
 */
public class DirectionalViewPager extends ZebraViewPager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int mOrientation = HORIZONTAL;

    public DirectionalViewPager(Context context) {
        super(context);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            // Redraws so that the pages appear on the new axis at once.
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOrientation == VERTICAL) {
            // The superclass gets a swapped copy, which is recycled straight after because obtain
            // takes it from the event pool; ev itself is left untouched.
            MotionEvent swapped = swapXY(ev);
            boolean intercepted = super.onInterceptTouchEvent(swapped);
            swapped.recycle();
            return intercepted;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mOrientation == VERTICAL) {
            MotionEvent swapped = swapXY(ev);
            boolean handled = super.onTouchEvent(swapped);
            swapped.recycle();
            return handled;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Turns a vertical move into the horizontal one the pager pages by, scaled to the pager's
     * width.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        MotionEvent swapped = MotionEvent.obtain(ev);
        float width = getWidth();
        float height = getHeight();
        // Before layout the size is zero; the copy then keeps the original coordinates instead of
        // dividing by zero.
        if (width > 0 && height > 0) {
            // The vertical position becomes the same share of the width: in a 400x800 pager a
            // touch at (100, 600) is seen at (300, 200).
            swapped.setLocation(ev.getY() * width / height, ev.getX() * height / width);
        }
        return swapped;
    }

    /**
     * A page that lies dx to the right of the visible one is drawn the same share of the height
     * below it.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (mOrientation == VERTICAL && getWidth() > 0) {
            float dx = child.getLeft() - getScrollX();
            canvas.save();
            // In a 400x800 pager a page with left 400 and scrollX 0 has dx 400 and moves 400 left
            // and 800 down, right below the visible one; save and restore keep the shift off the
            // next child.
            canvas.translate(-dx, dx * getHeight() / getWidth());
            boolean more = super.drawChild(canvas, child, drawingTime);
            canvas.restore();
            return more;
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
