/*
 * Draws a string split across the slots of a SparseArray of TextAttr: each slot names a range of
 * the string, and the slot chosen by the alignment from setLayout supplies the frame, color, size,
 * inset, angle and optional background image. If no typeface is set but a bitmap source is, onDraw
 * instead decodes that bitmap on every draw and fits it into the padded area, lowered to line up
 * with the first slot. Only the six-argument constructor sets widths and paint, which onMeasure
 * and onDraw need. The setters only store values for the next draw.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.tencent.watermark.TextAttr;
import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.logging.Logger;

/**
 * Draws text split into TextAttr slots with per-slot color, size, bounds, alignment and
 * rotation. When no typeface is set and a bitmap source is given, it draws a bitmap instead.
 */
public class PropertyTextView extends View {

	/**
	 * Slots in key order; valueAt(i) for the i-th slot supplies the character range, and the slot
	 * picked by alignment supplies the style.
	 */
	private SparseArray<TextAttr> segments;
	private Paint paint;
	private Context context;
	/**
	 * Default size: element 0 is the width and element 1 the height, used by onMeasure when the
	 * parent's size is not exact.
	 */
	private int[] widths;

	private String text;
	private int length;
	/**
	 * Text size for slots whose mTextSize is -1.
	 */
	private float baseTextSize;

	private int outlineColor;
	private float outlineWidth;
	private float shadowRadius;
	private float shadowDx;
	private float shadowDy;
	private int shadowColor;

	/**
	 * "left" and "right" select the slot mapping in onDraw; any other value, including null,
	 * centres against totalCount.
	 */
	private String alignment;
	private int marginStart;
	private int marginEnd;
	/**
	 * Slot count that the centred mapping is computed against, given through setLayout.
	 */
	private int totalCount;

	/**
	 * Last decoded image; it is recycled at the start of each image draw and whenever the text
	 * path runs.
	 */
	private Bitmap bitmap;
	private String bitmapFileName;
	private String bitmapFolder;

	private Typeface typeface;

	public void setLayout(int marginStart, int marginEnd, String alignment, int totalCount) {
		this.marginStart = marginStart;
		this.marginEnd = marginEnd;
		this.alignment = alignment;
		this.totalCount = totalCount;
	}

	public PropertyTextView(Context context, SparseArray<TextAttr> segments, int[] value,
			String text, int length, float baseSize) {
		this(context);
		this.context = context;
		this.segments = segments;
		this.widths = value;
		this.text = text;
		this.length = length;
		this.baseTextSize = baseSize;
		paint = new Paint();
	}

	public PropertyTextView(Context context) {
		super(context);
		this.context = context;
	}

	public PropertyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PropertyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// specModeWidth 测量模式
		int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
		// specModeHeight 测量模式
		int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
		// specSizeWidth 尺寸大小
		int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		// specSizeHeight 尺寸大小
		int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Starts from widths and replaces each side only when the parent gives an EXACTLY spec.
		int temWidth = widths[0];
		int temHeight = widths[1];

