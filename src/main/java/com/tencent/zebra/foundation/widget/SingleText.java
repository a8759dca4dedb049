/*
 * Plain draw record for one character, filled by SingleRotateTextView from a TextAttr plus one
 * character of its string.
 */
package com.tencent.zebra.foundation.widget;

class SingleText {
    /**
     * 文字的内容
     */
    String mText;
    /**
     * 文字背景
     */
    String mBackground;
    /**
     * 文字的颜色
     */
    int mTextColor;
    /**
     * 文字的字体
     */
    String mTextFontName;
    /**
     * 文字的大小
     */
    float mTextSize;

    /**
     * 外框大小
     */
    float mFrameSize;
    /**
     * 文字的坐标
     */
    float positionX;
    float positionY;
    /**
     * Rotation in degrees, applied about the centre of the square frame.
     */
    float mAngle;
}
