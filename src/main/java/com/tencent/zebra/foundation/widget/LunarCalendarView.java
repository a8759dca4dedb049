/*
 * Draws a lunar-date label from a four- or five-character string: one character large, the next
 * one medium-sized below and to the right of it, and the leading two or three characters stacked
 * small inside a scaled month background image. setSize derives every text size and anchor from
 * the width and rescales the background, so it must run before drawing gives a sensible layout.
 * onMeasure also falls back to the sizes that setSize stores. Each text pass in onDraw resets the
 * one shared Paint and draws twice: first an outline in the stroke color with an optional shadow,
 * then the fill color on top.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tencent.zebra.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public class LunarCalendarView extends View {

    // Text size for the characters inside the month background
    public float smallTextSize;
    // Text size for the large character
    public float largeTextSize;
    /**
     * Text size for the medium character drawn below and to the right of the large one; setSize
     * sets it to width * 7 / 18.
     */
    public float mediumTextSize;

    /**
     * Fill color of the large and medium characters, replaced through setColor with index 0.
     */
    protected int color = 0xFF0000;
    /**
     * Color of the small characters inside the month background, replaced through setColor with
     * index 1.
     */
    protected int colorAlt = 0xFF0000;

    /**
     * Width and height given to setSize; onMeasure uses them, truncated to int, when the parent
     * does not impose an exact size.
     */
    protected float width;
    protected float height;

    /**
     * Typeface of the small characters in the background, set with index 0 in setTypeface;
     * altTypeface, set with index 1, is used for the large and medium characters.
     */
    protected Typeface typeface;
    protected Typeface altTypeface;
    private String text;
    /**
     * Extra vertical gap added before each small character in the background column.
     */
    protected float charSpacing = 1.0f;

    /**
     * Single Paint shared by every pass in onDraw; each pass calls reset first, so no setting
     * carries over between passes except the shadow that setShadow reapplies.
     */
    private Paint paint;

    // Horizontal anchor point for normal text
    float textX;
    // Vertical anchor point for normal text
    float textY;
    // Horizontal anchor point for sub text
    float subTextX;
    // Vertical anchor point for sub text
    float subTextY;

    // Horizontal anchor point for sub text picture
    float bgX;
    // Vertical anchor point for sub text picture
    float bgY;

    // Width of the scaled background bitmap
    private int bgWidth;
    // Height of the scaled background bitmap
    private int bgHeight;

    /**
     * Outline width for the stroke pass of the large and medium characters; setStrokeWidth also
     * pads the view by half of it.
     */
    private float strokeWidth;

    private Context context;
    /**
     * Background behind the small characters. It stays null if decoding fails; setSize then skips
     * scaling and onDraw skips the image, but it still draws the small characters from bgX and bgY
     * with a zero background size.
     */
    private Bitmap monthBgBitmap;
    /**
     * Set to 4 in init and subtracted from the first small character's baseline to lift the
     * column.
     */
    private float baseOffset;

    /**
     * Color of the outline pass drawn under the large and medium characters.
     */
    private int strokeColor;

    private float shadowDx;

    private float shadowDy;

    private int shadowColor;

    /**
     * A radius above zero makes onDraw reapply the stored shadow to each outline pass; zero leaves
     * the text without a shadow.
     */
    private float shadowRadius;

    public LunarCalendarView(Context context) {
        this(context, null);
    }

    public LunarCalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the Paint via init, then decodes the month background once; the bitmap keeps its
     * natural size until setSize scales it.
     */
    public LunarCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();

        // The background image file
        String lunarBg = "red_month_bg.png";
        BitmapFactory.Options opts = new BitmapFactory.Options();
        InputStream is = null;
        try {
            // Any exception is logged and leaves monthBgBitmap null, which the later null checks
            // handle.
            monthBgBitmap = BitmapUtils.decodeBitmap(context, "jieqi", lunarBg, 0, opts);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("LunarCalendarView", String.valueOf(e.getMessage()));
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scales the background uniformly so its width becomes about smallTextSize + 12 pixels, keeps
     * the aspect ratio, and caches the new size in bgWidth and bgHeight. 12 / 2 * 2 is integer
     * arithmetic and equals 12, and the sum is truncated to int before the division. For example,
     * smallTextSize 35 and a 94-pixel-wide image give 47 / 94 = 0.5. The target depends only on
     * smallTextSize, so a repeated call rescales the already scaled copy to the same width.
     */
    private void scaleMonthBg() {
        Matrix matrix = new Matrix();
        float scale = (float) (int) (smallTextSize + 12 / 2 * 2) / monthBgBitmap.getWidth();
        matrix.postScale(scale, scale);
        monthBgBitmap = Bitmap.createBitmap(monthBgBitmap, 0, 0, monthBgBitmap.getWidth(),
                monthBgBitmap.getHeight(), matrix, true);
        bgHeight = monthBgBitmap.getHeight();
        bgWidth = monthBgBitmap.getWidth();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(int color, int index) {
        if (index == 0) {
            this.color = color;
        } else if (1 == index) {
            this.colorAlt = color;
        }
        invalidate();
    }

    /**
     * Derives every size and anchor from the width alone; height only feeds onMeasure. The fields
     * are floats, so the divisions are not truncated. With width 240 this gives smallTextSize 35,
     * largeTextSize about 154.3, mediumTextSize about 93.3, textY about 154.3, subTextX about
     * 92.1, subTextY about 269.6, bgX about 102.1 and bgY about 306.6.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        smallTextSize = this.width * 7 / 24 / 2;
        largeTextSize = this.width * 9 / 14;
        mediumTextSize = this.width * 7 / 18;
        textX = 0.0f;
        textY = largeTextSize;

        // The medium character starts half a large size plus 15 pixels from the left, and its
        // baseline lies mediumTextSize plus 22 below the large one's.
        subTextX = largeTextSize / 2 + 15;
        subTextY = textY + mediumTextSize + 22;

        // gap between sub text and bg
        bgX = subTextX + 10;

        // small gap below the sub text
        bgY = subTextY + smallTextSize + 2;

        // Scaling needs smallTextSize, so it happens here once the sizes are known.
        if (null != monthBgBitmap) {
            scaleMonthBg();
        }
        invalidate();
    }

    /**
     * Applies the shadow to the paint at once and stores its values; onDraw resets the paint and
     * reapplies the shadow from these fields before each outline pass.
     */
    public void setShadow(float radius, float dx, float dy, int shadowColor) {
        paint.setShadowLayer(radius, dx, dy, shadowColor);
        this.shadowRadius = radius;
        this.shadowDx = dx;
        this.shadowDy = dy;
        this.shadowColor = shadowColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * Pads left and right by half the width, truncated, so a width of 5 gives 2; a width of zero
     * or less leaves the padding as it was.
     */
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (this.strokeWidth > 0.0f) {
            int pad = (int) (this.strokeWidth / 2.0f);
            setPadding(pad, 0, pad, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // specModeWidth 测量模式
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        // specModeHeight 测量模式
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        // specSizeWidth 尺寸大小
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        // specSizeHeight 尺寸大小
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // In EXACTLY mode the parent's size is used; AT_MOST and UNSPECIFIED use the setSize
        // values, which are 0 before setSize is called.
        setMeasuredDimension(
                specModeWidth == MeasureSpec.EXACTLY ? specSizeWidth : (int) this.width,
                specModeHeight == MeasureSpec.EXACTLY ? specSizeHeight : (int) this.height);
    }


    private void init() {
        paint = new Paint();
        baseOffset = 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("LunarCalendarView", "LunarCalendarView mWidth = " + width + " mHeight = " + height);
        // Only strings of length 4 or 5 are drawn; null or any other length leaves the view blank.
        if (this.text != null) {
            int len = text.length();
            // Length 4: characters 0 and 1 go in the background column, character 2 is drawn large
            // and character 3 medium.
            if (len == 4) {
                {
                    // Large number
                    canvas.save();
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setTextSize(largeTextSize);
                    paint.setTypeface(altTypeface);
                    paint.setColor(color);

                    // These backups are taken right after reset, so they restore the paint's
                    // default style and stroke width for the fill pass.
                    float strokeWidthBak = paint.getStrokeWidth();
                    Paint.Style styleBak = paint.getStyle();
                    int colorBak = color;

                    // Outline pass: FILL_AND_STROKE with strokeWidth grows the glyph by the
                    // stroke, and the fill pass drawn afterwards at the same spot leaves the
                    // stroke color showing as a border.
                    paint.setColor(strokeColor);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setStrokeWidth(strokeWidth);
                    if (shadowRadius > 0.0f) {
                        setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
                    }
                    canvas.drawText(String.valueOf(this.text.charAt(2)), textX, textY, paint);

                    paint.setColor(colorBak);
                    paint.setStyle(styleBak);
                    paint.setStrokeWidth(strokeWidthBak);
                    // The shadow is cleared so that only the outline pass casts it.
                    paint.clearShadowLayer();
                    canvas.drawText(String.valueOf(this.text.charAt(2)), textX, textY, paint);
                    canvas.restore();
                }
                // Month text
                {
                    // Month words
                    canvas.save();
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setTextSize(mediumTextSize);
                    paint.setTypeface(altTypeface);
                    paint.setColor(color);

                    float strokeWidthBak = paint.getStrokeWidth();
                    Paint.Style styleBak = paint.getStyle();
                    int colorBak = color;

                    paint.setColor(strokeColor);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setStrokeWidth(strokeWidth);
                    if (shadowRadius > 0.0f) {
                        setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
                    }
                    canvas.drawText(String.valueOf(this.text.charAt(3)), subTextX, subTextY, paint);

                    paint.setColor(colorBak);
                    paint.setStyle(styleBak);
                    paint.setStrokeWidth(strokeWidthBak);
                    paint.clearShadowLayer();
                    canvas.drawText(String.valueOf(this.text.charAt(3)), subTextX, subTextY, paint);
                    canvas.restore();
                }
                {
                    // Background
                    if (null != monthBgBitmap) {
                        canvas.save();
                        paint.reset();
                        paint.setAntiAlias(true);
                        Log.d("LunarCalendarView", "LunarCalendarView monthBg X= " + bgX
                                + " Y= " + bgY);
                        canvas.drawBitmap(monthBgBitmap, bgX, bgY, paint);
                        canvas.restore();
                    }
                }
                {
                    // Month number text inside the background
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setTypeface(typeface);
                    paint.setTextSize(smallTextSize);
                    paint.setColor(colorAlt);
                    // Centres a glyph box smallTextSize wide inside the background: bgWidth 47 and
                    // size 35 put x 6 pixels in from bgX.
                    float x = bgX + (bgWidth - smallTextSize) / 2;
                    // bgHeight / 2 is integer division. The first loop pass adds charSpacing back,
                    // so the first baseline is bgY + bgHeight / 2 - baseOffset, and the second
                    // adds smallTextSize + charSpacing. With bgY 306.6, bgHeight 60, charSpacing
                    // 1, baseOffset 4 and size 35, the baselines are 332.6 and 368.6.
                    float y = bgY + bgHeight / 2 - charSpacing - baseOffset;
                    int pos = 0;
                    for (int i = 0; i < 2; i++) {
                        canvas.save();
                        // pos is 0 only for the first character, so only the later characters step
                        // down a full text size.
                        pos = i == 0 ? 0 : 1;
                        y += pos * smallTextSize + charSpacing;
                        Log.d("LunarCalendarView", "LunarCalendarView " + this.text.charAt(i)
                                + " X= " + x + " Y= " + y);
                        canvas.drawText(String.valueOf(this.text.charAt(i)), x, y, paint);
                        canvas.restore();
                    }
                }
            }
            else if (len == 5) {
                {
                    // Large number
                    canvas.save();
                    // Length 5: characters 0 to 2 go in the background column, character 3 is
                    // drawn large and character 4 medium; the layout otherwise matches the
                    // length-4 branch.
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setTextSize(largeTextSize);
                    paint.setTypeface(altTypeface);
                    paint.setColor(color);

                    float strokeWidthBak = paint.getStrokeWidth();
                    Paint.Style styleBak = paint.getStyle();
                    int colorBak = color;

                    paint.setColor(strokeColor);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setStrokeWidth(strokeWidth);
                    if (shadowRadius > 0.0f) {
                        setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
                    }
                    canvas.drawText(String.valueOf(this.text.charAt(3)), textX, textY, paint);

                    paint.setColor(colorBak);
                    paint.setStyle(styleBak);
                    paint.setStrokeWidth(strokeWidthBak);
                    paint.clearShadowLayer();
                    canvas.drawText(String.valueOf(this.text.charAt(3)), textX, textY, paint);
                    canvas.restore();
                }
                {
                    // Month text
                    canvas.save();
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setTextSize(mediumTextSize);
                    paint.setTypeface(altTypeface);
                    paint.setColor(color);

                    float strokeWidthBak = paint.getStrokeWidth();
                    Paint.Style styleBak = paint.getStyle();
                    int colorBak = color;

                    paint.setColor(strokeColor);
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setStrokeWidth(strokeWidth);
                    if (shadowRadius > 0.0f) {
                        setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
                    }
                    canvas.drawText(String.valueOf(this.text.charAt(4)), subTextX, subTextY, paint);

                    paint.setColor(colorBak);
                    paint.setStyle(styleBak);
                    paint.setStrokeWidth(strokeWidthBak);
                    paint.clearShadowLayer();
                    canvas.drawText(String.valueOf(this.text.charAt(4)), subTextX, subTextY, paint);
                    canvas.restore();
                }
                {
                    // Background
                    if (null != monthBgBitmap) {
                        canvas.save();
                        paint.reset();
                        paint.setAntiAlias(true);
                        Log.d("LunarCalendarView", "LunarCalendarView monthBg X= " + bgX
                                + " Y= " + bgY);
                        canvas.drawBitmap(monthBgBitmap, bgX, bgY, paint);
                        canvas.restore();
                    }
                }
                {
                    // Month number text inside the background
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setTypeface(typeface);
                    paint.setTextSize(smallTextSize);
                    paint.setColor(colorAlt);
                    float x = bgX + (bgWidth - smallTextSize) / 2;
                    // bgHeight / 3 is integer division, so with bgHeight 90 the first baseline is
                    // bgY + 26 and each later one is smallTextSize + charSpacing lower.
                    float y = bgY + bgHeight / 3 - charSpacing - baseOffset;
                    int pos = 0;
                    for (int i = 0; i < 3; i++) {
                        canvas.save();
                        pos = i == 0 ? 0 : 1;
                        y += pos * smallTextSize + charSpacing;
                        Log.d("LunarCalendarView", "LunarCalendarView " + this.text.charAt(i)
                                + " X= " + x + " Y= " + y);
                        canvas.drawText(String.valueOf(this.text.charAt(i)), x, y, paint);
                        canvas.restore();
                    }
                }
            }
        }
    }

    /**
     * Index 0 sets the small characters' typeface and index 1 the one for the large and medium
     * characters; other indexes are ignored, and no redraw is requested.
     */
    public void setTypeface(Typeface typeface, int index) {
        if (index == 0) {
            this.typeface = typeface;
        } else if (1 == index) {
            this.altTypeface = typeface;
        }
    }
}
