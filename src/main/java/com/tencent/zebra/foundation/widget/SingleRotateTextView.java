/*
 * Draws a string one character at a time, each inside its own square outline that is rotated about
 * the square's centre. Colour, size and angle for each character come from glyphs, keyed by
 * character index, and toGlyph copies them into a new SingleText on every draw. The measured size
 * is the exact spec if given, or else contentWidth and contentHeight.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.tencent.watermark.TextAttr;

public class SingleRotateTextView extends View {
    private Context context;
    private Paint paint;
    private String text;
    /**
     * onDraw needs an entry for every index of text; a missing entry makes get return null and
     * toGlyph fail.
     */
    private SparseArray<TextAttr> glyphs;//每个字符的信息
    protected float contentWidth;
    protected float contentHeight;


    public SingleRotateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleRotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.paint = new Paint();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(wMode == MeasureSpec.EXACTLY ? wSize : (int)contentWidth,
                hMode == MeasureSpec.EXACTLY ? hSize : (int)contentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.text != null) {
            // Each character gets its own save/restore so that one glyph's rotation does not carry
            // over to the next.
            for (int i = 0; i < this.text.length(); i ++) {
                canvas.save();
                SingleText glyphInfo = toGlyph(this.glyphs.get(i),
                        this.text.substring(i, (i+ 1)));
                this.paint.reset();
                this.paint.setAntiAlias(true);
                this.paint.setTextSize(glyphInfo.mTextSize);
                this.paint.setColor(glyphInfo.mTextColor);
                // STROKE applies to the text as well as the frame, so the characters are drawn as
                // outlines.
                this.paint.setStyle(Paint.Style.STROKE);
                //旋转背景效果
                canvas.rotate(glyphInfo.mAngle, glyphInfo.positionX + glyphInfo.mFrameSize / 2.0F, glyphInfo.positionY + glyphInfo.mFrameSize / 2.0F);
                canvas.drawRect(glyphInfo.positionX, glyphInfo.positionY,
                        glyphInfo.positionX + glyphInfo.mFrameSize,
                        glyphInfo.positionY + glyphInfo.mFrameSize,
                        this.paint);
                // The horizontal inset is half of frame size minus text size, treating the glyph
                // as textSize wide. A frame of 40 and a size of 30 put the text 5 px in, with the
                // baseline 30 px below the frame top.
                canvas.drawText(glyphInfo.mText,
                        glyphInfo.positionX + (glyphInfo.mFrameSize - glyphInfo.mTextSize) / 2.0F,
                        glyphInfo.positionY + glyphInfo.mTextSize,
                        this.paint);
                canvas.restore();
            }
        }

    }

    /**
     * Copies text, angle, colour, size, background and font name; position and frame size are not
     * copied and keep their default of 0.
     */
    private SingleText toGlyph(TextAttr textSegment, String substring) {
        SingleText glyphInfo = new SingleText();
        glyphInfo.mText = substring;
        glyphInfo.mAngle = textSegment.mAngle;
        glyphInfo.mTextColor = textSegment.mTextColor;
        glyphInfo.mTextSize = textSegment.mTextSize;
        glyphInfo.mBackground = textSegment.mBackground;
        glyphInfo.mTextFontName = textSegment.mFontName;
        return glyphInfo;
    }
}
