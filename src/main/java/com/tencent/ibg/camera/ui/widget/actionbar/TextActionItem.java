/*
 * Text item whose setText resolves a string resource and stores it as the title.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

/**
 * Text item of an ActionBar.
 */
public class TextActionItem extends ActionBarItemText {

    public void setText(int resId) {
        setTitle(mContext.getString(resId));
    }
}
