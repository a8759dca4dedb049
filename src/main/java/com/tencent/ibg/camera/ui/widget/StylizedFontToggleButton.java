/*
 * ToggleButton that applies a font from its XML attributes through FontUtil.applyFont after the
 * base constructor has run; both constructors do the same.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.tencent.ibg.common.util.FontUtil;

public class StylizedFontToggleButton extends ToggleButton {

  public StylizedFontToggleButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    FontUtil.applyFont(this, attrs);
  }

  public StylizedFontToggleButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    FontUtil.applyFont(this, attrs);
  }
}
