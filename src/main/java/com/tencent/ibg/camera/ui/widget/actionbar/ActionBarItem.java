/*
 * Base of the bar's items: subclasses build the view in createItemView, and the base caches it and
 * applies stored padding. Once the view exists, setting the icon or title calls the matching
 * change hook. Before that, the setters only store their values.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * One item of an ActionBar. The view is made on the first getView(); the setters update it in
 * place once it exists.
 */
public abstract class ActionBarItem {
    protected Context mContext;
    protected ViewGroup mActionBar;
    protected View mItemView;
    protected Drawable mDrawable;
    protected CharSequence mContentDescription;
    protected int mLeftMargin;
    protected int mTopMargin;
    protected int mRightMargin;
    protected int mBottomMargin;

    /**
     * Set by ActionBar when the item is added or its id changed; listeners receive it as the id.
     */
    int mId;
    private int[] mPadding;

    protected abstract View createItemView();

    protected void prepareItemView() {
        if (mPadding != null) {
            // Order is left, top, right, bottom, as stored by setPadding.
            mItemView.setPadding(mPadding[0], mPadding[1], mPadding[2], mPadding[3]);
        }
    }

    protected void onContentDescriptionChanged() {
    }

    protected void onDrawableChanged() {
    }

    public LinearLayout.LayoutParams getItemLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A new params object on each call, carrying the margins as they are now.
        lp.setMargins(mLeftMargin, mTopMargin, mRightMargin, mBottomMargin);
        return lp;
    }

    public View getView() {
        if (mItemView == null) {
            mItemView = createItemView();
            prepareItemView();
        }
        return mItemView;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding = new int[] {left, top, right, bottom};
        if (mItemView != null) {
            mItemView.setPadding(left, top, right, bottom);
        }
    }

    public void setIconRes(int resId) {
        // Needs mContext, which ActionBar.newItem sets; an item made any other way has it null
        // here.
        mDrawable = mContext.getResources().getDrawable(resId);
        if (mItemView != null) {
            onDrawableChanged();
        }
    }

    public void setTitle(String title) {
        mContentDescription = title;
        if (mItemView != null) {
            onContentDescriptionChanged();
        }
    }
}
