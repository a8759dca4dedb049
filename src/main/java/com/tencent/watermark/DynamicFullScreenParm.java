/*
 * Plain holder of drawing parameters for one dynamic full-screen object: its type, paint, text
 * values, image and background file names, size, base position and offsets, placement relative to
 * another key, font and text-size range, stroke and shadow. The constructor sets only objectType,
 * and every other field keeps its Java default until assigned.
 */
package com.tencent.watermark;

import android.graphics.Paint;

public class DynamicFullScreenParm {

    public DynamicFullScreenParm(String _type) {
        objectType = _type;
    }

    public String objectType;

    public Paint paint;
    public String[] textValue;
    public String filename;
    public int basePosition;
    public int dstWidth;
    public int dstHeight;
    public int offsetX;
    public int offsetY;
    public String relativeKeyname;
    public int relativeOffsetX;
    public int relativeOffsetY;
    public String relativeInterval;

    public String specialFont;
    public String onlineURL;
    public String backgroundFileName; //底图名字

    public int textColor;
    public float textSize;
    public float minTextSize;
    public float maxTextSize;

    public float strokeWidth;
    public int strokeColor;
    public float shaddowRadius;
    public float shaddowX;
    public float shaddowY;
    public int shaddowColor;

    public String randomPeopleTags;
}
