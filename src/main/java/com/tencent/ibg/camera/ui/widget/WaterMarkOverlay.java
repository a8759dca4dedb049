/*
 * Draws a rotate marker over the image child of the watermark layout that is under the finger
 * while it is pressed. On ACTION_DOWN the touch point is tested against the PowerImageView
 * children of the first WMRelativeLayout child, topmost first, and a hit stores that child's
 * bounds in highlightRect. dispatchDraw then centres the rotate drawable on that rect after the
 * children are drawn. ACTION_UP or ACTION_CANCEL clears the rect and redraws, so the marker shows
 * only during a press, and every touch event is still passed on to the children.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.ibg.camera.R;
import com.tencent.watermark.WMRelativeLayout;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.foundation.widget.PowerImageView;

public class WaterMarkOverlay extends RelativeLayout {
    /**
     * White, anti-aliased stroke paint, 3 pixels wide, set up in initResources.
     */
    public Paint paint;
    /**
     * Bounds, in this view's coordinates, of the image child hit by the last ACTION_DOWN; cleared
     * on up or cancel, and while non-null dispatchDraw paints the marker.
     */
    private Rect highlightRect;
    private Drawable rotateDrawable;
    /**
     * Side in pixels of the square that the rotate drawable is drawn into, centred on
     * highlightRect.
     */
    private final int touchSize = 200;
    public WaterMarkOverlay(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        // Must run before the first draw, because dispatchDraw uses rotateDrawable without a null
        // check.
        initResources(ctx);

    }

    private void initResources(Context ctx) {
        paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3.0f);

        rotateDrawable = ctx.getResources().getDrawable(R.drawable.rotate_highlighted);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so that the marker lands on top of them.
        super.dispatchDraw(canvas);
        // When this static switch is set, no marker is drawn, even during a press.
        if (WatermarkShow.disabled) {
            return;
        }
        // The marker is skipped while the current watermark sid is "screenMask".
        if (highlightRect != null && !WatermarkDataManager.getInstance().getCurrentWatermarkSid().equals("screenMask")) {
            // 手动画上 旋转 标识
            int rotateCenterX = highlightRect.centerX();
            int rotateCenterY = highlightRect.centerY();

            // With touchSize 200 and a rect centred at (300, 400), the drawable gets the bounds
            // (200, 300)-(400, 500).
            Rect r = new Rect(rotateCenterX - touchSize / 2,
                    rotateCenterY - touchSize / 2,
                    rotateCenterX + touchSize / 2,
                    rotateCenterY + touchSize / 2);
            rotateDrawable.setBounds(r);
            rotateDrawable.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The returned view is ignored; the call matters only because a hit sets
                // highlightRect.
                findTouchedChild((int) event.getX(), (int) event.getY());
                if (highlightRect != null) {
                    // Forces a redraw so that dispatchDraw picks up the new highlightRect.
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (highlightRect != null) {
                    highlightRect = null;
                    invalidate();
                }
                break;
        }
        // Events are always forwarded, so the children still get the gesture.
        return super.dispatchTouchEvent(event);
    }

    private View findTouchedChild(int x, int y) {
        // 从 child 里找到 WMRelativeLayout，遍历它的 child。 找到 point 落在哪个 view 里
        View view = null;
        RelativeLayout wmLayout = null;
        // Only the first WMRelativeLayout child is searched.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof WMRelativeLayout) {
                wmLayout = (RelativeLayout) v;
                break;
            }
        }

        if (wmLayout != null) {
            // Child bounds are relative to wmLayout, so adding its left and top puts them in this
            // view's coordinates, the same space as the touch x and y.
            int[] parentLocation = new int[]{wmLayout.getLeft(), wmLayout.getTop()};
            // Walks from last to first so that the child drawn on top wins where images overlap.
            for (int i = wmLayout.getChildCount() - 1; i >= 0; i--) {
                view = wmLayout.getChildAt(i);

                if (view instanceof PowerImageView) {
                    int left = parentLocation[0] + view.getLeft();
                    int top = parentLocation[1] + view.getTop();

                    Rect rect = new Rect(left, top, left + view.getWidth(), top + view.getHeight());
                    if (rect.contains(x, y)) {
                        highlightRect = rect;
                        return view;
                    }
                }
            }
            // No image was hit, so null is returned and highlightRect keeps its old value.
            return null;
        }
        // Reached only when there is no WMRelativeLayout child, and view is still null here.
        return view;
    }

    @Override
    public void setVisibility(int visibility) {
        // The same visibility is also pushed down to every direct child.
        super.setVisibility(visibility);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

}
