/*
 * Pager that, while WatermarkShow.isLongClickModule is set, neither intercepts nor handles
 * touches, leaving the gesture to its children; otherwise both calls go to DirectionalViewPager.
 */
package com.tencent.watermark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.utils.DirectionalViewPager;
import com.tencent.zebra.util.logging.Logger;

public class WatermarkViewPager extends DirectionalViewPager
{
  public WatermarkViewPager(Context context)
  {
    super(context);
  }

  public WatermarkViewPager(Context context, AttributeSet set)
  {
    super(context, set);
  }

  /**
   * While isLongClickModule is set this returns false, so the pager does not take the gesture from
   * the child handling the long click.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event)
  {
    Logger.log("FreeMove", "WatermarkViewPager -> onInterceptTouchEvent(null)");
    if (WatermarkShow.isLongClickModule)
    {
      Logger.log("FreeMove", "WatermarkViewPager -> onInterceptTouchEvent(isLongClickModule) - " + WatermarkShow.isLongClickModule);
      return false;
    }
    return super.onInterceptTouchEvent(event);
  }

  /**
   * Returning false means the pager does not consume the event; the static flag is read again on
   * each event, so paging resumes as soon as it is cleared.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    Logger.log("FreeMove", "WatermarkViewPager -> onTouchEvent(null)");
    if (WatermarkShow.isLongClickModule)
    {
      Logger.log("FreeMove", "WatermarkViewPager -> onTouchEvent(isLongClickModule) - " + WatermarkShow.isLongClickModule);
      return false;
    }
    return super.onTouchEvent(event);
  }
}
