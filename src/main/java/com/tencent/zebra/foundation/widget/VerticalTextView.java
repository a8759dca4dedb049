/*
 * Draws text in vertical columns, with layoutChar placing each character. The first columnCapacity
 * characters fill the first column and the rest go to a second column. A scaled top bracket image
 * sits at the head of the first column and a bottom bracket just after the last character. With no
 * typeface, a scaled image named by setImage is drawn instead. The character loop leaves the last
 * position in charX and charY, which layoutBottomBracket reads, so the brackets must be placed
 * after the loop; the image and bracket bitmaps are decoded and scaled again on every draw.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.CameraStyleables.StyleableAttrs;
import com.tencent.zebra.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public class VerticalTextView extends View {
	private Context context;
	private Paint paint;
	
	private String text;
	protected Typeface typeface = null;

	protected	int textColor;

	private	float padding;

	/**
	 * 宽度默认值
	 */
	protected	float	viewWidth;
	/**
	 * 高度默认值
	 */
	protected float viewHeight;
	/**
	 * 文字大小
	 */
	private	float	fontSize;
	 /**
	  * 行内间距
	  */
	protected	float	verticalSpace;
	 /**
	  * 行间间距
	  */
	protected	float	horizontalSpace;
	 /**
	  * 第二行起始Y轴空出来的高
	  */
	protected	float	secondLineHeaderSpace;
	/**
	 * 头尾留出的空间(竖排空间)
	 */
	private	float	textStartOffset = 14;
	 /**
	  * 从右向左排列时X轴边界留下的间距
	  */
	private	float	leftStartXOffset;
	/**
	  * 从左向右排列时X轴边界留下的间距
	  */
	private	float	rightStartXOffset;
	 /**
	  * Y轴统一偏差
	  */
	private	float	headerOffset;
	
	/**
	 * Bracket draw positions, set by layoutTopBracket and layoutBottomBracket just before each
	 * bracket is drawn; bracketWidth holds the scaled top bracket's width.
	 */
	private	float	bottomBracketX;
	private	float	bottomBracketY;
	private	float	topBracketX;
	private	float	topBracketY;
	private	float	bracketWidth;
	
	/**
	 * The text orientation.
	 */
	public enum LineOrientation {
	    leftToRight, rightToLeft
	}
	
	/**
	 * The text orientation
	 */
	private LineOrientation orientation = LineOrientation.rightToLeft;
	
	/**
	 * Size of the first column: indices 0 to 10 go there, and index 11 onward goes to the second
	 * column.
	 */
	private int columnCapacity = 11;
	
	private int lineCount;

	/**
	 * Passing null switches onDraw to image mode through shouldDrawImage; no redraw is requested
	 * here.
	 */
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}


	private	float	paddingLeft = 0;
	/**
	 * 文字右边填充值
	 */
	private	float	paddingRight = 0;
	/**
	 * 文字上端填充值
	 */
	private	float	paddingTop = 0;
	/**
	 * 文字下端填充值
	 */
	private	float	paddingBottom = 0;

	
	/**
	 * Baseline of the character last placed by layoutChar. onDraw draws there and
	 * layoutBottomBracket offsets from it, so after the loop it holds the last character's
	 * position. With empty text it keeps its earlier value, which is 0,0 at first.
	 */
	float charX = 0;
	float charY = 0;
	private Bitmap topBracketBitmap;
	private Bitmap bottomBracketBitmap;
	
	private Bitmap imageBitmap;
	private Bitmap scaledBitmap;
	
	private String imageDir = null;
	private String imageName = "shiju.png";
	
	private int replaceImgX = 70;
	
	public VerticalTextView(Context context) {
		this(context, null);
	}

	public VerticalTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public  VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaint();
		float  defaultWidth = this.context.getResources().getDimension(R.dimen.vertical_text_default_width);
		float defaultHeight = this.context.getResources().getDimension(R.dimen.vertical_text_default_height);
		float defaultTextSize = this.context.getResources().getDimension(R.dimen.vertical_text_default_text_size);
		float defaultVerticalSpace = this.context.getResources().getDimension(R.dimen.vertical_text_default_vertical_space);
		float defaultHorizontalSpace = this.context.getResources().getDimension(R.dimen.vertical_text_default_horizontal_space);
		float defaultSecondLineHeaderSpace = this.context.getResources().getDimension(R.dimen.vertical_text_default_second_line_header_space);
		float defaultLeftStartXOffset = this.context.getResources().getDimension(R.dimen.vertical_text_default_left_start_x_offset);
		float defaultRightStartXOffset = this.context.getResources().getDimension(R.dimen.vertical_text_default_right_start_x_offset);
		float defaultPaddingLeft = this.context.getResources().getDimension(R.dimen.vertical_text_default_padding_left);
		float defaultPaddingTop = this.context.getResources().getDimension(R.dimen.vertical_text_default_padding_top);
		float defaultPaddingRight = this.context.getResources().getDimension(R.dimen.vertical_text_default_padding_right);
		float defaultPaddingBottom = this.context.getResources().getDimension(R.dimen.vertical_text_default_padding_bottom);
		float defaultHeaderOffset = this.context.getResources().getDimension(R.dimen.vertical_text_default_header_offset);
		
		// Each index selects an entry of StyleableAttrs.VERTICAL_TEXT_VIEW, and an absent
		// attribute takes the resource default read above.
		TypedArray	a = context.obtainStyledAttributes(attrs, StyleableAttrs.VERTICAL_TEXT_VIEW, defStyle, 0);
		viewWidth = a.getDimension(3, defaultWidth); 
		viewHeight = a.getDimension(4, defaultHeight);
		fontSize = a.getDimension(1, defaultTextSize);
		verticalSpace = a.getDimension(5, defaultVerticalSpace);
		horizontalSpace = a.getDimension(6, defaultHorizontalSpace);
		secondLineHeaderSpace = a.getDimension(12, defaultSecondLineHeaderSpace);
		leftStartXOffset = a.getDimension(13, defaultLeftStartXOffset);
		rightStartXOffset = a.getDimension(14, defaultRightStartXOffset);
		headerOffset = a.getDimension(15, defaultHeaderOffset);
		paddingLeft = a.getDimension(7, defaultPaddingLeft);
		paddingTop = a.getDimension(8, defaultPaddingTop);
		paddingRight = a.getDimension(9, defaultPaddingRight);
		paddingBottom = a.getDimension(10, defaultPaddingBottom);
		a.recycle();
	}

	/**
	 * No redraw is requested, so the text shows on the next draw; null text with a typeface set
	 * draws nothing.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public void setTextSize(int textSize) {
		fontSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	public void setViewSize(int mWidth, int mHeight){
		this.viewWidth = mWidth;
		this.viewHeight = mHeight;
		invalidate();
	}

	private float strokeWidth;
	private int strokeColor;

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	private	float	shadowRadius;
	private float shadowDx;
	private float shadowDy;
	private int shadowColor;
	
	/**
	 * The shadow is set on the paint at once and also stored, because onDraw resets the paint and
	 * re-applies the shadow from these fields.
	 */
	public void setShadow(float radius, float dx, float dy, int color) {
		paint.setShadowLayer(radius, dx, dy, color);
		this.shadowRadius = radius;
		this.shadowDx = dx;
		this.shadowDy = dy;
		this.shadowColor = color;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	/**
	 * Half the value goes to the view's left and right padding, e.g. 10 gives 5 px on each side
	 * and none on top or bottom. A value of 0 or less leaves the padding as it was.
	 */
	public void setTextPadding(float padding) {
		this.padding = padding;
		if (this.padding > 0) {
			int paddingTB = (int)(this.padding/2);
			setPadding(paddingTB, 0, paddingTB, 0);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	  int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	  int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	  int mWidth = MeasureSpec.getSize(widthMeasureSpec);
	  int mHeight = MeasureSpec.getSize(heightMeasureSpec);
	  // Any mode other than EXACTLY falls back to viewWidth and viewHeight, truncated to int.
	  if (widthMode != MeasureSpec.EXACTLY) {
	    mWidth = (int) this.viewWidth;
	  }
	  if (heightMode != MeasureSpec.EXACTLY) {
	    mHeight = (int) this.viewHeight;
	  }
	  setMeasuredDimension(mWidth, mHeight);
	}

	private void initPaint() {
		paint = new Paint();
	}

	/**
	 * Scaling by this makes the bracket as wide as fontSize plus a fifth of its own width. E.g.
	 * fontSize 40 and a 50 px bitmap give 40 / 50 + 0.2 = 1.0. topBracketBitmap must be non-null,
	 * and onDraw checks this before calling.
	 */
	public float getTopBracketScale(Context context) {
		float scale = (float) (fontSize/topBracketBitmap.getWidth() + 0.2);
		return scale;
	}

	public float getBottomBracketScale(Context context) {
		float scale = (float) (fontSize/bottomBracketBitmap.getWidth() + 0.2);
		return scale;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d("VerticalTextView", "VerticalTextView mWidth = " + viewWidth + " mHeight = " + viewHeight );
		paint.reset();
		if (shouldDrawImage()) {
			
			InputStream is = null;
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				imageBitmap = BitmapUtils.decodeBitmap(context, imageDir, imageName, 0, opts);
				Matrix matrix = new Matrix();
				// The image is fitted to two thirds of the view width, starting at viewWidth -
				// replaceWidth, and the 0.08 taken off the scale makes it slightly narrower. E.g.
				// viewWidth 300 and a 400 px image give replaceWidth 200, replaceImgX 100 and
				// scale 0.5 - 0.08 = 0.42, so a 168 px wide image is drawn at x 100.
				int replaceWidth = (int) (viewWidth*2/3);
				replaceImgX = (int) (viewWidth - replaceWidth);
				int bitmapWidth = imageBitmap.getWidth();
				float scale = 0;
				if (bitmapWidth > replaceWidth) {
					scale = (float)replaceWidth/bitmapWidth;
				} else {
					scale = (float)replaceWidth/bitmapWidth;
				}
				scale = scale - 0.08f;
				matrix.postScale(scale, scale);
				this.scaledBitmap= Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
			}catch (Exception e) {
				e.printStackTrace();
				Log.d("VerticalTextView", String.valueOf(e.getMessage()));
			}finally{
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The check is on imageBitmap, but the bitmap drawn is scaledBitmap, the copy made
			// from it above.
			if (imageBitmap != null) {
				canvas.save();
				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setDither(true);
				Log.d("VerticalTextView", "VerticalTextView replace img X= " + replaceImgX + " Y= " + paddingTop);
				canvas.drawBitmap(scaledBitmap, replaceImgX, paddingTop, paint);
				canvas.restore();
			}
		} else if (text != null) {
		  canvas.save();
		  paint.reset();
		  paint.setAntiAlias(true);
		  paint.setTypeface(typeface);
		  paint.setTextSize(fontSize);
		  paint.setColor(textColor);
		  
		  // The paint.reset above cleared any shadow set by setShadow, so it is applied again from
		  // the stored values.
		  if (shadowRadius > 0) {
			  setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
		  }
		  int textLength = text.length();
		  for (int i = 0; i < textLength; i++) {
			  canvas.save();
			  // Sets charX and charY for index i from the paint's current font metrics, so the
			  // text size must already be on the paint.
			  layoutChar(i);
			  Log.d("VerticalTextView", "VerticalTextView " + String.valueOf(text.charAt(i)) + " X= " + charX + " Y= " + charY);
			  // The outline is drawn first in the stroke colour; the fill goes over it.
			  if (strokeWidth > 0) {
				  paint.setStyle(Paint.Style.STROKE);
				  paint.setStrokeWidth(strokeWidth);
				  paint.setColor(strokeColor);
				  canvas.drawText(String.valueOf(text.charAt(i)), charX, charY, paint);
				  paint.setStyle(Paint.Style.FILL);
				  paint.setColor(textColor);
			  }
			  canvas.drawText(String.valueOf(text.charAt(i)), charX, charY, paint);
			  canvas.restore();
		  }
		  canvas.restore();
		  InputStream is = null;
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The brackets are read from the same imageDir as the replacement image, under
				// fixed file names.
				topBracketBitmap = BitmapUtils.decodeBitmap(context, imageDir,"top_bracket.png",0, opts);
				bottomBracketBitmap = BitmapUtils.decodeBitmap(context, imageDir,"bottom_bracket.png",0, opts);
			}catch (Exception e) {
				e.printStackTrace();
				Log.d("VerticalTextView", String.valueOf(e.getMessage()));
			}finally{
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (topBracketBitmap != null) {
			  canvas.save();
			  paint.reset();
			  paint.setAntiAlias(true);
			  paint.setFilterBitmap(true);
			  paint.setDither(true);
			  Matrix matrix = new Matrix();
			  float scale = getTopBracketScale(context);
			  matrix.postScale(scale, scale);
			  // The field is replaced by its scaled copy, and layoutTopBracket reads this copy's
			  // width, so scaling must come before layout.
			  topBracketBitmap= Bitmap.createBitmap(topBracketBitmap, 0, 0, topBracketBitmap.getWidth(), topBracketBitmap.getHeight(), matrix, true);
			  Log.d("VerticalTextView", "VerticalTextView TopBracket X= " + topBracketX + " Y= " + topBracketY);
			  layoutTopBracket();
			  canvas.drawBitmap(topBracketBitmap, topBracketX, topBracketY, paint);
			  canvas.restore();
			}
			if (bottomBracketBitmap != null) {
			  canvas.save();
			  paint.reset();
			  paint.setAntiAlias(true);
			  paint.setFilterBitmap(true);
			  paint.setDither(true);
			  Matrix matrix = new Matrix();
			  float scale = getBottomBracketScale(context);
			  matrix.postScale(scale, scale);
			  bottomBracketBitmap= Bitmap.createBitmap(bottomBracketBitmap, 0, 0, bottomBracketBitmap.getWidth(), bottomBracketBitmap.getHeight(), matrix, true);
			  Log.d("VerticalTextView", "VerticalTextView bottomBracket X= " + bottomBracketX + " Y= " + bottomBracketY);
			  // Positioned from charX and charY, which still hold the last character's baseline
			  // from the loop.
			  layoutBottomBracket();
			  canvas.drawBitmap(bottomBracketBitmap, bottomBracketX, bottomBracketY, paint);
			  canvas.restore();
			}
		}
	}
	
	private boolean shouldDrawImage() {
		return typeface == null;
	}

	/**
	 * The baseline y is line height + paddingTop + textStartOffset + verticalSpace +
	 * (verticalSpace + line height) times the row, plus headerOffset. E.g. line height 40,
	 * paddingTop 10, verticalSpace 5 and headerOffset 0 give index 2 a y of 40 + 10 + 14 + 5 + 45
	 * * 2 = 159. Second-column characters add secondLineHeaderSpace and use row (i -
	 * columnCapacity) % (columnCapacity + 3), so with capacity 11, index 25 wraps back to row 0.
	 */
	private void layoutChar(int i) {
		Paint.FontMetrics fms =paint.getFontMetrics();
		float textLineHeight = fms.bottom - fms.top;
		switch (orientation) {
		case leftToRight:
			// The first column sits at paddingLeft + rightStartXOffset, and the second column is
			// one line height plus horizontalSpace to its right.
			if (i < columnCapacity) {
				charX = paddingLeft + 0*textLineHeight + rightStartXOffset;
				charY = (i + 1 > columnCapacity ? secondLineHeaderSpace : 0) + (textLineHeight + (paddingTop +textStartOffset
						+ verticalSpace + (verticalSpace + textLineHeight)*(i % (columnCapacity + 3)))) + headerOffset;
			} else {
				charX = paddingLeft + (horizontalSpace + textLineHeight)*1 + rightStartXOffset;
				charY = (i + 1 > columnCapacity ? secondLineHeaderSpace : 0) + (textLineHeight + (paddingTop +textStartOffset
						+ verticalSpace + (verticalSpace + textLineHeight)*((i - columnCapacity) %(columnCapacity + 3)))) + headerOffset;
			}
			break;
		case rightToLeft:
			if (i < columnCapacity) {
				// The first column sits one line height in from viewWidth - paddingRight -
				// leftStartXOffset, and the second column twice (horizontalSpace + line height) in
				// from that edge.
				charX = viewWidth - paddingRight - 1*textLineHeight - leftStartXOffset ;
				charY = (i + 1 > columnCapacity ? secondLineHeaderSpace : 0) + (textLineHeight + (paddingTop +textStartOffset
						+ verticalSpace + (verticalSpace + textLineHeight)*(i % columnCapacity))) + headerOffset;
			} else {
				charX = viewWidth - paddingRight - (horizontalSpace + textLineHeight)*2 - leftStartXOffset;
				charY = (i + 1 > columnCapacity ? secondLineHeaderSpace : 0) + (textLineHeight + (paddingTop +textStartOffset
						+ verticalSpace + (verticalSpace + textLineHeight)*((i - columnCapacity) %(columnCapacity + 3)))) + headerOffset;
			}
			break;
		default:
			if (i < columnCapacity) {
				charX = viewWidth - paddingRight - 1*textLineHeight - leftStartXOffset ;
				charY = (i + 1 > columnCapacity ? secondLineHeaderSpace : 0) + (textLineHeight + (paddingTop +textStartOffset
						+ verticalSpace + (verticalSpace + textLineHeight)*(i % columnCapacity))) + headerOffset;
			} else {
				charX = viewWidth - paddingRight - (horizontalSpace + textLineHeight)*2 - leftStartXOffset;
				charY = (i + 1 > columnCapacity ? secondLineHeaderSpace : 0) + (textLineHeight + (paddingTop +textStartOffset
						+ verticalSpace + (verticalSpace + textLineHeight)*((i - columnCapacity) %(columnCapacity + 3)))) + headerOffset;
			}
			break;
		}
	}
	
	/**
	 * Offsets from the last character's baseline in proportion to fontSize, e.g. fontSize 40 puts
	 * the bracket 9.5 px left of it and about 13.3 px below it.
	 */
	private void layoutBottomBracket() {
		
		bottomBracketX = charX - (fontSize)/80*19;
		bottomBracketY = charY + fontSize/3;
	}
	
	/**
	 * Uses the width of the already scaled top bracket and puts y at paddingTop. Left to right,
	 * its right edge meets the first column's x. Right to left, its right edge is at viewWidth -
	 * paddingRight - leftStartXOffset + 2, which is one line height plus 2 px right of the first
	 * column's x.
	 */
	private void layoutTopBracket() {
		bracketWidth = topBracketBitmap.getWidth();
		switch (orientation) {
		case leftToRight:
			topBracketX = paddingLeft - bracketWidth + rightStartXOffset;
			topBracketY = paddingTop;
			break;
		case rightToLeft:
			topBracketX = viewWidth - paddingRight - bracketWidth - leftStartXOffset + 2;
			topBracketY = paddingTop;
			break;
		default:
			topBracketX = viewWidth - paddingRight - bracketWidth - leftStartXOffset + 2;
			topBracketY = paddingTop;
			break;
		}
	}
	
	/**
	 * Also sets the folder the bracket images are read from; no redraw is requested.
	 */
	public void setImage(String imageDir, String imageName){
		this.imageDir = imageDir;
		this.imageName = imageName;
	}
}
