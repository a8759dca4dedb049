/*
 * Draws an altitude ruler from top to bottom. It shows six band labels at fixed fractions of
 * altitudeHeight, a mark and a flag bitmap at the band the current altitude falls in, and the
 * reading beside them in the asset font fonts/lcd2n.ttf. The constructor reads styled attributes,
 * loads both bitmaps from assets and calls computeMarkPosition. onDraw recomputes markY on each
 * pass, or pins it to the SKYLINE band when isGPSOff reports no fix, then paints bitmaps, labels
 * and reading in that order. A non-null altitudeText must be numeric, because computeMarkPosition
 * and isGPSOff both parse it.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tencent.ibg.camera.CameraStyleables;
import com.tencent.ibg.camera.R;

import java.io.IOException;
import java.io.InputStream;

public class AltitudeView extends View {
    private static final String TAG = AltitudeView.class.getSimpleName();

    private AltitudeView.Mode mode; //方向模式，可水平，可垂直
    protected float altitudeHeight; //设定方向标尺的总高度,注意：这里设定的是标尺的高度，不是整个画布的高度
    protected String altitudeText;//高度值
    protected float textSize; //设定文字大小
    protected int textColor; //文本颜色属性
    protected Typeface typeface;
    protected float markSpace; //设定标尺短小刻度的间距
    protected float markSize; //短标尺长度
    private int resourceId;

    private Bitmap markBitmap;
    private Bitmap flagBitmap;

    private Context context;
    private Paint paint;

    /**
     * 表针位置 markX,markY
     */
    private float markX, markY;

    /**
     * Each percentage is a fraction of altitudeHeight measured from the top, so higher terrain
     * sits nearer the top. With a height of 600, EVEREST lies at y 6 and BASIN at y 588.
     */
    public enum AltitudePercent {
        //珠穆朗玛峰
        EVEREST("MOUNTAIN", 0.01f),
        //高山
        MOUNTAIN("MOUNTAIN", 0.30f),
        //高原
        PLATEAU("PLATEAU", 0.50f),
        //平原
        PLAIN("PLAIN", 0.70f),
        //地平线
        SKYLINE("SKYLINE", 0.80f),
        //洼地
        BASIN("BASIN", 0.98f);


        private String name;
        private float percentage;

        AltitudePercent(String name, float percentage) {
            this.name = name;
            this.percentage = percentage;
        }

        public static String getName(int index) {
            for (AltitudePercent c : AltitudePercent.values()) {
                if (c.getPercentage() == index) {
                    return c.name;
                }
            }
            return null;
        }

        // get set 方法
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getPercentage() {
            return percentage;
        }

        public void setIndex(int index) {
            this.percentage = index;
        }
    }


    public enum Mode {

        VERTICAL(0), //垂直方向标尺
        HORIZONTAL(1); //水平方向标尺

        private int mIntValue;

        /**
         * Unknown integers fall back to VERTICAL through getDefault, so a missing or unmatched
         * attribute still yields a mode.
         */
        static Mode mapIntToValue(int intValue) {
            for (Mode mode : Mode.values()) {
                if (intValue == mode.getIntValue()) {
                    return mode;
                }
            }
            return getDefault();
        }

        private int getIntValue() {
            return mIntValue;
        }

        static Mode getDefault() {
            return VERTICAL;
        }

        Mode(int intValue) {
            mIntValue = intValue;
        }
    }

    public AltitudeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AltitudeView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // 初始化画笔
        paint = new Paint();
        //根据屏幕像素密度为默认值配置默认值单位
        float defTextSize = this.context.getResources().getDimension(R.dimen.altitude_default_text_size);
        float defSpace = this.context.getResources().getDimension(R.dimen.altitude_default_space);
        float defMarkSize = this.context.getResources().getDimension(R.dimen.altitude_default_mark_size);
        float defHeight = this.context.getResources().getDimension(R.dimen.altitude_default_Height);
        // 获取xml布局文件中设置的参数
        TypedArray a = this.context.obtainStyledAttributes(attrs,
                CameraStyleables.StyleableAttrs.altitudeViewAttrs, defStyle, 0);

        // The indices map 0 to mode, 1 to height, 2 to text, 3 to text size, 4 to colour, 5 to
        // resource id, 6 to mark size and 7 to mark space. Each default applies when the layout
        // leaves that attribute out.
        mode = Mode.mapIntToValue(a.getInteger(0, 0));
        altitudeHeight = a.getDimension(1, defHeight);
        altitudeText = a.getString(2);
        textSize = a.getDimension(3, defTextSize);
        textColor = a.getColor(4, 0x66ff0000);
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/lcd2n.ttf");
        markSpace = a.getDimension(7, defSpace);
        resourceId = a.getResourceId(5, 0);
        markSize = a.getDimension(6, defMarkSize);
        a.recycle();

        AssetManager am = context.getAssets();
        InputStream inMark = null;
        InputStream inFlag = null;
        // Both bitmaps share one try block, so if the mark image fails to open, the flag image is
        // never loaded. A bitmap left null is simply skipped in onDraw.
        try {
            inMark = am.open("altitude/altitude_mark.png");
            markBitmap = BitmapFactory.decodeStream(inMark);

            inFlag = am.open("altitude/altitude_flag.png");
            flagBitmap = BitmapFactory.decodeStream(inFlag);

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("Altitude", e.getMessage());
        } finally {
            // Each stream is closed only if it was opened; a close failure is printed and
            // otherwise ignored.
            try {
                if (inMark != null) {
                    inMark.close();
                }

                if (inFlag != null) {
                    inFlag.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Runs after altitudeHeight and altitudeText are read, since markY is derived from both.
        computeMarkPosition();

    }

    //计算标记当前位置
    protected void computeMarkPosition() {

        // A null text leaves markY unchanged; non-numeric text makes Float.valueOf throw
        // NumberFormatException.
        if (altitudeText != null) {
            float altitude = Float.valueOf(altitudeText);

            // Bands are closed at their upper end: 500 counts as PLAIN, 4000 as PLATEAU, 6000 as
            // MOUNTAIN, and anything above 6000 as EVEREST. Every negative value is BASIN,
            // including the -20000 that isGPSOff treats as no fix.
            if (altitude < 0) {
                markY = AltitudePercent.BASIN.getPercentage() * altitudeHeight;
                Log.d("Altitude", "altitude = " + altitude + ", BASIN = " + AltitudePercent.BASIN.getPercentage());
            } else if (altitude == 0) {
                markY = AltitudePercent.SKYLINE.getPercentage() * altitudeHeight;
                Log.d("Altitude", "altitude = " + altitude + ", SKYLINE = " + AltitudePercent.SKYLINE.getPercentage());
            } else if (altitude > 0 && altitude <= 500) {
                markY = AltitudePercent.PLAIN.getPercentage() * altitudeHeight;
                Log.d("Altitude", "altitude = " + altitude + ", PLAIN = " + AltitudePercent.PLAIN.getPercentage());
            } else if (altitude > 500 && altitude <= 4000) {
                markY = AltitudePercent.PLATEAU.getPercentage() * altitudeHeight;
                Log.d("Altitude", "altitude = " + altitude + ", PLATEAU = " + AltitudePercent.PLATEAU.getPercentage());
            } else if (altitude > 4000 && altitude <= 6000) {
                markY = AltitudePercent.MOUNTAIN.getPercentage() * altitudeHeight;
                Log.d("Altitude", "altitude = " + altitude + ", PLATEAU = " + AltitudePercent.MOUNTAIN.getPercentage());
            } else {
                markY = AltitudePercent.EVEREST.getPercentage() * altitudeHeight;
                Log.d("Altitude", "altitude = " + altitude + ", MOUNTAIN = " + AltitudePercent.MOUNTAIN.getPercentage());
            }

            // Lifts the mark 15 px above the band line. With a height of 600 and altitude 1200
            // (PLATEAU, 0.5), markY becomes 300 - 15 = 285.
            markY -= 15;
            Log.d("Altitude", "Mark (" + markX + ", " + markY + ")");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Without a fix the mark sits on the SKYLINE band, not the BASIN band that
        // computeMarkPosition would give for -20000.
        if (isGPSOff()) {
            markY =  AltitudePercent.SKYLINE.getPercentage() * altitudeHeight - 15;
        } else {
            computeMarkPosition();
        }

        // paint is reset before each block so the text size, colour and typeface of one block do
        // not carry into the next.
        paint.reset();

        if (markBitmap != null) {
            canvas.save();
            paint.reset();
            paint.setAntiAlias(true);

            canvas.drawBitmap(markBitmap, 40, markY, paint);
            canvas.restore();
        }

        if (flagBitmap != null) {
            canvas.save();
            paint.reset();
            paint.setAntiAlias(true);

            // The flag sits 50 px right of the mark and 5 px higher.
            canvas.drawBitmap(flagBitmap, 90, markY - 5, paint);
            canvas.restore();
        }

        if (altitudeText != null) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTextSize(24);
            paint.setColor(textColor);

            canvas.save();
            // Font top is negative, so subtracting half of it moves each baseline down and the
            // label text roughly straddles its band line instead of sitting above it.
            canvas.drawText("珠穆朗玛峰", 0, AltitudePercent.EVEREST.getPercentage() * altitudeHeight - paint.getFontMetrics().top / 2, paint);
            canvas.drawText("高山", 0, AltitudePercent.MOUNTAIN.getPercentage() * altitudeHeight - paint.getFontMetrics().top / 2, paint);
            canvas.drawText("高原", 0, AltitudePercent.PLATEAU.getPercentage() * altitudeHeight - paint.getFontMetrics().top / 2, paint);
            canvas.drawText("平原", 0, AltitudePercent.PLAIN.getPercentage() * altitudeHeight - paint.getFontMetrics().top / 2, paint);
            canvas.drawText("地平线", 0, AltitudePercent.SKYLINE.getPercentage() * altitudeHeight - paint.getFontMetrics().top / 2, paint);
            canvas.drawText("洼地", 0, AltitudePercent.BASIN.getPercentage() * altitudeHeight - paint.getFontMetrics().top / 2, paint);
            canvas.restore();
        }

        if (altitudeText != null) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            // 设置字体样式为lcd2n.ttf
            paint.setTypeface(typeface);

            canvas.save();
            if (isGPSOff()) {
                // Subtracting the negative ascent puts the top of the text about 5 px above markY,
                // lining the reading up with the mark. With no fix, "? M" replaces the value.
                canvas.drawText("? M", 136, markY - paint.getFontMetrics().ascent - 5, paint);
            } else {
                canvas.drawText(altitudeText + " M", 136, markY - paint.getFontMetrics().ascent - 5, paint);
            }
            canvas.restore();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 从系统获取该View的大小
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Outside EXACTLY mode the view asks for 320 px wide and altitudeHeight tall, ignoring the
        // size offered.
        int localWidth = 320; //单位px
        int localHeight = (int) altitudeHeight;

        // 获取该View的宽度
        if (widthMode == MeasureSpec.EXACTLY) {
            localWidth = widthSize;
        }
        // 获取该View的高度
        if (heightMode == MeasureSpec.EXACTLY) {
            localHeight = heightSize;
        }

        // 设置该view的宽和高
        setMeasuredDimension(localWidth, localHeight);
    }

    /**
     * Exactly -20000 means GPS off. A non-null altitudeText must be numeric, since
     * Double.parseDouble throws otherwise.
     */
    public boolean isGPSOff() {
        // Without an altitude value there is no fix yet, which shows as GPS off.
        Log.d("Altitude", "isGPSOff, altitudeText = " + altitudeText);
        return altitudeText == null || Double.parseDouble(altitudeText) == -20000;
    }
}
