package com.tencent.zebra.foundation.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.actionbar.ActionBar;
import com.tencent.zebra.util.logging.Logger;

/**
 * Style, gravity and soft-input state come packed in one int: the low nibble is the style, the
 * next nibble the gravity, the third nibble the IME flag.
 */
public class StyleableDialog extends Dialog {

	private static final String TAG = "StyleableDialog";
	// the gravity of the dialog
	/** the bottom position of dialog */
	public static final int GRAVITY_BOTTOM = 0x10;
	/** the dialog fills its parent */
	public static final int GRAVITY_FILL_PARENT = 0x20;

	/** top part as title */
	public static final int STYLE_TOP_BUTTON = 1;

	/** top part as title, no background dim */
	public static final int STYLE_TOP_BUTTON_NO_DIM = STYLE_TOP_BUTTON << 2;

	/** left and right button */
	public static final int STYLE_LEFT_AND_RIGHT_BUTTON = STYLE_TOP_BUTTON << 1;

	/** no background dim leftRight button */
	public static final int STYLE_LEFT_AND_RIGHT_NO_DIM = STYLE_TOP_BUTTON << 3;

	// the initial state of the soft input method
	/** the soft input method is hidden at first */
	public static final int FLAG_HIDE_IME = 0x100;

	/** the soft input method is shown at first */
	public static final int FLAG_SHOW_IME = 0x200;

	private Context mContext;
	private LinearLayout mCurrentWholeContent;

	private LinearLayout.LayoutParams mTooltipParams;
	private int mStyle;
	private int mGravity;
	private int mImeFlag;
	private boolean mHasTooltip = false;
	private int mDialogBgColor = -1;

	private ActionBar mTitleBarView;

	private TextView mTitle;

	private View mLeftButton;
	private View mRightButton;
	private View mTooltip;

