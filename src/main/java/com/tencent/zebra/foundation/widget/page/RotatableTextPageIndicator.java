/*
 * Shows the current page as a "current / total" label in a rotatable text view and keeps it in
 * step with a ZebraViewPager. setViewPager must run first: it registers this indicator as the
 * pager's page listener, and both updateContent and setCurrentItem read the pager. Page events
 * update currentPage, refresh the label and are passed on to an optional second listener. A drag
 * shows the indicator; going idle schedules a hide 1500 ms later, which the shared visible flag
 * cancels if fadeIn runs again before then.
 */
package com.tencent.zebra.foundation.widget.page;

import android.content.Context;
import android.support.v4.view.ZebraViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.foundation.widget.RotatableTextView;
import com.tencent.zebra.util.logging.Logger;

public class RotatableTextPageIndicator extends LinearLayout implements ZebraViewPager.OnPageChangeListener {

    /**
     * Set by fadeIn and cleared by fadeOutWithDelay; the delayed hide reads it only when it runs,
     * so a fadeIn in between keeps the indicator shown.
     */
    private volatile Boolean visible = false;

    private ZebraViewPager.OnPageChangeListener pageChangeListener;

    private int scrollState;

    private int currentPage;

    private int rotateDegree;

    private RotatableTextView textView;

    private ZebraViewPager viewPager;

    private Context context;

    public RotatableTextPageIndicator(Context context) {
        this(context, null);
    }

    public RotatableTextPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyle is accepted but not passed to the superclass.
     */
    public RotatableTextPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;

        textView = new RotatableTextView(this.context);
        textView.setTextSize(this.context.getResources().getDimension(R.dimen.text_size_small));
        textView.setBackgroundResource(R.drawable.number_bg);

        addView(textView);

    }

    public void setViewPager(ZebraViewPager view) {
        viewPager = view;
        currentPage = 0;
        // Replaces any listener already set on the pager; other code should register through
        // setOnPageChangeListener to keep receiving events.
        viewPager.setOnPageChangeListener(this);
        // With invalidate false, updateContent always takes its else branch, so the label starts
        // out INVISIBLE even when the adapter has pages.
        updateContent(false);
    }

    public void setCurrentItem(int pageIndex) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not initialize!");
        }
        viewPager.setCurrentItem(pageIndex);
        currentPage = pageIndex;
        updateContent(true);
    }

    public void setOnPageChangeListener(ZebraViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Logger.debug("RotatableTextPageIndicator", "onPageScrolled, position:" + position);
        // Tracks the page during scrolling without redrawing; the label text only changes in
        // onPageSelected or setCurrentItem.
        currentPage = position;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        Logger.debug("RotatableTextPageIndicator", "onPageSelected, position:" + position);
        currentPage = position;

        updateContent(true);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;

        Logger.debug("RotatableTextPageIndicator", "onPageScrollStateChanged, state:" + state);
        // 1: dragging
        if (state == 1) {
            fadeIn();
        }
        // 0: idle
        if (state == 0) {
            fadeOutWithDelay();
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * 设置文本的旋转角度 (0, 90, 180 or 270)
     */
    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
        if (viewPager != null) {
            updateContent(true);
        }
    }

    /**
     * The label is one-based: currentPage 0 with a count of 5 gives "1 / 5". The text view is made
     * visible only when invalidate is true and the count is positive; otherwise it is hidden. The
     * pager's adapter must be set, since its count is read here.
     */
    private void updateContent(boolean invalidate) {
        textView.setRotationAngle(rotateDegree);

        int count = viewPager.getAdapter().getCount();
        textView.setText((currentPage + 1) + " / " + count);

        Logger.debug("RotatableTextPageIndicator", "refresh content, current page:" + currentPage + "|count:" + count);

        if (count > 0 && invalidate) {
            invalidate();
            if (textView.getVisibility() != View.VISIBLE) {
                Logger.debug("RotatableTextPageIndicator", "textview is not visible, set to visible");
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    public void fadeIn() {
        Logger.debug("RotatableTextPageIndicator", "fadeIn");
        setVisibility(VISIBLE);
        visible = true;
    }

    public void fadeOutWithDelay() {
        visible = false;
        Logger.debug("RotatableTextPageIndicator", "fadeOutWithDelay, mScrollState:" + scrollState);
        // 0: idle
        if (scrollState == 0) {
            Logger.debug("RotatableTextPageIndicator", "fadeOutWithDelay, begin fade out with delay");
            // 延迟1500毫秒后再判断
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!visible) {
                        Logger.debug("RotatableTextPageIndicator", "fade out indicator");
                        setVisibility(View.INVISIBLE);
                    } else {
                        Logger.debug("RotatableTextPageIndicator", "fade out was corrupt!");
                    }
                }
            }, 1500);
        }
    }

    /**
     * Shows the indicator and, if the last scroll state was idle (its initial value), schedules it
     * to hide after 1500 ms.
     */
    public void forceShow() {
        fadeIn();
        fadeOutWithDelay();
    }
}
