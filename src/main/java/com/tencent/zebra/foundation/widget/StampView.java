package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.ibg.camera.CameraStyleables;
import com.tencent.ibg.camera.R;

/**
 * Draws a round stamp from three optional layers, in this order: a stroke circle, the text laid
 * out one character at a time around the top, and a logo bitmap inside the inner radius.
 */
public class StampView extends View {

	private static final String TAG = StampView.class.getSimpleName();

	/** 水印的模式, 圆形或者长方形 */
	public enum Mode {
		CIRCLE(0), RECT(1),;

		private int mIntValue;

		private Mode(int intValue) {
			mIntValue = intValue;
		}

		private int getIntValue() {
			return mIntValue;
		}

		/**
		 * An int that matches no mode falls back to CIRCLE instead of failing, so an out-of-range
		 * xml value still gives a usable mode.
		 */
		static Mode mapIntToValue(final int intValue) {
			for (Mode value : Mode.values()) {
				if (intValue == value.getIntValue()) {
					return value;
				}
			}
			return getDefault();

		}

		static Mode getDefault() {
			return CIRCLE;
		}
	}

	private Context context;

	/** the dimension of the outer rectangle of the stamp */
	protected float stampSize;
	/** the dimension of the base ellipse of the text */
	protected float baseRadius;
	/** the radius to draw the text */
	protected float textRadius;
	/** the radius of the outer circle of the stamp */
	protected float outerRadius;
	/** the radius of the content desc that is surrounded by the circle stroke and the text */
	protected float innerRadius;
	/** the radius to draw circle stroke */
	protected float strokeRadius;

	/** the stamp mod, eg.circle, square */
	private Mode mode;
	/** the content description */
	protected String text;
	/** the color of text */
	protected int textColor;
	/** the size of text */
	protected float textSize;
	/** the stroke width of the circle of a stamp */
	protected float strokeWidth;
	/** the stroke color */
	protected int strokeColor;
	/** the dimension of the padding between the outer circle and the text */
	protected float gap;
	/** the dimension of the margin between the text and the inner circle */
	protected float margin;
	/** the style sheet */
	protected Typeface typeface;

	/** the bitmap for logo */
	private int bitmapResId;
	private Bitmap bitmap;
	private RectF bitmapRect;

	private Path path;
	private Paint paint;

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	/**
	 * when instantiated by xml file
	 *
	 * @param context
	 * @param attrs
	 */
	public StampView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StampView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		this.path = new Path();
		this.paint = new Paint();

		// read the attributes of this StampView
		float defaultTextSize = this.context.getResources().getDimension(R.dimen.stamp_default_text_size);
		float defaultStampSize = this.context.getResources().getDimension(R.dimen.stamp_default_stamp_size);

		TypedArray typedArray = this.context.obtainStyledAttributes(attrs,
				CameraStyleables.StyleableAttrs.STAMP_VIEW, defStyle, 0);

		// The indexes are positions in CameraStyleables.StyleableAttrs.STAMP_VIEW, not the order
		// of reading; stroke width is index 6 and stroke color is index 5.
		mode = Mode.mapIntToValue(typedArray.getInteger(0, Mode.getDefault().getIntValue()));
		text = typedArray.getString(1);
		textSize = typedArray.getDimension(2, defaultTextSize);
		textColor = typedArray.getColor(3, 0x66FF0000);
		stampSize = typedArray.getDimension(4, defaultStampSize);
		strokeWidth = typedArray.getDimension(6, 0.0F);
		strokeColor = typedArray.getColor(5, 0x66FF0000);
		gap = typedArray.getDimension(7, 0.0F);
		margin = typedArray.getDimension(8, 0.0F);
		bitmapResId = typedArray.getResourceId(9, 0);
		typedArray.recycle();

		// decode the logo bitmap
		if (bitmapResId != 0) {
			bitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
		}

