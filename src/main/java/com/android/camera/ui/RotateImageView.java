/*
 * Rotates the image of an ImageView so it stays upright as the device turns, animating at a fixed
 * speed along the shorter way round. setOrientation picks the target angle, the direction and the
 * end time. onDraw steps the current angle from the elapsed time and invalidates until the target
 * is reached. It then draws the selection drawable unrotated on top when focused.
 */
package com.android.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * An ImageView that turns its content to the device orientation, and draws a selection frame over
 * itself while it has the focus.
 */
public class RotateImageView extends ImageView implements Rotatable {
    private static final int ANIMATION_SPEED = 270; // 270 deg/sec

    private int mCurrentDegree = 0; // [0, 359]
    private int mStartDegree = 0;
    private int mTargetDegree = 0;

    private boolean mClockwise = false;
    private boolean mEnableAnimation = true;

    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;

    private boolean mIsFocus = false;
    private Drawable mSelectDrawable;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context) {
        super(context);
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
        mEnableAnimation = animation;
        // make sure in the range of [0, 359]
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        // Example: -90 becomes -90 % 360 + 360 = 270. A target equal to the current target returns
        // early without a redraw.
        if (degree == mTargetDegree) return;

        mTargetDegree = degree;
        if (mEnableAnimation) {
            mStartDegree = mCurrentDegree;
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();

            int diff = mTargetDegree - mCurrentDegree;
            diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 359]

            // Make it in range [-179, 180]. That's the shorted distance between the
            // two angles
            diff = diff > 180 ? diff - 360 : diff;

            // Example: current 350 and target 10 give diff -340, then 20, so the turn is clockwise
            // and lasts 20 * 1000 / 270 = 74 ms.
            mClockwise = diff >= 0;
            mAnimationEndTime = mAnimationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
        } else {
            mCurrentDegree = mTargetDegree;
        }

        invalidate();
    }

    public void setIsFocus(boolean focus) {
        mIsFocus = focus;
        invalidate();
    }

    public void setSelectDrawable(Drawable drawable) {
        mSelectDrawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) return;

        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                // The angle comes from the start angle and the elapsed time rather than being
                // added per frame, so dropped frames do not slow the turn; e.g. 37 ms clockwise
                // from 350 gives 350 + 270 * 37 / 1000 = 359.
                int deltaTime = (int) (time - mAnimationStartTime);
                int degree = mStartDegree + ANIMATION_SPEED
                        * (mClockwise ? deltaTime : -deltaTime) / 1000;
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                mCurrentDegree = degree;
                invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }

        // The canvas is restored before the selection frame is drawn, so the frame stays aligned
        // with the view rather than with the rotated image.
        int saveCount = canvas.getSaveCount();
        canvas.save();
        canvas.rotate(-mCurrentDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        if (mIsFocus && mSelectDrawable != null) {
            mSelectDrawable.setBounds(0, 0, getWidth(), getHeight());
            mSelectDrawable.draw(canvas);
        }
    }
}
