/*
 * Holds one drawable together with its position, size, alpha and optional clip rectangle, and
 * paints it onto a canvas when an AnimationPage draws. The fluent setters named x, y and alpha are
 * also the property targets that ObjectAnimator drives by name.
 */
package com.tencent.ibg.camera.ui.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class AnimationDrawableObject {

    private Drawable mDrawable;

    private Rect mRect;

    private float mX;

    private float mY;

    private float mWidth;

    private float mHeight;

    /**
     * Starts fully opaque (0–255 scale).
     */
    private int mAlpha = 255;

    public AnimationDrawableObject setClipRect(Rect rect){
        mRect = rect;
        return this;
    }

    public AnimationDrawableObject setDrawable(Drawable drawable) {
        mDrawable = drawable;
        return this;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public AnimationDrawableObject setX(float x) {
        mX = x;
        return this;
    }

    public AnimationDrawableObject setY(float y) {
        mY = y;
        return this;
    }

    public AnimationDrawableObject setWidth(float width) {
        mWidth = width;
        return this;
    }

    public AnimationDrawableObject setHeight(float height) {
        mHeight = height;
        return this;
    }

    public AnimationDrawableObject setAlpha(int alpha){
        mAlpha = alpha;
        return this;
    }

    /**
     * Requires a drawable to have been set. save/restore keeps this object's clip from affecting
     * the objects drawn after it.
     */
    protected void draw(Canvas canvas) {
        canvas.save();
        if (mRect != null) {
            canvas.clipRect(mRect);
        }
        // Float geometry is truncated to whole pixels, e.g. x 10.7 with width 20.6 gives left 10
        // and right 31.
        mDrawable.setBounds((int)mX, (int)mY, (int)(mX + mWidth), (int)(mY + mHeight));
        mDrawable.setAlpha(mAlpha);
        mDrawable.draw(canvas);
        canvas.restore();
    }

}