	public StyleableDialog(final Context context, int dialogStyle) {
		// The theme is taken from the first bit that matches, in this order: TOP_BUTTON,
		// TOP_BUTTON_NO_DIM, LEFT_AND_RIGHT_NO_DIM. Anything else, including plain
		// LEFT_AND_RIGHT_BUTTON, gets the left/right theme.
		super(context, (dialogStyle & STYLE_TOP_BUTTON) == STYLE_TOP_BUTTON ? R.style.styleableDialogTheme
				: (dialogStyle & STYLE_TOP_BUTTON_NO_DIM) == STYLE_TOP_BUTTON_NO_DIM ? R.style.styleableDialogThemeNoDim
				: (dialogStyle & STYLE_LEFT_AND_RIGHT_NO_DIM) == STYLE_LEFT_AND_RIGHT_NO_DIM ? R.style.styleableDialogLeftRightThemeNoDim : R.style.styleableDialogLeftRightTheme);

		mContext = context;
		// Example: STYLE_TOP_BUTTON | GRAVITY_BOTTOM | FLAG_SHOW_IME = 0x211 splits into style 1,
		// gravity 0x10 and IME 0x200.
		mStyle = dialogStyle & 0xf;
		mGravity = dialogStyle & 0xf0;
		mImeFlag = dialogStyle & 0xf00;

		final Window window = getWindow();
		WindowManager.LayoutParams wmlp = window.getAttributes();

		// dialog positon
		if ((mGravity & GRAVITY_BOTTOM) == GRAVITY_BOTTOM) {
			wmlp.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
		}
		// fill the whole screen
		else if ((mGravity & GRAVITY_FILL_PARENT) == GRAVITY_FILL_PARENT) {
			// clear the fullscreen flag of the window
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// The window always fills the screen; the visible position comes from the content's
		// FrameLayout gravity.
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;

		// If both IME flags are set, SHOW takes precedence.
		if ((mImeFlag & FLAG_SHOW_IME) == FLAG_SHOW_IME) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		else if ((mImeFlag & FLAG_HIDE_IME) == FLAG_HIDE_IME) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		// Only the top-button and left/right styles (with or without dim) create views here. Other style
		// values leave the title bar and buttons null.
		switch (mStyle) {
			case STYLE_TOP_BUTTON:
			case STYLE_TOP_BUTTON_NO_DIM:
				mTitleBarView = new ActionBar(mContext);
				mTitle = mTitleBarView.getTitleTextView();
				break;
			case STYLE_LEFT_AND_RIGHT_BUTTON:
			case STYLE_LEFT_AND_RIGHT_NO_DIM:
				mLeftButton = new ImageButton(mContext);
				mRightButton = new ImageButton(mContext);
				break;
		}
	}

	/**
	 * Display just text for the button of at top-left
	 *
	 * @param s
	 *            the button text
	 */
	public void setLeftButtonText(String s) {
		// Text is applied only when the view is a Button. The ImageButton created in the
		// constructor does not extend Button.
		if (mLeftButton instanceof Button) {
			((Button) mLeftButton).setText(s);
		}
	}

	/**
	 * set the right button text
	 *
	 * @param s
	 *            the button text
	 */
	public void setRightButtonText(String s) {
		if (mRightButton instanceof Button) {
			((Button) mRightButton).setText(s);
		}
	}

	/**
	 * Set the click listener of the left button
	 *
	 * @param l
	 *            the onClick listener in the button
	 */
	public void setLeftButtonOnClickListener(View.OnClickListener l) {
		// Both button listeners require STYLE_LEFT_AND_RIGHT_BUTTON; with any other style the
		// buttons are null.
		mLeftButton.setOnClickListener(l);
	}

	public void setRightButtonOnClickListener(View.OnClickListener l) {
		mRightButton.setOnClickListener(l);
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		FrameLayout.LayoutParams dialogParam =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		// dialog positon
		if ((mGravity & GRAVITY_FILL_PARENT) == GRAVITY_FILL_PARENT) {
			dialogParam.gravity = Gravity.FILL_HORIZONTAL | Gravity.FILL_VERTICAL;
		}
		else if ((mGravity & GRAVITY_BOTTOM) == GRAVITY_BOTTOM) {
			dialogParam.gravity = Gravity.BOTTOM;
		}

		// For any style value other than these cases, nothing is added.
		switch (mStyle) {
			case STYLE_TOP_BUTTON:
			case STYLE_TOP_BUTTON_NO_DIM:
				// 最顶层的容器
				final LinearLayout wholeContent = new LinearLayout(mContext);
				mCurrentWholeContent = wholeContent;
				// -1 means no color was set. Opaque white is also -1 as an int, so it leaves the
				// background unchanged.
				if (mDialogBgColor != -1) {
					wholeContent.setBackgroundColor(mDialogBgColor);
				}

				LinearLayout.LayoutParams layoutParam =
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				wholeContent.setOrientation(LinearLayout.VERTICAL);
				// The title bar is added before the content so it sits above it in the vertical
				// layout.
				wholeContent.addView(mTitleBarView, layoutParam);
				wholeContent.addView(view, params);

				Logger.d(TAG, "decoreViewTop:" + getWindow().getDecorView().getTop());

				super.addContentView(wholeContent, dialogParam);
				break;
			case STYLE_LEFT_AND_RIGHT_BUTTON:
			case STYLE_LEFT_AND_RIGHT_NO_DIM:
				// The width is forced to the full display width in pixels.
				dialogParam.width = mContext.getResources().getDisplayMetrics().widthPixels;
				super.addContentView(view, dialogParam);
				break;
		}
	}

	/**
	 * Get the view groups that holds all the components of the dialog, including the title, background and etc.
	 *
	 * @return the view groups containing all the views of the dialog
	 */
	public LinearLayout getCurrentWholeContent() {
		return mCurrentWholeContent;
	}

	@Override
	public void setTitle(int id) {
		if (mTitle != null) {
			mTitle.setText(id);
		}
	}

	public void setTitle(String str) {
		if (mTitle != null) {
			mTitle.setText(str);
		}
	}

	/**
	 * The value is used as a color, not a resource id. It must be set before addContentView to
	 * take effect.
	 */
	public void setBackgroundColor(int resid) {
		mDialogBgColor = resid;
	}

	public ActionBar getTitleBarView() {
		return this.mTitleBarView;
	}

	public void refresh() {
		Log.v("DialogEditText", "dialog refreshing");
	}
}
