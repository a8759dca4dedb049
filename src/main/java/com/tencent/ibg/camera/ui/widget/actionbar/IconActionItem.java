/*
 * Image item that sets its icon from a drawable resource via setIconRes.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

/**
 * Icon item of an ActionBar.
 */
public class IconActionItem extends ActionBarItemImage {

    public void setIcon(int resId) {
        setIconRes(resId);
    }
}
