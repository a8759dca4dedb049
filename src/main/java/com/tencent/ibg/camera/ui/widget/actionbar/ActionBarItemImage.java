/*
 * Action bar item shown as an image. Its view is inflated from a layout without being attached to
 * the action bar, and the ImageView with id id_action_bar_item inside it gets the drawable and the
 * content description when the item is prepared. It is updated again whenever either one changes.
 * Layout params wrap the content, centre it vertically and apply the inherited margins.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ibg.camera.R;

public class ActionBarItemImage extends ActionBarItem {
    @Override
    protected View createItemView() {
        // Passing mActionBar as the parent, with attach false, resolves the root's layout params
        // against it without adding the view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_actionbar_item_image,
                mActionBar, false);

        return view;
    }

    @Override
    protected void prepareItemView() {
        super.prepareItemView();

        // The cast requires the layout's id_action_bar_item view to be an ImageView.
        ImageView imageButton = (ImageView) mItemView.findViewById(R.id.id_action_bar_item);
        imageButton.setImageDrawable(mDrawable);

        imageButton.setContentDescription(mContentDescription);
    }

    @Override
    protected void onContentDescriptionChanged() {
        super.onContentDescriptionChanged();

        // Only the content description changes here, so a plain View lookup is enough.
        mItemView.findViewById(R.id.id_action_bar_item).setContentDescription(mContentDescription);
    }

    @Override
    protected void onDrawableChanged() {
        super.onDrawableChanged();

        ImageView imageButton = (ImageView) mItemView.findViewById(R.id.id_action_bar_item);
        imageButton.setImageDrawable(mDrawable);
    }

    @Override
    public LinearLayout.LayoutParams getItemLayoutParams() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.setMargins(mLeftMargin, mTopMargin, mRightMargin, mBottomMargin);

        return lp;
    }
}
