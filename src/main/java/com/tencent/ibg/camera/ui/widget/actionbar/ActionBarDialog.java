/*
 * Builds a full-width dialog whose layout comes from one packed int: the low nibble picks the
 * button style, the next nibble the placement, and the third the soft-keyboard mode. The
 * constructor picks a theme and sets window flags from those nibbles. initialize then creates
 * either an ActionBar (top-button style) or two image buttons (left/right style). addContentView
 * wraps the caller's view, placing it under the action bar in a vertical LinearLayout for the top
 * style, or alone at screen width for the left/right style. Action bar clicks come back through
 * onActionBarItemClicked and go to the left or right listener.
 */
package com.tencent.ibg.camera.ui.widget.actionbar;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ibg.camera.R;
import com.tencent.ibg.common.util.DensityUtil2;
import com.tencent.zebra.util.logging.Logger;

public class ActionBarDialog extends Dialog implements ActionBar.OnActionBarListener {
    /**
     * actionBar风格style
     */
    public static final int STYLE_TOP_BUTTON = 0x01;
    public static final int STYLE_LEFT_AND_RIGHT_BUTTON = 0x02;

    /**
     * 位置属性 gravity
     */
    public static final int GRAVITY_BOTTOM = 0x10;
    /**
     * Placement bits sit in 0xF0 of the style int, so STYLE_TOP_BUTTON | GRAVITY_BOTTOM is 0x11.
     */
    public static final int GRAVITY_FILL_PARENT = 0x20;

    /**
     * FLAG
     */
    public static final int FLAG_SHOW_IME = 0x200;
    /**
     * Keyboard bits sit in 0xF00; if both are set, SHOW wins because the constructor tests it
     * first.
     */
    public static final int FLAG_HIDE_IME = 0x100;

    private static final String TAG = "StyleableDialog";

    private int mStyle;
    private int mGravity;
    private int mImeFlag;
    private ActionBar mActionBar;
    private View mLeftButton;
    private View mRightButton;
    /**
     * Background of the wrapping content in the top style, read only by addContentView, where -1
     * means none is set.
     */
    private int mDialogBgColor = 0xffffffff;

    private Context mContext;
    private TextView mTitle;
    private LinearLayout mCurrentWholeContent;

    View.OnClickListener mLeftButtonListener;
    View.OnClickListener mRightButtonListener;


    public ActionBarDialog(Context context, int style) {
        // The theme depends on the top-button bit alone, so any style without it, including 0,
        // gets the left/right theme.
        super(context, (style & STYLE_TOP_BUTTON) == STYLE_TOP_BUTTON ? R.style.styleableDialogTheme
                : R.style.styleableDialogLeftRightTheme);
        mContext = context;
        // For example, style 0x212 splits into mStyle 0x2, mGravity 0x10 and mImeFlag 0x200.
        mStyle = style & 0x0F;
        mGravity = style & 0xF0;
        mImeFlag = style & 0xF00;

        // Fullscreen is set first, and the fill-parent placement clears it again below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置为全屏

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        // set Gravity
        if ((mGravity & GRAVITY_BOTTOM) == GRAVITY_BOTTOM) {
            // Bottom placement pins the window to the bottom edge, spanning both sides.
            wmlp.gravity = Gravity.LEFT | Gravity.RIGHT | Gravity.BOTTOM;
        } else if ((mGravity & GRAVITY_FILL_PARENT) == GRAVITY_FILL_PARENT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Width and height are MATCH_PARENT whatever the placement.
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;  // 设置对话框长

        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // set IME FLAG
        if ((mImeFlag & FLAG_SHOW_IME) == FLAG_SHOW_IME) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        } else if ((mImeFlag & FLAG_HIDE_IME) == FLAG_HIDE_IME) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // Runs last because it switches on mStyle, which is set above.
        initialize();
    }

