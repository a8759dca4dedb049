/*
 * Draws one string at 0, 90, 180 or 270 degrees on a plain View. setTextSize derives the line
 * height and baseline offset from font metrics, and setText measures the text width. onMeasure
 * uses those two sizes and swaps them for 90 and 270 when the parent does not fix the size.
 * textWidth is measured only in setText, so call setTextSize before setText, or the width stays at
 * the old size. Any other angle draws nothing.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.watermark.PixDpUtil;

public class RotatableTextView extends View {
    private Path path;
    private Paint paint;
    private int rotationAngle;//文字当前的旋转角度
    private int textColor;
    private float textSize;
    private String text;

    private float textWidth;
    private float textHeight;
    private int measuredWidth;
    private int measuredHeight;
    /**
     * 文字baseline偏移量
     */
    private float baseline;//基准线的距离
    private Context context;

    public RotatableTextView(Context context) {
        this(context, null);
    }

    public RotatableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.paint = new Paint();
        this.path = new Path();
        // Defaults are white text at 14 dp converted to pixels; calling setTextSize here fills
        // textHeight and baseline before any text exists.
        this.textColor = this.context.getResources().getColor(android.R.color.white);
        this.setTextSize(PixDpUtil.dip2px(this.context, 14.0F));
        this.rotationAngle = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.text != null) {
            paint.reset();
            paint.setTextSize(this.textSize);
            paint.setAntiAlias(true);
            paint.setColor(this.textColor);
            switch (this.rotationAngle) {
                case 0: {
                    // Centred horizontally in the measured width. y = textHeight + baseline works
                    // out to minus the font's top, so the glyph tops touch the view's top edge.
                    canvas.drawText(this.text, (measuredWidth - textWidth) / 2f, textHeight + baseline, paint);
                    break;
                }
                case 90: {
                    // Rotating 90 degrees about the origin moves the content off the view;
                    // translating by minus measuredWidth brings it back. The text is then centred
                    // along the view's height.
                    canvas.rotate(90);
                    canvas.translate(0, measuredWidth * -1);
                    canvas.drawText(this.text, (measuredHeight - textWidth) / 2f, textHeight + baseline, paint);
                    break;
                }
                case 180: {
                    path.reset();
                    // The path runs right to left, so drawTextOnPath lays the text upside down;
                    // baseline is passed as the vertical offset from the path.
                    path.moveTo(textWidth + getPaddingLeft(), 0);
                    path.lineTo(getPaddingLeft(), 0);
                    canvas.drawTextOnPath(this.text, path, 0, baseline, paint);
                    break;
                }
                case 270: {
                    path.reset();
                    // A vertical path at x = textHeight, running from bottom to top, so the text
                    // reads upward.
                    path.moveTo(textHeight, textWidth + getPaddingLeft());
                    path.lineTo(textHeight, 0 + getPaddingLeft());
                    canvas.drawTextOnPath(this.text, path, 0, baseline, paint);
                    break;
                }
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // Any mode other than EXACTLY, including AT_MOST, takes the content size plus padding
        // without checking it against the parent's limit.
        if (wMode == MeasureSpec.EXACTLY) {
            this.measuredWidth = wSize;
        } else {
            if (this.rotationAngle == 0 || this.rotationAngle == 180) {
                this.measuredWidth = (int) (this.textWidth + getPaddingLeft()
                        + getPaddingRight());
            } else {
                this.measuredWidth = (int) (this.textHeight + getPaddingTop() + getPaddingBottom());
            }
        }

        if (hMode == MeasureSpec.EXACTLY) {
            this.measuredHeight = hSize;
        } else {
            if (this.rotationAngle == 0 || this.rotationAngle == 180) {
                this.measuredHeight = (int) (this.textHeight + getPaddingTop() + getPaddingBottom());
            } else {
                this.measuredHeight = (int) (this.textWidth + getPaddingLeft() + getPaddingRight());
            }
        }
        setMeasuredDimension(this.measuredWidth, this.measuredHeight);
    }

    /**
     * Also requests layout, because 90 and 270 swap the measured width and height.
     */
    public void setRotationAngle(int rotationAngle) {
        this.rotationAngle = rotationAngle;
        this.invalidate();
        requestLayout();
    }


    public void setText(String text) {
        this.text = text;
        paint.reset();
        paint.setTextSize(this.textSize);
        this.textWidth = paint.measureText(this.text);

        this.invalidate();
        requestLayout();
    }

    /**
     * Only recomputes height and baseline: it neither remeasures the text width nor invalidates.
     * Font metrics of top -15 and bottom 4 give textHeight 19 and baseline -4.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        paint.reset();
        paint.setTextSize(this.textSize);
        Paint.FontMetrics paintFontMetrics = paint.getFontMetrics();
        this.textHeight = paintFontMetrics.bottom - paintFontMetrics.top;
        this.baseline = -paintFontMetrics.bottom;
    }
}
