/*
 * Shows the name of the selected watermark category, keeps its id in the view tag, and rotates
 * itself against the device orientation.
 */
package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tencent.zebra.util.data.local.LocalPreData;

/**
 * The button that opens the watermark list. Its tag holds the chosen category id, and it turns
 * with the device like the other camera controls.
 */
public class WaterMarkBtnSwitch extends TextView {

    private String[] names;

    public WaterMarkBtnSwitch(Context context) {
        this(context, null);
    }

    public WaterMarkBtnSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        names = context.getResources().getStringArray(com.tencent.ibg.camera.R.array.watermark_category_names);
        setTag(LocalPreData.ARRAY_TIDS[0]);
    }

    /** Marks the category of the given id as the chosen one and shows its name. */
    public void setSelection(String tid) {
        if (tid == null) {
            return;
        }
        setTag(tid);
        // names and LocalPreData.ARRAY_TIDS are matched by index. The tag is set even when tid has
        // no match, and in that case the text stays as it was.
        for (int i = 0; i < LocalPreData.ARRAY_TIDS.length && i < names.length; i++) {
            if (tid.equals(LocalPreData.ARRAY_TIDS[i])) {
                setText(names[i]);
                return;
            }
        }
    }

    public void setOrientation(int orientation) {
        // Rotating by the negative angle turns the label back against the device.
        setRotation(-orientation);
    }
}
