/*
 * Action bar item shown as text, where the content description string doubles as the visible
 * label. That string is set on the TextView with id id_action_bar_item when the item is prepared
 * and again whenever the description changes. Inflation and layout params follow the same pattern
 * as the image item.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ibg.camera.R;

public class ActionBarItemText extends ActionBarItem {

    @Override
    protected View createItemView() {
        //need to pass in actionbar as parent to allow width-setting
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_actionbar_item_text,
                mActionBar, false);

        return view;
    }

    @Override
    protected void prepareItemView() {
        super.prepareItemView();

        TextView textView = (TextView) mItemView.findViewById(R.id.id_action_bar_item);
        // The content description is used as the label text as well as for accessibility.
        textView.setText(mContentDescription);
        textView.setContentDescription(mContentDescription);
    }

    @Override
    protected void onContentDescriptionChanged() {
        super.onContentDescriptionChanged();

        TextView textView = (TextView) mItemView.findViewById(R.id.id_action_bar_item);
        textView.setText(mContentDescription);
        textView.setContentDescription(mContentDescription);
    }

    @Override
    public LinearLayout.LayoutParams getItemLayoutParams() {
        // The item wraps its text, is centred vertically and uses the margins held in the fields.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.setMargins(mLeftMargin, mTopMargin, mRightMargin, mBottomMargin);

        return lp;
    }
}
