package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.tencent.watermark.TextSegment;

/**
 * Draws each character separately, rotated inside its own square frame, with its style taken from
 * glyphs.
 */
public class SingleRotateTextView extends View {
    private Context context;
    private Paint paint;
    private String text;
    private SparseArray<TextSegment> glyphs;//每个字符的信息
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
        // Wrap-content size comes from contentWidth and contentHeight, which must be set before
        // measuring.
        setMeasuredDimension(wMode == MeasureSpec.EXACTLY ? wSize : (int)contentWidth,
                hMode == MeasureSpec.EXACTLY ? hSize : (int)contentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.text != null) {
            // glyphs needs a segment at every character index; a missing one yields null and
            // toGlyph throws NullPointerException.
            for (int i = 0; i < this.text.length(); i ++) {
                // Save and restore keep each character's rotation from carrying into the next.
                canvas.save();
                GlyphInfo glyphInfo = toGlyph(this.glyphs.get(i),
                        this.text.substring(i, (i+ 1)));
                this.paint.reset();
                this.paint.setAntiAlias(true);
                this.paint.setTextSize(glyphInfo.textSize);
                this.paint.setColor(glyphInfo.textColor);
                // STROKE applies to the text as well as the frame, so characters are drawn
                // outlined.
                this.paint.setStyle(Paint.Style.STROKE);
                //旋转背景效果
                canvas.rotate(glyphInfo.angle, glyphInfo.x + glyphInfo.frameSize / 2.0F, glyphInfo.y + glyphInfo.frameSize / 2.0F);
                canvas.drawRect(glyphInfo.x, glyphInfo.y,
                        glyphInfo.x + glyphInfo.frameSize,
                        glyphInfo.y + glyphInfo.frameSize,
                        this.paint);
                // The text is centred as if a glyph were textSize wide: a 40 px frame with size 24
                // puts it 8 px in.
                canvas.drawText(glyphInfo.text,
                        glyphInfo.x + (glyphInfo.frameSize - glyphInfo.textSize) / 2.0F,
                        glyphInfo.y + glyphInfo.textSize,
                        this.paint);
                canvas.restore();
            }
        }

    }

    /**
     * Copies style only; position and frame size are not set here.
     */
    private GlyphInfo toGlyph(TextSegment textSegment, String substring) {
        GlyphInfo glyphInfo = new GlyphInfo();
        glyphInfo.text = substring;
        glyphInfo.angle = textSegment.angle;
        glyphInfo.textColor = textSegment.textColor;
        glyphInfo.textSize = textSegment.textSize;
        glyphInfo.background = textSegment.background;
        glyphInfo.fontName = textSegment.fontName;
        return glyphInfo;
    }
}
