/*
 * Builds alpha animations that fade any View in to full opacity or out to transparency, using one
 * duration per instance. Each animation is started on the view at once and also returned to the
 * caller. The two-argument overloads start from alpha 1.0. The caller's listener receives the
 * animation's callbacks.
 */
package com.tencent.zebra.ui.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeInOutDisplayer
{
  private static final int DEFAULT_DURATION = 300;
  private int mDuration;

  public FadeInOutDisplayer()
  {
    this(300);
  }

  public FadeInOutDisplayer(int duration)
  {
    this.mDuration = duration;
  }

  public Animation fadeIn(View view, Animation.AnimationListener listener)
  {
    return fadeIn(view, 1.0F, listener);
  }

  public Animation fadeIn(View view, float initAlpha, Animation.AnimationListener listener)
  {
    AlphaAnimation fadeInAnimation = new AlphaAnimation(initAlpha, 1.0F);
    fadeInAnimation.setDuration(this.mDuration);
    // Fill-after keeps the end alpha once the animation finishes; without it a faded-out view
    // would be drawn visible again.
    fadeInAnimation.setFillAfter(true);
    fadeInAnimation.setAnimationListener(listener);
    view.startAnimation(fadeInAnimation);
    return fadeInAnimation;
  }

  public Animation fadeOut(View view, float initAlpha, Animation.AnimationListener listener)
  {
    AlphaAnimation fadeOutAnimation = new AlphaAnimation(initAlpha, 0.0F);
    fadeOutAnimation.setDuration(this.mDuration);
    fadeOutAnimation.setFillAfter(true);
    fadeOutAnimation.setAnimationListener(listener);
    view.startAnimation(fadeOutAnimation);
    return fadeOutAnimation;
  }

  public Animation fadeOut(View view, Animation.AnimationListener listener)
  {
    return fadeOut(view, 1.0F, listener);
  }
}
