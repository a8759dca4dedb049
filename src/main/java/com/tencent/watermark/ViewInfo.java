/*
 * A mutable record of one view and its box. The constructor only stores the five values, and all
 * fields stay public for later updates.
 */
package com.tencent.watermark;

import com.tencent.zebra.foundation.widget.PowerImageView;

/**
 * The box an element's view was last laid out in, so nodes placed relative to it can follow it.
 */
public class ViewInfo {
    public PowerImageView mView;
    public int x;
    public int y;
    public int width;
    public int height;

    public ViewInfo(PowerImageView v, int x, int y, int width, int height) {
        this.mView = v;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
