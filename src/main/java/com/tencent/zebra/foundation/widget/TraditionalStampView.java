/*
 * Draws a square stamp. When a typeface is set, the text is brought to four characters and drawn
 * one per cell of a 2x2 grid: the right column from top to bottom, then the left column. With no
 * typeface, a placeholder bitmap is drawn instead. The constructor reads the stamp size and text
 * offsets from styled attributes. setStampSize derives the cell size (originalX and originalY,
 * each half the stamp) and rebuilds the placeholder from imageDir and placeHolderImgName, so those
 * two setters must run before it. onDraw then centres each glyph in its cell using the font
 * metrics.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.CameraStyleables.StyleableAttrs;
import com.tencent.zebra.util.BitmapUtils;

public class TraditionalStampView extends View {

    protected String text;
    protected Typeface typeface = null;
    protected String placeHolderImgName;
    protected int textSize;
    protected int textColor;
    protected int stampWidth;
    protected int stampHeight;
    /**
     * onDraw recomputes both from the font metrics before any text is drawn, so after a text draw
     * they hold one cell's centring offsets rather than the attribute values.
     */
    protected float textOffsetHeight;
    protected float textOffsetWidth;

    private static final String TAG = TraditionalStampView.class.getSimpleName();
    private Paint paint;
    private Bitmap stampBgBitmap;
    private String imageDir;
    private Context context;

    /**
     * Size of one grid cell, half the stamp width and height. Only setStampSize assigns them, so
     * text layout works with 0 until it has run.
     */
    private int originalX;
    private int originalY;

    public enum TraditionalMode {

        CIRCLE(0), RECT(1);

        private int mIntValue;
        static TraditionalMode getDefault() {
            return RECT;
        }

        TraditionalMode(int value) {
            mIntValue = value;
        }

        /**
         * Linear search over the modes; any int without a match falls back to RECT, e.g. 0 gives
         * CIRCLE while 1 or 5 gives RECT.
         */
        static TraditionalMode mapIntToValue(final int intValue) {
            for (TraditionalMode mode : TraditionalMode.values()) {
                if (intValue == mode.getIntValue()) {
                    return mode;
                }
            }
            return getDefault();
        }

        private int getIntValue() {
            return mIntValue;
        }

    }


    public TraditionalStampView(Context context) {
        this(context, null);
    }

    public TraditionalStampView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TraditionalStampView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "[ChinoiserieStampView] + Begin");
        this.context = context;
        paint = new Paint();
        int defaultStampWidth = (int) context.getResources().getDimension(R.dimen.chinoiserieStamp_default_stamp_width);
        int defaultStampHeight = (int) context.getResources().getDimension(R.dimen.chinoiserieStamp_default_stamp_height);
        int defaultStampHeightOffset = (int) context.getResources().getDimension(R.dimen.chinoiserieStamp_default_padding_height);
        int defaultPaddingWidth = (int) context.getResources().getDimension(R.dimen.chinoiserieStamp_default_padding_width);

        // Attribute indices 6 and 7 give the stamp size, and 5 and 4 give the text offsets; each
        // absent attribute falls back to the resource dimension read above.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.TRADITIONAL_STAMP_VIEW, defStyleAttr, 0);
        stampWidth = (int) a.getDimension(6, defaultStampWidth);
        stampHeight = (int) a.getDimension(7, defaultStampHeight);
        textOffsetHeight = a.getDimension(5, defaultStampHeightOffset);
        textOffsetWidth = a.getDimension(4, defaultPaddingWidth);
        a.recycle();
        Log.d(TAG, "[ChinoiserieStampView] + End");
    }


    public void setImageDir(String imageDir) {
        this.imageDir = imageDir;
    }

    public void setText(String text) {
        this.text = text;
        Log.d(TAG, "[setText] mText = " + this.text);
        // postInvalidate queues a redraw and may be called from a non-UI thread.
        postInvalidate();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setPlaceHolderImg(String placeHolderImgName) {
        Log.d(TAG, "[setPlaceHolderImg] mPlaceHolderImgName = " + placeHolderImgName);
        this.placeHolderImgName = placeHolderImgName;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        Log.d(TAG, "[setTextSize] mTextSize = " + this.textSize);
        postInvalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        Log.d(TAG, "[setTextColor] mTextColor = " + this.textColor);
        postInvalidate();
    }

    public void setStampSize(int width, int height) {
        this.stampWidth = width;
        this.stampHeight = height;
        originalX = stampWidth / 2;
        originalY = stampHeight / 2;
        Log.d(TAG, "[setStampSize] mOriginalX = " + originalX + ",mOriginalY = " + originalY);

        // Free the previous background before a new one is decoded.
        if (stampBgBitmap != null) {
            stampBgBitmap.recycle();
        }
        stampBgBitmap = BitmapUtils.decodeBitmap(context, imageDir, placeHolderImgName, stampWidth, null);
        // ThumbnailUtils scales and centre-crops the decode to exactly stampWidth x stampHeight.
        // The decoded bitmap is recycled only when a different object comes back, since the
        // returned bitmap becomes the background.
        Bitmap tempBitmap = ThumbnailUtils.extractThumbnail(stampBgBitmap, stampWidth, stampHeight);
        if (stampBgBitmap != null && stampBgBitmap != tempBitmap) {
            stampBgBitmap.recycle();
        }
        stampBgBitmap = tempBitmap;
        postInvalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "[onMeasure] + Begin");
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Only an EXACTLY spec is honoured; AT_MOST and UNSPECIFIED both fall back to the stamp
        // size, so wrap_content measures to stampWidth x stampHeight.
        if (widthMode != MeasureSpec.EXACTLY) {
            mWidth = stampWidth;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            mHeight = stampHeight;
        }
        setMeasuredDimension(mWidth, mHeight);
        Log.d(TAG, "[onMeasure] + End");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "[onDraw] + Begin");
        // The typeface alone selects the mode: the text grid when it is set, the placeholder
        // bitmap when it is null.
        if (typeface != null) {
            Log.i(TAG, "[onDraw] mTextFontTypeface != null, do draw text");
            canvas.save();
            paint.reset();
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            paint.setAntiAlias(true);
            Log.i(TAG, "[onDraw] setTypeface");
            paint.setTypeface(typeface);
            String tempString = text;
            int textLength = text.length();
            // Brings the text to four characters. An empty string becomes a fixed four-character
            // string, and lengths 1, 2 and 3 get 3, 2 and 1 characters appended. Longer text is
            // left unchanged, and the loop below draws only its first four characters.
            switch (textLength) {
                case 0:
                    tempString = "水印相机";
                    break;
                case 1:
                    tempString = text + "之手书";
                    break;
                case 2:
                    tempString = text + "之印";
                    break;
                case 3:
                    tempString = text + "印";
                    break;
                case 4:
                    tempString = text;
                    break;
                default:
                    break;
            }
            Paint.FontMetrics fms = paint.getFontMetrics();
            Log.d(TAG, "[onDraw] top:" + fms.top + "|bottom:" + fms.bottom + "|asc:" + fms.ascent + "|dsc:" + fms.descent + "|leading:" + fms.leading);

            float textLineHeight = fms.bottom - fms.top;
            Log.d(TAG, "[onDraw] textLineHeight = " + textLineHeight);
            float textCharHeight = fms.descent - fms.ascent;
            Log.d(TAG, "[onDraw] textCharHeight = " + textCharHeight);
            // Only the first character's width is measured, and every cell is centred with it.
            float textCharWidth = paint.measureText(String.valueOf(tempString.charAt(0)));
            Log.d(TAG, "[onDraw] textCharWidth = " + textCharWidth);

            // Centres the glyph box vertically in a cell of height originalY by putting the
            // baseline half the spare height plus the descent above the cell bottom. E.g. a 200 x
            // 200 stamp gives originalY 100. With ascent -48 and descent 12, the char height is 60
            // and the offset is (100 - 60) / 2 + 12 = 32. The top baseline is then 68, and the
            // glyph spans 20 to 80. A 60 px wide glyph likewise gets a horizontal offset of 20.
            textOffsetHeight = (originalY - textCharHeight) / 2 + fms.descent;
            textOffsetWidth = (originalX - textCharWidth) / 2;

            Log.d(TAG, "[onDraw] mTextOffsetHeight = " + textOffsetHeight);
            Log.d(TAG, "[onDraw] mTextOffsetWidth = " + textOffsetWidth);

            // Index 0 is the top-right cell, 1 bottom-right, 2 top-left and 3 bottom-left. The
            // right column starts at originalX, and the bottom row's baseline is one cell lower,
            // at 2 * originalY minus the offset.
            for (int i = 0; i < tempString.length(); i++) {
                switch (i) {
                    case 0:
                        Log.d(TAG, "[onDraw] text.charAt(" + i + ") = " + tempString.charAt(i));
                        canvas.save();
                        canvas.drawText(String.valueOf(tempString.charAt(i)), originalX + textOffsetWidth, originalY - textOffsetHeight, paint);
                        canvas.restore();
                        break;
                    case 1:
                        Log.d(TAG, "[onDraw] text.charAt(" + i + ") = " + tempString.charAt(i));
                        canvas.save();
                        canvas.drawText(String.valueOf(tempString.charAt(i)), originalX + textOffsetWidth, 2 * originalY - textOffsetHeight, paint);
                        canvas.restore();
                        break;
                    case 2:
                        Log.d(TAG, "[onDraw] text.charAt(" + i + ") = " + tempString.charAt(i));
                        canvas.save();
                        canvas.drawText(String.valueOf(tempString.charAt(i)), textOffsetWidth, originalY - textOffsetHeight, paint);
                        canvas.restore();
                        break;
                    case 3:
                        Log.d(TAG, "[onDraw] text.charAt(" + i + ") = " + tempString.charAt(i));
                        canvas.save();
                        canvas.drawText(String.valueOf(tempString.charAt(i)), textOffsetWidth, 2 * originalY - textOffsetHeight, paint);
                        canvas.restore();
                        break;
                    default:
                        break;
                }
            }
            canvas.restore();
        } else {
            Log.i(TAG, "[onDraw] mTextFontTypeface == null, draw place holder img");
            canvas.save();
            // Nothing is drawn until setStampSize has produced a background.
            if (stampBgBitmap != null) {
                Log.i(TAG, "[onDraw] draw mStampBgBitmap");
                canvas.drawBitmap(stampBgBitmap, 0, 0, null);
            }
            canvas.restore();
        }
        Log.d(TAG, "[onDraw] + End");
    }

}
