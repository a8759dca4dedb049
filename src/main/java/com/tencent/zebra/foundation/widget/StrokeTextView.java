/*
 * Draws a TextView's text in one of two ways: as a bitmap from BitmapUtils.decodeBitmap for the
 * stored font name and text when the view has no typeface, or with the normal text drawing plus an
 * optional outline, shadow and rotation. The outline is two passes of super.onDraw: first the text
 * in strokeColor with FILL_AND_STROKE and the shadow, then the text in its own colour with no
 * shadow on top. The shadow is only stored by setShadowLayer and applied inside onDraw. Rotation
 * also makes onMeasure report the size given to setFixedSize.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.zebra.util.BitmapUtils;

public class StrokeTextView extends TextView {

    private float strokeWidth;
    private int strokeColor;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;
    /**
     * Degrees, turned about the measured centre in onDraw; any non-zero value also makes onMeasure
     * use fixedWidth and fixedHeight.
     */
    private float rotation;
    private int fixedWidth;
    private int fixedHeight;

    private String fontName;
    private String text;
    /**
     * Decoded again on each draw that takes the bitmap path; the previous one is recycled first.
     */
    private Bitmap cachedBitmap;
    private Context context;
    /**
     * Set while onDraw switches the text colour and shadow between its passes. The redraw those
     * switches ask for is dropped, as the view is being drawn already.
     */
    private boolean drawingPasses;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        this.shadowRadius = radius;
        this.shadowDx = dx;
        this.shadowDy = dy;
        this.shadowColor = color;
    }

    @Override
    public void invalidate() {
        if (!drawingPasses) {
            super.invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // fixedWidth and fixedHeight stay 0 until setFixedSize is called.
        if (0.0F != this.rotation) {
            setMeasuredDimension(this.fixedWidth, this.fixedHeight);
        }
    }

    public void setFixedSize(int width, int height) {
        this.fixedWidth = width;
        this.fixedHeight = height;
    }

    private void recycleBitmap() {
        // The field is nulled only after a recycle, and a second call does nothing.
        if ((cachedBitmap != null) && (!cachedBitmap.isRecycled())) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Paint paint = this.getPaint();

        // without a typeface, try to draw the text as a decoded bitmap
        if (getTypeface() == null && !TextUtils.isEmpty(this.text)) {
            recycleBitmap();
            this.cachedBitmap = BitmapUtils.decodeBitmap(this.context, this.fontName, this.text, 0, null);

            if (this.cachedBitmap != null) {
                canvas.save();
                paint.setAntiAlias(true);

                Rect srcRect = new Rect(0, 0, this.cachedBitmap.getWidth(), this.cachedBitmap.getHeight());
                Double availableWidth = Double.valueOf(getWidth() - getPaddingLeft() - getPaddingRight());
                Double availableHeight = Double.valueOf(getHeight() - getPaddingTop() - getPaddingBottom());
                // The larger ratio makes the bitmap fit inside the padded area with its aspect
                // ratio kept: a 200x50 bitmap in a 100x100 area gives max(2, 0.5) = 2, so it is
                // drawn at 100x25.
                Double scale = Math.max(cachedBitmap.getWidth() / availableWidth,
                        cachedBitmap.getHeight() / availableHeight);

                Double scaledWidth = cachedBitmap.getWidth() / scale;
                Double scaledHeight = cachedBitmap.getHeight() / scale;

                // The canvas is already the view's own, so only the padding offsets the bitmap.
                Rect dstRect = new Rect(getPaddingLeft(), getPaddingTop(),
                        getPaddingLeft() + scaledWidth.intValue(),
                        getPaddingTop() + scaledHeight.intValue());

                canvas.drawBitmap(this.cachedBitmap, srcRect, dstRect, paint);
                canvas.restore();
                // Skips the text drawing; a null bitmap falls through to it instead.
                return;
            }

        }
        // Text is drawn from here on, so any bitmap left from an earlier draw is released.
        this.recycleBitmap();

        // otherwise draw system font text and set the stroke and shadow
        canvas.save();
        // Set before the setTextColor and super.setShadowLayer calls below, and cleared just
        // before the canvas is restored.
        drawingPasses = true;

        if (0.0F != this.rotation) {
            canvas.rotate(this.rotation, this.getMeasuredWidth() / 2, this.getMeasuredHeight() / 2);
        }

        // draw the stroke line
        if (this.strokeWidth > 0.0F) {
            // Saves the text look so the second pass can draw the normal fill over the outline.
            float previousStrokeWidth = paint.getStrokeWidth();
            Paint.Style previousStyle = paint.getStyle();
            int previousTextColor = getCurrentTextColor();
            setTextColor(this.strokeColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(this.strokeWidth);

            if (this.shadowRadius > 0.0F) {
                super.setShadowLayer(this.shadowRadius, shadowDx, shadowDy, shadowColor);
            }

            super.onDraw(canvas);

            // restore the text paint and draw the text over the stroke
            setTextColor(previousTextColor);
            paint.setStyle(previousStyle);
            paint.setStrokeWidth(previousStrokeWidth);

            // Clears the shadow so only the outline pass casts one.
            super.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
            super.onDraw(canvas);

            // if not a stroke line, draw it directly
        } else {

            if (this.shadowRadius > 0.0F) {
                super.setShadowLayer(this.shadowRadius, shadowDx, shadowDy, this.shadowColor);
            }

            super.onDraw(canvas);
        }

        drawingPasses = false;
        canvas.restore();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        if (this.strokeWidth > 0.0F) {
            // Half the stroke goes on each side, truncated: a width of 5 gives padding 2 left and
            // right. The call also sets top and bottom padding to 0, and a width of 0 or less
            // leaves the padding as it was.
            int padding = (int) (this.strokeWidth / 2.0F);
            setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * Requests no redraw; the values are read on the next onDraw, and only while getTypeface() is
     * null.
     */
    public void setImageSource(String fontName, String txt) {
        this.fontName = fontName;
        this.text = txt;
    }

    public void setTextRotation(float rotation) {
        // A zero argument leaves the current rotation as it is.
        if (0.0F != rotation) {
            this.rotation = rotation;
            requestLayout();
        }
    }
}