		// This must run after the attributes are read, because every radius is derived from them.
		// A subclass that changes a size field has to call it again.
		computeDimensions();
	}

	/**
	 * compute the dimensions of any shapes
	 */
	protected void computeDimensions() {

		// Example: stampSize 200, strokeWidth 4, gap 6, textSize 20, margin 4 give outerRadius
		// 100, innerRadius 66, strokeRadius 98 and textRadius 70. The logo rect then spans 34 to
		// 166.
		outerRadius = stampSize / 2;
		innerRadius = outerRadius - strokeWidth - gap - textSize - margin;
		// A stroke is centred on its radius, so it is pulled in by half its width to keep the
		// whole line inside outerRadius.
		strokeRadius = outerRadius - strokeWidth / 2;
		// The centre is fixed at outerRadius from the top-left. If the view is measured larger
		// than stampSize, the stamp stays in the top-left corner.
		centerX = centerY = outerRadius;
		baseRadius = outerRadius - strokeWidth - gap - textSize - margin;
		textRadius = baseRadius + margin;
		bitmapRect = new RectF(centerX - innerRadius, centerY - innerRadius,
				centerX + innerRadius, centerY + innerRadius);
	}

	private float centerX;
	private float centerY;

	@Override
	protected void onDraw(Canvas canvas) {
		// One Paint is shared by every layer, so each layer resets it before setting its own
		// state.
		paint.reset();
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		float textLength = text != null ? paint.measureText(text) : 0.0F;

		if (strokeWidth > 0.0F) {
			canvas.save();
			paint.reset();
			paint.setAntiAlias(true);
			paint.setColor(strokeColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			canvas.drawCircle(centerX, centerY, strokeRadius, paint);
			canvas.restore();
		}

		if (text != null) {
			canvas.save();
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			paint.setColor(textColor);
			paint.setTypeface(typeface);

			// Empty text gives 0/0, which is NaN in float, not an exception; the loop below then
			// draws nothing.
			int textLen = text.length();
			// 单个文字的长度
			float alignmentLength = textLength / textLen;
			// 根据文字总长度,相对应的中心圆的半径,计算需要旋转的像角度
			int partLen;
			// This is the angle in degrees subtended by one average-width character at textRadius,
			// 2·atan(w/2r). Example: w=20 and r=70 give about 16.3°.
			float rotateAngle = (float) (Math.atan(alignmentLength / (2.0F * textRadius)) * 180.0 * 2.0 / Math.PI);
			float textAngleHalf = rotateAngle / 2;
			int i = textLen / 2;
			partLen = textLen % 2;
			for (int n = 0; n < textLen; n++) {
				canvas.save();
				// This centres the string on the top. Odd lengths put the middle character at 0°;
				// with 3 characters the angles are -a, 0, a. Even lengths straddle 0° by half a
				// step; with 4 they are -1.5a, -0.5a, 0.5a, 1.5a.
				canvas.rotate(n * rotateAngle + (partLen == 1 ? 0.0F : textAngleHalf) - i * rotateAngle,
						centerX, centerY);
				// Each glyph is drawn upright with its baseline at textRadius above the centre and then rotated
				// into place. Shifting by half the average width centres it on the vertical axis.
				canvas.drawText(String.valueOf(text.charAt(n)), centerX - alignmentLength / 2, centerY - textRadius,
						paint);
				canvas.restore();
			}
			canvas.restore();
		}

		// bitmap is not null, draw the bitmap
		if (bitmap != null) {
			canvas.save();
			paint.reset();
			paint.setAntiAlias(true);
			// A null source rect scales the whole bitmap into bitmapRect.
			canvas.drawBitmap(bitmap, null, bitmapRect, paint);
			canvas.restore();
		}
	}

	/**
	 * set the stamp text
	 *
	 * @param text
	 *            the stamp text
	 */
	public void setStampText(String text) {
		this.text = text;
		invalidate();
	}

	public void setStampColor(int color) {
		this.textColor = color;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// AT_MOST and UNSPECIFIED both use stampSize, truncated to int, and ignore the AT_MOST
		// bound.
		setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize : (int) this.stampSize,
				(heightMode == MeasureSpec.EXACTLY) ? heightSize : (int) this.stampSize);
	}
}
