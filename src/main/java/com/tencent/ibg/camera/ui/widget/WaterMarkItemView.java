/*
 * Draws one line of watermark text, right-aligned and vertically centred, in one of four rotations
 * given in degrees. setText and setTextSizeSp keep the text's width, height and baseline in
 * fields, which onMeasure and onDraw read. onMeasure sizes the text box from those fields, the
 * padding and the minimum size, swapping axes for 90 and 270, stores it in measuredWidth and
 * measuredHeight, and then reports 70 dp more along the text direction. onDraw rotates the canvas
 * and positions the text from the stored box, so the extra space stays after the text's end.
 * setOrientation, from Rotatable, changes the angle and asks for a new layout.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.android.camera.ui.Rotatable;
import com.tencent.ibg.common.util.DensityUtil2;

public class WaterMarkItemView extends View implements Rotatable {

	private float textSize;
	private Context context;
	private String text;
	private int textColor;
	/**
	 * Negative of the font's bottom metric; adding textHeight to it gives the negated top metric.
	 */
	private float baseline;
	private float textWidth;
	private float textHeight;
	private Paint paint;

	private int minWidth = 0;
	private int minHeight = 0;
	private int measuredWidth;
	private int measuredHeight;
	private int orientation;

	public WaterMarkItemView(Context context) {
		this(context, null);
	}

	public WaterMarkItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WaterMarkItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		paint = new Paint();
		text = "";
		textColor = this.context.getResources().getColor(android.R.color.white);
		// Must follow the paint and text set-up, because it measures the current text with the
		// paint.
		setTextSizeSp(14);
		orientation = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (text != null) {
			float x = 0f;
			float y = 0f;
			paint.reset();
			paint.setTextSize(textSize);
			paint.setColor(textColor);

			// Angles other than these four draw the text at 0, 0 with no rotation.
			switch (orientation) {
			case 0:
				// Right-aligns within the stored width, which does not include the 70 dp extra, so
				// that space lies after the text.
				x = measuredWidth - textWidth - getPaddingRight();
				// baseline + textHeight equals minus the font top, so the text's top edge lands at
				// (measuredHeight - textHeight) / 2, centring it.
				y = baseline + textHeight + (measuredHeight - textHeight) / 2;
				break;
			case 90:
				canvas.rotate(90);
				// After rotating 90 degrees the translate brings the drawing back over the view,
				// and width and height swap roles in the x and y formulas.
				canvas.translate(0, -measuredWidth);
				x = measuredHeight - textWidth - getPaddingRight();
				y = baseline + textHeight + (measuredWidth - textHeight) / 2;
				break;
			case 180:
				canvas.rotate(180);
				canvas.translate(-measuredWidth, -measuredHeight);
				x = measuredWidth - textWidth - getPaddingRight();
				y = baseline + textHeight + (measuredHeight - textHeight) / 2;
				break;
			case 270:
				canvas.rotate(270);
				canvas.translate(-measuredHeight, 0);
				x = measuredHeight - textWidth - getPaddingRight();
				y = baseline + textHeight + (measuredWidth - textHeight) / 2;
				break;
			}
			canvas.drawText(text, x, y, paint);
		}

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// measure width and height
		if (widthMode == MeasureSpec.EXACTLY) {
			measuredWidth = widthSize;
		} else {
			// For vertical text the box is the text turned on its side, so text height plus
			// vertical padding sets the width.
			if (orientation == 0 || orientation == 180) {
				measuredWidth = (int) (textWidth + getPaddingLeft() + getPaddingRight());
			} else {
				measuredWidth = (int) (textHeight + getPaddingTop() + getPaddingBottom());
			}
		}
		if (heightMode == MeasureSpec.EXACTLY) {
			measuredHeight = heightSize;
		} else {
			if (orientation == 0 || orientation == 180) {
				measuredHeight = (int) (textHeight + getPaddingTop() + getPaddingBottom());
			} else {
				measuredHeight = (int) (textWidth + getPaddingLeft() + getPaddingRight());
			}
		}

		if (orientation == 0 || orientation == 180) {
			if (measuredWidth < minWidth) {
				measuredWidth = minWidth;
			}
			if (measuredHeight < minHeight) {
				measuredHeight = minHeight;
			}
		} else {
			// Minimum sizes are given for the unrotated text, so they are swapped for 90 and 270.
			if (measuredWidth < minHeight) {
				measuredWidth = minHeight;
			}
			if (measuredHeight < minWidth) {
				measuredHeight = minWidth;
			}
		}

		// Extra space goes along the text direction; the stored fields keep the unpadded box that
		// onDraw uses.
		int moreSpace = DensityUtil2.dip2px(70);
		// reserve extra space along the text direction without changing the drawing area
		if (orientation == 0 || orientation == 180) {
			setMeasuredDimension(moreSpace + measuredWidth, measuredHeight);
		}else {
			setMeasuredDimension(measuredWidth, moreSpace + measuredHeight);
		}
	}

	public void setOrientationDegrees(int degrees) {
		// Does not request layout or redraw; setOrientation does both.
		this.orientation = degrees;
	}

	public void setText(String text) {
		this.text = text;

		paint.reset();
		paint.setTextSize(textSize);
		// Only the width is measured again; height and baseline depend on the text size alone.
		textWidth = paint.measureText(this.text);

		requestLayout();
		invalidate();
	}

	public void setTextSizeSp(float textSizeSp) {
		// Truncated to whole pixels, so 14 sp at a scaled density of 1.5 gives 21 px.
		this.textSize = spToPx(context, textSizeSp);
		paint.reset();
		paint.setTextSize(textSize);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		textHeight = fontMetrics.bottom - fontMetrics.top;
		baseline = -fontMetrics.bottom;
		// Neither requests layout nor invalidates, so a change made after layout needs a later
		// setText or relayout to show.
		textWidth = paint.measureText(this.text);
	}

	public void setMinSize(int width, int height) {
		minWidth = width;
		minHeight = height;
	}

	private float spToPx(Context context, float sp) {
		int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
		return px;
	}

	@Override
	public void setOrientation(int orientation, boolean animation) {
		setOrientationDegrees(orientation);
		requestLayout();
		invalidate();
	}
}
