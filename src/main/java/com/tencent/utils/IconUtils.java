/*
 * Renders a label image on a transparent ARGB_8888 bitmap sized to fit: the icon, if any, centred
 * at the top, and white anti-aliased text centred in a strip below.
 */
package com.tencent.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws filter icons with their names.
 */
public class IconUtils {

    /**
     * The icon with the text centred below it. Without an icon only the text is drawn.
     */
    public static Bitmap composeIconWithText(Context context, Bitmap icon, String text, int textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // A null text draws nothing but still reserves the text strip.
        String label = text == null ? "" : text;
        Rect bounds = new Rect();
        paint.getTextBounds(label, 0, label.length(), bounds);
        int gap = textSize / 3;
        int iconWidth = icon != null ? icon.getWidth() : 0;
        int iconHeight = icon != null ? icon.getHeight() : 0;
        // Both sides are at least 1 because createBitmap rejects a zero size. A 100x100 icon with
        // textSize 30 gives gap 10 and a 100x150 bitmap when the text is under 90 pixels wide.
        int width = Math.max(1, Math.max(iconWidth, bounds.width() + gap));
        int height = Math.max(1, iconHeight + gap + textSize + gap);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (icon != null) {
            canvas.drawBitmap(icon, (width - iconWidth) / 2f, 0, null);
        }
        // Align.CENTER makes x the text's middle; the baseline sits textSize below the first gap,
        // raised by half the descent.
        canvas.drawText(label, width / 2f, iconHeight + gap + textSize - paint.descent() / 2, paint);
        return result;
    }
}
