/*
 * Reads the pressed flag from WatermarkShow on every call, so the mask mode follows it without any
 * listener.
 */
package com.tencent.zebra.ui.camera;

import android.graphics.Paint;

import com.tencent.watermark.WatermarkShow;

/**
 * The highlight over a watermark element: a translucent dark paint, shown while a watermark is
 * pressed.
 */
public class CameraOverlay {

    public static final int MASK_NONE = -1;
    public static final int MASK_PRESSED = 0;

    /**
     * One static paint shared by all users, filled black at alpha 0x66, about 40%. Changing it
     * changes every user.
     */
    public static final Paint maskPaint = new Paint();

    static {
        maskPaint.setColor(0x66000000);
        maskPaint.setStyle(Paint.Style.FILL);
    }

    public int getMaskMode() {
        return WatermarkShow.isWatermarkPressed ? MASK_PRESSED : MASK_NONE;
    }
}
