/*
 * Draws overlay renderers on top of the camera preview through one full-size child view. Renderers
 * register once with addRenderer, which gives them this overlay and a first layout. Every later
 * layout of the child view passes its bounds to all of them and refreshes the overlay's window
 * position. On each draw, every renderer's animation is stepped to one shared timestamp before
 * that renderer draws. The child view redraws again while any animation reports it is still
 * running.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.gallery.anim.Animation;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer over the preview that the focus and zoom renderers draw on.
 */
public class RenderOverlay extends FrameLayout {

    private RenderView mRenderView;
    private List<OverlayRenderer> mClients;
    /**
     * Window coordinates of this overlay, x then y, refreshed on each layout of the child view and
     * read through the two getters.
     */
    private int[] mPosition = new int[2];

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderView = new RenderView(context);
        addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mClients = new ArrayList<OverlayRenderer>(10);
        setWillNotDraw(false);
    }

    public void addRenderer(OverlayRenderer renderer) {
        // A renderer already in the list is ignored, so it is never laid out or drawn twice.
        if (mClients.contains(renderer)) {
            return;
        }
        mClients.add(renderer);
        renderer.setOverlay(this);
        renderer.layout(getLeft(), getTop(), getRight(), getBottom());
    }

    public int getClientSize() {
        return mClients.size();
    }

    public void update() {
        // Only the child view is invalidated, since all renderer drawing happens in its draw.
        mRenderView.invalidate();
    }

    public int getWindowPositionX() {
        return mPosition[0];
    }

    public int getWindowPositionY() {
        return mPosition[1];
    }

    private class RenderView extends View {

        public RenderView(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            RenderOverlay.this.getLocationInWindow(mPosition);
            for (OverlayRenderer renderer : mClients) {
                renderer.layout(left, top, right, bottom);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            boolean redraw = false;
            long now = SystemClock.uptimeMillis();
            for (OverlayRenderer renderer : mClients) {
                Animation animation = renderer.getAnimation();
                if (animation != null && animation.calculate(now)) {
                    redraw = true;
                }
                renderer.draw(canvas);
            }
            if (redraw) {
                invalidate();
            }
        }
    }
}