		if (specModeWidth == MeasureSpec.EXACTLY) {
			temWidth = specSizeWidth;
		}
		if (specModeHeight == MeasureSpec.EXACTLY) {
			temHeight = specSizeHeight;
		}
		setMeasuredDimension(temWidth, temHeight);
	}

	private void recycleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The image path needs both a null typeface and a non-empty file name; otherwise, or if
		// decoding returns null, drawing falls through to the text path.
		if (typeface == null && !TextUtils.isEmpty(bitmapFileName)) {
			recycleBitmap();
			BitmapFactory.Options options = null;
			bitmap = BitmapUtils.decodeBitmap(context, bitmapFolder, bitmapFileName, 0, options);
			if (bitmap != null) {
				canvas.save();
				paint.setFilterBitmap(true);
				int srcWidth = bitmap.getWidth();
				int srcHeight = bitmap.getHeight();

				Rect src = new Rect(0, 0, srcWidth, srcHeight);
				double imageWidth = Double.valueOf(getWidth() - getPaddingLeft()
						- getPaddingRight());
				double imageHeight = Double.valueOf(getHeight() - getPaddingTop()
						- getPaddingBottom());

				// Dividing by the larger of the two ratios fits the image inside the padded area
				// with its aspect kept, and can enlarge as well as shrink: a 200x100 bitmap in a
				// 100x100 area gives ratio 2 and a 100x50 image, while a 50x50 bitmap gives ratio
				// 0.5 and a 100x100 image.
				double ratio = Math.max(bitmap.getWidth() / imageWidth, bitmap.getHeight()
						/ imageHeight);

				double newS0W = bitmap.getWidth() / ratio;
				double newS0H = bitmap.getHeight() / ratio;

				int diffY = 0;
				if (segments != null && segments.size() > 0) {
					TextAttr firstS = segments.valueAt(0);
					// The offset is the first slot's top, plus half its spare height beyond the
					// text size, plus 6: frame top 10, height 40 and size 20 give 10 + 10 + 6 =
					// 26.
					int newS5Y = firstS.mFrame[1] + (firstS.mFrame[3] - (int) (firstS.mTextSize == -1 ? baseTextSize : firstS.mTextSize)) / 2 + 6;
					diffY = newS5Y;
				}

				int left = getPaddingLeft();
				int top = getPaddingTop() + diffY;
				int right = (int) newS0W + getPaddingLeft();
				int bottom = (int) newS0H + getPaddingTop() + diffY;
				Rect dst = new Rect(left, top, right, bottom);

				canvas.drawBitmap(bitmap, src, dst, paint);
				canvas.restore();
				return;
			}
		}
		// Text path: the image from a previous draw is released first.
		recycleBitmap();
		if (segments != null && segments.size() > 0) {
			int skipfirst = (totalCount - text.length()) / 2;
			for (int i = 0; i < segments.size(); i++) {
				TextAttr segment = segments.valueAt(i);
				TextAttr subSegment;
				// segment gives the character range and subSegment the frame and style; "left"
				// pairs slot i with itself.
				if ("left".equals(alignment)) {
					subSegment = segments.valueAt(i);
				} else if ("right".equals(alignment)) {
					// Right alignment maps the last text character to the last slot, so 5 slots
					// and a 3-character string use slots 2, 3 and 4. An index out of range ends
					// the whole draw, not just this slot.
					int index = segments.size() - text.length() + i;
					if (index >= segments.size() || index < 0) {
						return;
					} else {
						subSegment = segments.valueAt(index);
					}
				} else {
					// Centred mapping: totalCount 5 and a 3-character string use slots 1, 2 and 3.
					int index = (totalCount - text.length()) / 2 + i;
					if (index >= segments.size() || index < 0) {
						return;
					} else {
						subSegment = segments.valueAt(index);
					}
				}

				// A range that runs past the end of the text stops the draw here, so the later
				// slots are not drawn either.
				if (segment.mLocation + segment.mLength > text.length()) {
					return;
				}
				Logger.debug("PropertyTextView", "onDraw, mText = " + text + ", length = "
						+ text.length() + ", location = " + subSegment.mLocation + ", truncate length = "
						+ subSegment.mLength);
				String subText = text.substring(segment.mLocation, segment.mLocation + segment.mLength);

				Logger.debug("PropertyTextView", "onDraw, index = " + i + ", text = " + subText);

				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);

				paint.setColor(subSegment.mTextColor);

				// An mTextSize of -1 means baseTextSize is used.
				float textSize = (subSegment.mTextSize == -1) ? baseTextSize : subSegment.mTextSize;

				paint.setTextSize(textSize);

				if (typeface != null) {
					paint.setTypeface(typeface);
				}

				Paint.FontMetrics m = paint.getFontMetrics();
				float fontHeight = m.bottom - m.top;
				float baseLine = -m.bottom;
				float fontWidth = paint.measureText(subText);

				// The horizontal start is the frame's left edge plus the inset's first value, if
				// an inset is present.
				float offsetX;

				if (subSegment.mTextInset == null) {
					offsetX = subSegment.mFrame[0];
				} else {
					offsetX = subSegment.mFrame[0] + subSegment.mTextInset[0];
				}

				float baseX;

				if (subSegment.mTextInset == null) {
					// baseX is the vertical baseline: the frame top, plus the inset's second value
					// if present, plus the text size.
					baseX = subSegment.mFrame[1] + textSize;
				} else {
					baseX = subSegment.mFrame[1] + subSegment.mTextInset[1] + textSize;
				}

				// Width left in the frame from offsetX to its right edge. With frame left 0, width
				// 100, no inset and text 40 wide, centre alignment puts the text at 30 and right
				// alignment at 60.
				float marginEnd = (subSegment.mFrame[2] + subSegment.mFrame[0]) - offsetX;

				if ("center".equals(subSegment.mAlign)) {
					offsetX += (marginEnd - fontWidth) / 2;
				} else if ("right".equals(subSegment.mAlign)) {
					offsetX += marginEnd - fontWidth;
				}

				canvas.save();
				float pivotX = subSegment.mFrame[0] + subSegment.mFrame[2] / 2;
				float pivotY = subSegment.mFrame[1] + subSegment.mFrame[3] / 2;

				// Rotation by mAngle degrees is about the frame's centre, and the restore below
				// undoes it.
				canvas.rotate(subSegment.mAngle, pivotX, pivotY);

				// set outline parameter
				float oldStrokeWidth = paint.getStrokeWidth();

				Paint.Style oldStyle = paint.getStyle();

				int oldColor = paint.getColor();

				// The outline pass runs only when outlineWidth is above zero, and the shadow is
				// drawn only with the outline.
				if (outlineWidth > 0) {
					paint.setColor(outlineColor);
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
					paint.setStrokeWidth(outlineWidth);

					// draw text shadow
					if (shadowRadius > 0) {
						paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
					}
					canvas.drawText(subText, offsetX, baseX, paint);

				}

				// Clearing the shadow and restoring color, style and stroke makes the fill pass
				// plain text in the slot color, drawn on top of any outline.
				paint.clearShadowLayer();

				paint.setColor(oldColor);
				paint.setStyle(oldStyle);
				paint.setStrokeWidth(oldStrokeWidth);

				canvas.drawText(subText, offsetX, baseX, paint);

				// The background image is decoded on every draw and drawn after the text,
				// stretched to the frame rectangle, so it is painted over the text.
				if (!TextUtils.isEmpty(subSegment.mBackground)) {
					Bitmap bmp = BitmapUtils.decodeBitmap(context, subSegment.mBackground, 0);
					if (bmp != null) {
						Rect dst = new Rect(subSegment.mFrame[0], subSegment.mFrame[1], subSegment.mFrame[0]
								+ subSegment.mFrame[2], subSegment.mFrame[1] + subSegment.mFrame[3]);
						canvas.drawBitmap(bmp, null, dst, paint);
					}
				}

				canvas.restore();
			}
		}
	}

	public void setOutline(int color, float width) {
		outlineColor = color;
		outlineWidth = width;
	}

	public void setShadow(float radius, float dx, float dy, int shadowColor) {
		shadowRadius = radius;
		shadowDx = dx;
		shadowDy = dy;
		this.shadowColor = shadowColor;
	}

	public void setBitmapSource(String folder, String fileName) {
		this.bitmapFileName = fileName;
		this.bitmapFolder = folder;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

}
