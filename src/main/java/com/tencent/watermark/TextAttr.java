/*
 * Only public fields, with no logic; unset arrays and strings stay null and numbers stay 0, so
 * readers must allow for either. mTextSize alone starts at the -1 marker.
 */
package com.tencent.watermark;

/**
 * The style of one slot of a text element's attributeList: which characters it takes
 * (mLocation, mLength), where and how they are drawn. A text size of -1 means the element's own
 * size.
 */
public class TextAttr {
    public String mAlign;
    public int mLocation;
    public int mLength;
    public float mAngle;
    public int[] mFrame;
    public int mTextColor;
    public int[] mTextInset;
    public String mBackground;
    public String mFontName;
    /**
     * -1 is a marker, not a size; any real value set here overrides the element's size.
     */
    public float mTextSize = -1;
}
