/*
 * Builds a title bar from XML attributes: a centred title and two text buttons pinned to the left
 * and right edges, each centred vertically and inset by the button margin. Each side's Style
 * chooses the button's background drawable or hides the button. Everything is set up once in the
 * constructor, since the class has no setters.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ibg.camera.CameraStyleables;
import com.tencent.ibg.camera.R;

public class TitleBarView extends RelativeLayout {
	private Context context;

	private String title;
	private String leftText;
	private String rightText;

	private Style leftStyle;
	private Style rightStyle;

	private int buttonMargin;

	private int buttonTextColor;
	private ColorStateList titleTextColors;

	private TextView leftButton;
	private TextView rightButton;
	private TextView titleView;

	public TitleBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		// the button and title text colors
		buttonTextColor = this.context.getResources().getColor(R.color.title_bar_button_text_color);
		// Loaded as a colour state list, so the title colour follows the view's state.
		titleTextColors = this.context.getResources().getColorStateList(R.drawable.title_bar_btn_text_color);

		// the margin
		int defaultButtonMargin = this.context.getResources()
				.getDimensionPixelSize(R.dimen.title_bar_button_horizontal_spacing);

		// parse the xml attribute
		TypedArray typedArray = this.context.obtainStyledAttributes(attrs,
				CameraStyleables.StyleableAttrs.TITLE_BAR_VIEW, defStyle, 0);
		// Indexes into the TITLE_BAR_VIEW attribute array: 0 and 1 are the left and right styles,
		// 2 the title, 3 and 4 the button texts, 5 the margin. A string not set in XML comes back
		// null.
		title = typedArray.getString(2);
		leftText = typedArray.getString(3);
		rightText = typedArray.getString(4);
		// Any code that matches no Style, for example 7, maps to NONE and hides that button.
		leftStyle = Style.mapIntToValue(typedArray.getInteger(0, Style.getDefault().getIntValue()));
		rightStyle = Style.mapIntToValue(typedArray.getInteger(1, Style.getDefault().getIntValue()));
		buttonMargin = typedArray.getDimensionPixelSize(5, defaultButtonMargin);
		typedArray.recycle();

		leftButton = new TextView(context);
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
		leftButton.setTextColor(buttonTextColor);
		leftButton.setGravity(Gravity.CENTER);
		// A 2px shadow shifted 2px upward, in black with 0x80 alpha.
		leftButton.setShadowLayer(2.0F, 0.0F, -2.0F, 0x80000000);
		leftButton.setText(leftText);

		rightButton = new TextView(this.context);
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
		rightButton.setTextColor(buttonTextColor);
		rightButton.setGravity(Gravity.CENTER);
		rightButton.setShadowLayer(2.0F, 0.0F, -2.0F, 0x80000000);
		rightButton.setText(rightText);
		// Has to run after both buttons exist, because it sets their visibility and backgrounds.
		updateButtonStyles();

		// title
		titleView = new TextView(this.context);
		titleView.setTextColor(titleTextColors);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0F);
		titleView.setText(title);

		// left button
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The margin is kept between each button and its own outer edge of the bar.
		layoutParam.leftMargin = buttonMargin;
		addView(leftButton, layoutParam);

		// right button
		layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParam.rightMargin = buttonMargin;
		addView(rightButton, layoutParam);

		// title view
		layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centred within the whole bar, without regard to the buttons beside it.
		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(titleView, layoutParam);

		// set background
		setBackgroundResource(R.drawable.title_bar_bg);
		// Only a floor; taller content makes the bar taller.
		setMinimumHeight(this.context.getResources().getDimensionPixelSize(R.dimen.title_bar_height));
	}

	/**
	 * update the style of the button
	 */
	private void updateButtonStyles() {
		// left button
		if (leftStyle.equals(Style.NONE)) {
			leftButton.setVisibility(GONE);
		}
		else {
			leftButton.setVisibility(VISIBLE);
			// BACK, BLACK and BLUE each pick their own drawable. The final 0 is reached by no
			// current constant, because NONE is handled above.
			int leftDrawable = leftStyle.equals(Style.BACK) ? R.drawable.btn_back
					: leftStyle.equals(Style.BLACK) ? R.drawable.btn_black
					: leftStyle.equals(Style.BLUE) ? R.drawable.btn_blue : 0;

			leftButton.setBackgroundResource(leftDrawable);
		}

		if (rightStyle.equals(Style.NONE)) {
			rightButton.setVisibility(GONE);
		}
		else {
			rightButton.setVisibility(VISIBLE);
			int rightDrawble = rightStyle.equals(Style.BACK) ? R.drawable.btn_back
					: rightStyle.equals(Style.BLACK) ? R.drawable.btn_black
					: rightStyle.equals(Style.BLUE) ? R.drawable.btn_blue : 0;

			rightButton.setBackgroundResource(rightDrawble);
		}
	}

	/**
	 * The integer codes are the values read from the XML style attributes.
	 */
	public enum Style {
		NONE(0),
		BACK(1),
		BLACK(2),
		BLUE(3),;

		private int mIntValue;

		private Style(int intValue) {
			mIntValue = intValue;
		}

		/**
		 * An overload, not Object.equals: it compares codes, and codes are unique, so it agrees
		 * with identity. A null argument throws a NullPointerException.
		 */
		boolean equals(Style style) {
			return this.mIntValue == style.getIntValue();
		}

		private int getIntValue() {
			return mIntValue;
		}

		/**
		 * Linear search over the constants, falling back to NONE when nothing matches.
		 */
		static Style mapIntToValue(final int intValue) {
			for (Style value : Style.values()) {
				if (intValue == value.getIntValue()) {
					return value;
				}
			}
			return getDefault();

		}

		static Style getDefault() {
			return NONE;
		}
	}
}
