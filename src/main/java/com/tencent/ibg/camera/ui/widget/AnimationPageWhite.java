/*
 * An AnimationPage that adds nothing but a constructor passing the context to the base class.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;

public class AnimationPageWhite extends AnimationPage {

  public AnimationPageWhite(Context context) {
    super(context);
  }
}
