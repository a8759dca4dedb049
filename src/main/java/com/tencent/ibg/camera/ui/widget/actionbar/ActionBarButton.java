/*
 * Image item whose setImageResource loads the drawable through ActionBarItem.setIconRes.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

/**
 * Image button item of an ActionBar.
 */
public class ActionBarButton extends ActionBarItemImage {

    public void setImageResource(int resId) {
        setIconRes(resId);
    }
}
