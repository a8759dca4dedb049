package android.support.v4.view;

/**
 * The app's pager adapter: the support PagerAdapter with its View-container calls
 * (instantiateItem, destroyItem, startUpdate, finishUpdate).
 */
public abstract class ZebraPagerAdapter extends PagerAdapter {

    /** Called by ZebraViewPager when a page becomes the selected one. */
    public void onPageSelected(int position) {
    }
}
