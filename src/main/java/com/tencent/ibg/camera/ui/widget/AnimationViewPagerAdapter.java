/*
 * Pager adapter over a fixed list of AnimationPage views that callers fill through mViews.
 * instantiateItem adds the stored page itself to the pager and returns it, which is why
 * isViewFromObject compares by identity, and destroyItem removes the same page again.
 * onPageSelected keeps only the selected page animating by stopping the previous page and starting
 * the new one.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ZebraPagerAdapter;
import android.support.v4.view.ZebraViewPager;
import android.view.View;

import java.util.ArrayList;

public class AnimationViewPagerAdapter extends ZebraPagerAdapter {

  /**
   * Positions passed by the pager index straight into this list, so it must hold every page before
   * the adapter is in use.
   */
  public ArrayList<AnimationPage> mViews = new ArrayList<AnimationPage>();
  /**
   * -1 means no page is animating yet.
   */
  private int mAnimationPosition = -1;

  public AnimationViewPagerAdapter(Context context) {
  }

  @Override
  public int getCount() {
    return mViews.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public int getItemPosition(Object object) {
    return super.getItemPosition(object);
  }

  @Override
  public void startUpdate(View container) {
  }

  @Override
  public Object instantiateItem(View container, int position) {
    // Pages are reused rather than created, so a page must not still have a parent when added
    // again, or Android's addView throws.
    AnimationPage page = mViews.get(position);
    ((ZebraViewPager) container).addView(page);
    return page;
  }

  @Override
  public void destroyItem(View container, int position, Object object) {
    AnimationPage page = mViews.get(position);
    ((ZebraViewPager) container).removeView(page);
  }

  @Override
  public void finishUpdate(View container) {
  }

  @Override
  public Parcelable saveState() {
    // Returns no state, so page contents are not saved across pager state restores.
    return null;
  }

  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
  }

  @Override
  public void onPageSelected(int position) {
    // Selecting the position that is already animating does nothing, so its animation is not
    // restarted.
    if (mAnimationPosition != position) {
      if (mAnimationPosition != -1) {
        mViews.get(mAnimationPosition).stopAnimation();
      }
      mAnimationPosition = position;
      if (mAnimationPosition != -1) {
        mViews.get(mAnimationPosition).startAnimation();
      }
    }
  }

}
