/*
 * Horizontal bar built in code: a back button, a title that takes the spare width, then item views
 * appended in the order they are added. Items are ActionBarItem objects made by reflection and
 * kept in a list. Every click, from the back button or an item, goes through dispatchAction to
 * each of the five listener slots that is set. Any number of slots may be filled at once, and all
 * of them get the same (position, id, view).
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ibg.camera.R;

import java.util.ArrayList;

/**
 * Title bar: a back (home) button on the left, the title, then the items added by the screen.
 * Every listener gets (position, id, view); the back button sends -1 for both.
 */
public class ActionBar extends LinearLayout {

    public interface OnActionBarListener {
        void onActionBarItemClicked(int position, int id, View view);
    }

    public interface OnActionClickListener {
        void onActionClick(int position, int id, View view);
    }

    public interface OnActionListener {
        void onAction(int position, int id, View view);
    }

    public interface ActionListener {
        void onActionClick(int position, int id, View view);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int id, View view);
    }

    private ImageView mHomeView;
    private TextView mTitleView;
    private ArrayList<ActionBarItem> mItems = new ArrayList<ActionBarItem>();

    private OnActionBarListener mOnActionBarListener;
    private OnActionClickListener mOnActionClickListener;
    private OnActionListener mOnActionListener;
    private ActionListener mActionListener;
    private OnItemClickListener mOnItemClickListener;

    public ActionBar(Context context) {
        super(context);
        initialize(context);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mHomeView = new ImageView(context);
        mHomeView.setImageResource(R.drawable.btn_actionbar_home_back_selector);
        mHomeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 for both position and id marks the back button, since real items have
                // positions from 0.
                dispatchAction(-1, -1, v);
            }
        });
        addView(mHomeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        mTitleView.setSingleLine(true);
        mTitleView.setTextColor(0xFF212121);
        // Width 0 with weight 1 lets the title fill the space that is left, which pushes the items
        // to the right end.
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Calls every listener that is set, in a fixed order; none of them can stop the others from
     * being called.
     */
    private void dispatchAction(int position, int id, View view) {
        if (mOnActionBarListener != null) {
            mOnActionBarListener.onActionBarItemClicked(position, id, view);
        }
        if (mOnActionClickListener != null) {
            mOnActionClickListener.onActionClick(position, id, view);
        }
        if (mOnActionListener != null) {
            mOnActionListener.onAction(position, id, view);
        }
        if (mActionListener != null) {
            mActionListener.onActionClick(position, id, view);
        }
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position, id, view);
        }
    }

    public void setOnActionBarListener(OnActionBarListener l) {
        mOnActionBarListener = l;
    }

    public void setOnActionClickListener(OnActionClickListener l) {
        mOnActionClickListener = l;
    }

    public void setOnActionListener(OnActionListener l) {
        mOnActionListener = l;
    }

    /**
     * Overload of the previous setter: the argument's type picks which slot is filled, and both
     * can be set at once.
     */
    public void setOnActionListener(ActionListener l) {
        mActionListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getTitleTextView() {
        return mTitleView;
    }

    public void setBackDrawable(Drawable drawable) {
        mHomeView.setImageDrawable(drawable);
    }

    public void setHomeDrawable(Drawable drawable) {
        mHomeView.setImageDrawable(drawable);
    }

    /**
     * The class needs a public no-argument constructor; any failure to create it becomes an
     * IllegalArgumentException carrying the class name. Context and bar are set only after
     * construction, so an item's constructor cannot use them.
     */
    public <T extends ActionBarItem> T newItem(Class<T> clazz) {
        T item;
        try {
            item = clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(clazz.getName(), e);
        }
        item.mContext = getContext();
        item.mActionBar = this;
        return item;
    }

    public <T extends ActionBarItem> T addItem(Class<T> clazz) {
        T item = newItem(clazz);
        // The id defaults to the item's position when it is added, e.g. 0 for the first item.
        addItem(item, mItems.size());
        return item;
    }

    public void addItem(ActionBarItem item, int id) {
        item.mId = id;
        mItems.add(item);
        final View view = item.getView();
        final ActionBarItem added = item;
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position and id are read at click time, so listeners receive the id from a later
                // setItem call.
                dispatchAction(mItems.indexOf(added), added.mId, v);
            }
        });
        // The item's view is created here if it does not exist yet.
        addView(view, item.getItemLayoutParams());
    }

    public void setItem(ActionBarItem item, int id) {
        // An item already in the bar only gets its id replaced; its view stays where it is.
        if (mItems.contains(item)) {
            item.mId = id;
        } else {
            addItem(item, id);
        }
    }

    public <T extends ActionBarItem> T getItem(Class<T> clazz) {
        for (ActionBarItem item : mItems) {
            if (clazz.isInstance(item)) {
                return clazz.cast(item);
            }
        }
        // With no item of that class yet, one is created and appended, so this never returns null.
        return addItem(clazz);
    }

    public void setItemIcon(IconActionItem item, int resId) {
        item.setIcon(resId);
    }

    public void setItemText(TextActionItem item, int resId) {
        item.setText(resId);
    }
}
