/*
 * Node contract: lay out into a parent view group for given orientations, and refresh content.
 */
package com.tencent.watermark;

import android.content.Context;
import android.view.ViewGroup;

public interface INode {

    public abstract void layout(ViewGroup root, int oritentaion, boolean isUnlocked,
                                int cameraOrientation, Context c);

    void refreshContent();
}