    private void initialize() {
        /**
         * 顶上按钮风格的actionbar
         */
        switch (mStyle) {
            case STYLE_TOP_BUTTON:
                mActionBar = new ActionBar(mContext);
                mActionBar.setOnActionBarListener(this);
                mTitle = mActionBar.getTitleView();
                break;
            /**
             * 左右按钮风格的actionbar
             */
            case STYLE_LEFT_AND_RIGHT_BUTTON:
                mLeftButton = new ImageButton(mContext);
                mRightButton = new ImageButton(mContext);
                break;
        }
    }

    public void setLeftButtonText(String resource) {
        // Does nothing unless the view is a Button; ImageButton extends ImageView, so the buttons
        // made for the left/right style are never changed here.
        if (mLeftButton instanceof Button) {
            ((Button) mLeftButton).setText(resource);
        }
    }

    public void setRightButtonText(String resource) {
        if (mRightButton instanceof Button)
            ((Button) mRightButton).setText(resource);
    }

    public void setLeftButtonOnClickListener(View.OnClickListener l) {
        // Only stored here; onActionBarItemClicked reads it.
        mLeftButtonListener = l;
    }

    public void setRightButtonOnClickListener(View.OnClickListener l) {
        mRightButtonListener = l;
        // Adds the done item once, and only in the top style: after the first call mRightButton is
        // non-null, so later calls only swap the listener.
        if (mActionBar != null && mRightButton == null) {
            ActionBarButton confirm = mActionBar.newItem(ActionBarButton.class);
            confirm.setImageResource(R.drawable.btn_done_selector);
            mActionBar.addItem(confirm, R.drawable.btn_done_selector);
            mRightButton = confirm.getView();
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Fill placement is tested before bottom, so it wins if both bits are set.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if ((mGravity & GRAVITY_FILL_PARENT) == GRAVITY_FILL_PARENT) {
            lp.gravity = Gravity.FILL;
        } else if ((mGravity & GRAVITY_BOTTOM) == GRAVITY_BOTTOM) {
            lp.gravity = Gravity.BOTTOM;
        }
        switch (mStyle) {
            case STYLE_TOP_BUTTON:
                LinearLayout content = new LinearLayout(mContext);
                // Kept for getCurrentWholeContent, which returns null until this runs.
                mCurrentWholeContent = content;

                // The default 0xffffffff equals -1 as an int, so no background is set unless
                // setBackgroundColor stored another color before this call.
                if (mDialogBgColor != -1)
                    content.setBackgroundColor(mDialogBgColor);

                // The action bar gets a fixed height of 110 dip, converted to pixels.
                LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil2.dip2px(110));
                content.setOrientation(LinearLayout.VERTICAL);
                content.addView(mActionBar, contentLp);
                // The caller's view goes below the bar, keeping its own layout params.
                content.addView(view, params);
                Logger.d(TAG, "decoreViewTop:" + getWindow().getDecorView().getTop());

                super.addContentView(content, lp);
                mActionBar.onFinishInflate();
                break;
            case STYLE_LEFT_AND_RIGHT_BUTTON:
                int width = mContext.getResources().getDisplayMetrics().widthPixels;
                // The width is forced to the display width in pixels.
                lp.width = width;
                super.addContentView(view, lp);
                break;
        }
    }

    public LinearLayout getCurrentWholeContent() {
        return mCurrentWholeContent;
    }

    @Override
    public void setTitle(int resId) {
        // mTitle is set only in the top style, so titles are ignored in the left/right style.
        if (mTitle != null) {
            mTitle.setText(resId);
        }
    }

    public void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    /**
     * Set the background color.
     */
    public void setBackgroundColor(int color) {
        // Takes effect only if called before addContentView, which is where the color is applied.
        mDialogBgColor = color;
    }

    /**
     * 取得actionbar
     *
     * @return actionbar
     */
    public ActionBar getActionBarView() {
        // Null in the left/right style.
        return mActionBar;
    }

    @Override
    public void onActionBarItemClicked(int position, int id, View view) {
        // id -1 is the left button
        if (id == -1) {
            // With no left listener the dialog is cancelled, while a right click with no listener
            // does nothing.
            if (mLeftButtonListener != null)
                mLeftButtonListener.onClick(view);
            else
                cancel();
        } else {
            if (mRightButtonListener != null)
                mRightButtonListener.onClick(view);
        }
    }
}
