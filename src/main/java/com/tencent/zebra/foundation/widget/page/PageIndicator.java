package com.tencent.zebra.foundation.widget.page;

import android.support.v4.view.ZebraViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 *
 */
public interface PageIndicator extends ZebraViewPager.OnPageChangeListener {

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view the view pager
     */
    void setViewPager(ZebraViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view        the view pager
     * @param initialItem the start position
     */
    void setViewPager(ZebraViewPager view, int initialItem);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     *
     * <p>This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).</p>
     *
     * @param item the item
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener that will be forwarded all events.
     *
     * @param listener the listener
     */
    void setOnPageChangeListener(ZebraViewPager.OnPageChangeListener listener);

    /**
     * This method notified the adapter data-set is changed
     */
    void notifyDataSetChanged();
}
