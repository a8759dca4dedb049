/*
 * Extends ViewPager so that a ZebraPagerAdapter hears page selections without extra wiring.
 * setAdapter installs an internal listener that forwards each onPageSelected to that adapter. Any
 * other adapter is set as usual and gets no listener.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's view pager: the support ViewPager, whose OnPageChangeListener (onPageScrolled,
 * onPageSelected, onPageScrollStateChanged) is reached as ZebraViewPager.OnPageChangeListener.
 */
public class ZebraViewPager extends ViewPager {

    public ZebraViewPager(Context context) {
        super(context);
    }

    public ZebraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof ZebraPagerAdapter) {
            final ZebraPagerAdapter pages = (ZebraPagerAdapter) adapter;
            // The internal listener stays set when an indicator takes the public one.
            setInternalPageChangeListener(new SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Only the selection is forwarded; the scroll and state callbacks fall through
                    // to the empty methods of SimpleOnPageChangeListener.
                    pages.onPageSelected(position);
                }
            });
        }
    }
}
