/*
 * Configures a shared dashed white stroke Paint and maps a signed fade step count to that paint's
 * alpha. Negative counts fade in, zero is fully opaque and positive counts fade out, while counts
 * outside -2..4 return the clear marker -1.
 */
package com.tencent.zebra.ui.camera;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;

/**
 * ClickableIndicator renders a rectangle of highlight
 */
public class ClickableIndicator {
    public static final int START_DELAY_MILLIS = 500;

    public static final int DISAPPEAR_PERIOD_COUNT = 4;
    public static final int APPEAR_PERIOD_COUNT = 2;

    public static final int SHOW_PERIOD = 500;

    public static final int DEFAULT_INTERVAL = 100;

    public static final int DEFAULT_INDICATOR_COLOR = Color.WHITE;
    public static final int DEFAULT_INDICATOR_WIDTH = 5;
    public static final Style DEFAULT_INDICATOR_STYLE = Style.STROKE;
    /**
     * Dashes of 10 px drawn and 7 px gaps, with the pattern starting 1 px in.
     */
    public static final PathEffect DEFAULT_INDICATOR_EFFECT = new DashPathEffect(new float[] {
            10, 7, 10, 7
    }, 1);
    public static final int DEFAULT_INDICATOR_ALPHA_MAX = 255;
    public static final int ALPHA_FOR_CLEAR = -1;

    /**
     * Static, so every new ClickableIndicator replaces the single Paint that all instances share.
     */
    public static Paint mBorderPaint = null;
    private int drawFocusAlpha = ALPHA_FOR_CLEAR;

    public ClickableIndicator() {
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(DEFAULT_INDICATOR_STYLE);
        mBorderPaint.setStrokeWidth(DEFAULT_INDICATOR_WIDTH);
        mBorderPaint.setColor(DEFAULT_INDICATOR_COLOR);
        mBorderPaint.setPathEffect(DEFAULT_INDICATOR_EFFECT);
    }

    /**
     * Integer steps give -2 to 0, -1 to 127 (255/2 rounds down), 0 to 255, 1 to 189 (3×63), 3 to
     * 63, 4 to 0, and any count below -2 or above 4 gives ALPHA_FOR_CLEAR.
     */
    public int getAlphaByPeriodCount(int count) {
        int alpha = ALPHA_FOR_CLEAR;
        if (count > DISAPPEAR_PERIOD_COUNT || count < -APPEAR_PERIOD_COUNT) {
            alpha = ALPHA_FOR_CLEAR;
        } else if (count < 0) {
            // APPEARING
            alpha = (count + APPEAR_PERIOD_COUNT) * (DEFAULT_INDICATOR_ALPHA_MAX / APPEAR_PERIOD_COUNT); 
        } else if (count == 0) {
            alpha = DEFAULT_INDICATOR_ALPHA_MAX;
        } else if (count > 0) {
            // DISSAPEARING  
           alpha = (DISAPPEAR_PERIOD_COUNT - count) * (DEFAULT_INDICATOR_ALPHA_MAX / DISAPPEAR_PERIOD_COUNT);
        }
        return alpha;
    }

    public int getDrawFocusAlpha() {
        return drawFocusAlpha;
    }

    /**
     * Stores the value and applies it to the shared static paint, so it affects drawing for every
     * instance.
     */
    public void setDrawFocusAlpha(int alpha) {
        drawFocusAlpha = alpha;
        mBorderPaint.setAlpha(drawFocusAlpha);
    }
}
