/*
 * Image view that keeps the RecyclingBitmapDrawable it shows in bm even when the nine-patch built
 * from it, in bm9, is what is displayed, so rotateAndScale can rebuild both from the source
 * bitmap. setImageDrawable marks an incoming RecyclingBitmapDrawable as displayed and the outgoing
 * one as not displayed. onDraw applies the angle stored by setAngle and, when highlighted, covers
 * the view with the camera overlay's mask paint.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.watermark.ViewInfo;
import com.tencent.watermark.WatermarkFilter;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.ui.camera.CameraOverlay;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.loadimage.RecyclingBitmapDrawable;

import ua.anatolii.graphics.ninepatch.NinePatchChunk;

/**
 * An ImageView that keeps the source RecyclingBitmapDrawable alongside an optional nine-patch
 * built from it. It also applies a stored rotation and can draw the camera overlay mask when
 * highlighted.
 */
public class PowerImageView extends ImageView {
	public String keyname = null;
	/**
	 * Source bitmap drawable; setImageDrawable, setBitmapDrawable, setImageBitmap and
	 * rotateAndScale update it.
	 */
	public RecyclingBitmapDrawable bm = null;
	/**
	 * Nine-patch shown in place of bm, or null; only setImageBitmap with a patch and
	 * rotateAndScale assign it.
	 */
	public NinePatchDrawable bm9 = null;
	public ViewInfo mInfo;
	public boolean isClickable = false;
	public boolean mHasAnimator = false;
	/**
	 * When true and the overlay's mask mode is not -1, onDraw paints the mask over the view.
	 */
	public boolean highlighted = false;
	public boolean selected = false;
	public WatermarkFilter watermark;

	PointF point = new PointF();
	/**
	 * Degrees applied through setRotation on every draw; set by setAngle.
	 */
	private float rotationAngle = 0;

	private int viewWidth;
	private int viewHeight;

	private Context context;

	private static final String TAG = PowerImageView.class.getSimpleName();

	public PowerImageView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Only RecyclingBitmapDrawable tracks whether it is displayed; null and other drawables are
	 * ignored.
	 */
	static private void setDrawableFlag(Drawable drawable, boolean set) {
		if (drawable == null || !(drawable instanceof RecyclingBitmapDrawable)) {
			return;
		}
		((RecyclingBitmapDrawable) drawable).setIsDisplayed(set);
	}

	/**
	 * Rotates the source bitmap 90 degrees into a new RecyclingBitmapDrawable, so each call adds
	 * another quarter turn. When a nine-patch is present it is rebuilt from the rotated bitmap and
	 * shown; otherwise the bitmap is shown directly. Exceptions are swallowed, and if one occurs
	 * before the new image is set, the view keeps showing its previous image.
	 */
	public void rotateAndScale() {
		if (bm == null) {
			return;
		}
		if (bm9 != null) {
			try {
				Matrix m = new Matrix();
				m.postRotate(90);
				Bitmap src = bm.getBitmap();
				src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
				bm = new RecyclingBitmapDrawable(context.getResources(), src);
				bm9 = NinePatchChunk.create9PatchDrawable(getResources(),
						bm.getBitmap(), null);
				setScaleType(ScaleType.FIT_XY);
				setImageBitmap(bm, bm9);
			} catch (Exception e) {
			}
		} else {
			try {
				Matrix m = new Matrix();
				m.postRotate(90);
				Bitmap src = bm.getBitmap();
				src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
				bm = new RecyclingBitmapDrawable(context.getResources(), src);
				setScaleType(ScaleType.FIT_XY);
				setBitmapDrawable(bm);
			} catch (Exception e) {
			}
		}
	}

	public PowerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public PowerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		Log.d(TAG, "[onSizeChanged] viewW, viewH = " + viewWidth + " , " + viewHeight);

	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// params.width and params.height can be the negative MATCH_PARENT or WRAP_CONTENT
		// constants rather than pixels; onSizeChanged later stores the real size.
		viewWidth = params.width;
		viewHeight = params.height;
		Log.d(TAG, "[setLayoutParams] viewW, viewH = " + viewWidth + " , " + viewHeight);

	}

	/**
	 * bm is updated only for a RecyclingBitmapDrawable; a nine-patch or other drawable
	 * leaves the previous source bitmap in place.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		setScaleType(ScaleType.FIT_XY);
		// The previous drawable must be read before super replaces it, so that its displayed flag
		// can be cleared.
		Drawable previousDrawable = getDrawable();
		if (drawable instanceof RecyclingBitmapDrawable) {
			bm = (RecyclingBitmapDrawable) drawable;
		}
		super.setImageDrawable(drawable);
		setDrawableFlag(drawable, true);
		setDrawableFlag(previousDrawable, false);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (Util.hasHoneycomb()) {
			// Rotation is applied at draw time, so setAngle takes effect only on the next draw,
			// and only where hasHoneycomb is true.
			setRotation(rotationAngle);
		}
		super.onDraw(canvas);
		// Draw the mask over the whole view
		if (highlighted && WatermarkShow.getInstance().cameraOverlay.getMaskMode() != -1) {
			float left = getWidth();
			float top = getHeight();
			CameraOverlay oCameraOverlay = WatermarkShow.getInstance().cameraOverlay;
			// Covers the whole view, from its origin to getWidth and getHeight, with the shared
			// static mask paint.
			canvas.drawRect(0, 0, left, top, CameraOverlay.maskPaint);

		}

	}

	public void setAngle(float angle) {
		rotationAngle = angle;
		Logger.debug(TAG, "[PowerImageView] mAngle1=" + rotationAngle);
	}

	public void setBitmapDrawable(RecyclingBitmapDrawable drawable) {
		setScaleType(ScaleType.FIT_XY);
		setImageDrawable(drawable);
		// For a null drawable setImageDrawable leaves bm untouched, so this assignment is what
		// clears it; bm9 is not changed.
		bm = drawable;
	}

	/**
	 * A null patch shows the bitmap directly but leaves any earlier bm9 set, so
	 * rotateAndScale still takes its nine-patch branch.
	 */
	public void setImageBitmap(RecyclingBitmapDrawable drawable, NinePatchDrawable patchDrawable) {
		if (patchDrawable == null) {
			setBitmapDrawable(drawable);
		} else {
			setScaleType(ScaleType.FIT_XY);
			setImageDrawable(patchDrawable);
			bm = drawable;
			bm9 = patchDrawable;
		}
	}
}
