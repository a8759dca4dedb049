/*
 * Sizes the camera preview frame. onMeasure shrinks one side of the offered space so that the area
 * inside the padding keeps the long-over-short ratio from setAspectRatio, unless a nonzero
 * full-screen type is set. It then passes the result to the children as exact sizes. Changing the
 * ratio or type requests a new layout only when the value actually differs. After layout, the size
 * listener hears every size change, and the layout listener hears the new width and height
 * whenever the layout changed.
 */
package com.android.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The frame of the preview. It keeps the aspect ratio of the camera's preview size and tells its
 * listeners when its size changes.
 */
public class PreviewFrameLayout extends RelativeLayout {

    public interface OnSizeChangedListener {
        public int onSizeChanged(int width, int height);
    }

    public interface OnLayoutChangeListener {
        public void onLayoutChanged(View v, int width, int height);
    }

    private double mAspectRatio;
    private int mFullScreenType;
    private OnSizeChangedListener mListener;
    private OnLayoutChangeListener mLayoutChangeListener;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default ratio until a preview size is set. The field starts at 0, so this call also
        // requests the first layout.
        setAspectRatio(4.0 / 3.0);
    }

    public void setAspectRatio(double ratio) {
        // A ratio given as short over long, such as 0.75, is flipped below to 1.333, so both forms
        // describe the same frame.
        if (ratio <= 0.0) throw new IllegalArgumentException();
        // The preview is shown upright, so its long side runs along the height.
        if (ratio < 1.0) ratio = 1.0 / ratio;

        if (mAspectRatio != ratio) {
            mAspectRatio = ratio;
            requestLayout();
        }
    }

    /**
     * 0 fits the preview inside the frame with its aspect ratio; any other type fills the frame.
     */
    public void setFullScreenType(int type) {
        if (mFullScreenType != type) {
            mFullScreenType = type;
            requestLayout();
        }
    }

    public void setDrawTakePicture(boolean animation) {
    }

    public void setAssistLine(boolean check) {
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int previewWidth = MeasureSpec.getSize(widthSpec);
        int previewHeight = MeasureSpec.getSize(heightSpec);

        // Full-screen types and a zero width or height skip the ratio and keep the offered size.
        // mFullScreenType starts at 0, so fitting is the default. Either way the size goes down as
        // EXACTLY, whatever the incoming mode was.
        if (mFullScreenType == 0 && previewWidth > 0 && previewHeight > 0) {
            // Get the padding of the border background.
            int hPadding = getPaddingLeft() + getPaddingRight();
            int vPadding = getPaddingTop() + getPaddingBottom();

            // Resize the preview frame with correct aspect ratio.
            previewWidth -= hPadding;
            previewHeight -= vPadding;
            // Example at ratio 4/3 with no padding: 1080x1200 gives 1080 * 1.333 = 1440 > 1200, so
            // the width becomes 1200 / 1.333 + .5 = 900 and the frame is 900x1200. 1080x2000 fails
            // the test and gets a height of 1440.
            if (previewWidth * mAspectRatio > previewHeight) {
                previewWidth = (int) (previewHeight / mAspectRatio + .5);
            } else {
                previewHeight = (int) (previewWidth * mAspectRatio + .5);
            }

            // Add the padding of the border.
            previewWidth += hPadding;
            previewHeight += vPadding;
        }

        // Ask children to follow the new preview dimension.
        super.onMeasure(MeasureSpec.makeMeasureSpec(previewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(previewHeight, MeasureSpec.EXACTLY));
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        mListener = listener;
    }

    public void setOnLayoutChangeListener(OnLayoutChangeListener listener) {
        mLayoutChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) mListener.onSizeChanged(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only a layout whose position or size changed reaches the listener, with the width and
        // height taken from the new bounds.
        if (changed && mLayoutChangeListener != null) {
            mLayoutChangeListener.onLayoutChanged(this, r - l, b - t);
        }
    }
}
