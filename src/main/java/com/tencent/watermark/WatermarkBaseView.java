/*
 * A plain RelativeLayout subclass that only adds the XML-inflation constructors and has no
 * behaviour of its own.
 */
package com.tencent.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 水印view基本类
 *
 */
public class WatermarkBaseView extends RelativeLayout {
    public WatermarkBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WatermarkBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
