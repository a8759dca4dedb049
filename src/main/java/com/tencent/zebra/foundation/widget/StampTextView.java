/*
 * A StampView with no stroke, gap or margin. Each setter stores its value in the inherited field
 * and reruns StampView's computeDimensions so that the derived sizes follow.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.util.AttributeSet;

public class StampTextView extends StampView {
    public StampTextView(Context context) {
        this(context, null);
    }

    public StampTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StampTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // These are set after the superclass constructor has run, so computeDimensions is called
        // again to pick up the zeros.
        this.strokeWidth = 0;
        this.gap = 0;
        this.margin = 0;
        super.computeDimensions();
    }

    public void setStampSize(int stampSize) {
        this.stampSize = stampSize;
        super.computeDimensions();
    }

    public CharSequence getText() {
        return this.text;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        super.computeDimensions();
    }
}
