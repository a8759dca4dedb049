/*
 * Draws one dot per adapter page and fills the dot of the selected page, which it tracks itself.
 * setViewPager hands the pager this view as its page change listener. Other code therefore gets
 * page events through setOnPageChangeListener here, which forwards all three callbacks unchanged.
 * onPageSelected updates the stored index and redraws. The dot count is read from the adapter on
 * every draw, so a changed page count shows only after the next invalidate.
 */
package com.tencent.zebra.foundation.widget.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ZebraViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, one per page, with the current page's dot filled.
 */
public class CirclePageIndicator extends View implements ZebraViewPager.OnPageChangeListener {
    private ZebraViewPager viewPager;
    private ZebraViewPager.OnPageChangeListener pageChangeListener;
    private int currentPage;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius is 3 dp in pixels, so 9 px at density 3. Dot centres are four radii apart.
     */
    private final float radius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setViewPager(ZebraViewPager view) {
        viewPager = view;
        // Until this runs, onDraw draws nothing, because it returns early while there is no pager
        // or adapter.
        viewPager.setOnPageChangeListener(this);
        // Reads the page showing now, so the right dot is filled before any page change arrives.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ZebraViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float step = radius * 4;
        // Centres the row. With 3 dots, radius 6 px and step 24, a 200 px wide view puts the first
        // centre at (200 - 48) / 2 = 76, then 100 and 124.
        float x = (getWidth() - step * (count - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The selected dot is opaque white; the others are white at alpha 0x66, about 40%.
            paint.setColor(i == currentPage ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The page is stored before invalidating, so the redraw fills the new dot.
        currentPage = position;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
