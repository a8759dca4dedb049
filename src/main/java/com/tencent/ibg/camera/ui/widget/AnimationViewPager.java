/*
 * A ZebraViewPager whose touch handling first offers each event to an optional delegate ViewGroup,
 * and falls back to the pager's own intercept and touch logic when no delegate is set or the
 * delegate does not consume the event.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.support.v4.view.ZebraViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class AnimationViewPager extends ZebraViewPager {

  private ViewGroup touchDelegateView;

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // When the delegate intercepts, the pager reports interception without running its own swipe
    // detection.
    if (touchDelegateView != null && touchDelegateView.onInterceptTouchEvent(ev))
      return true;
    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (touchDelegateView != null && touchDelegateView.onTouchEvent(ev))
      return true;
    return super.onTouchEvent(ev);
  }

  public AnimationViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
