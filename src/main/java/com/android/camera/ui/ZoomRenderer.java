/*
 * Draws a vertical zoom slider near the right edge of the overlay and turns touches on it and
 * pinch gestures into zoom indices from 0 to the maximum given to setZoomMax, reporting them to an
 * OnZoomChangedListener. The thumb does not follow these reports by itself: it is drawn from
 * mCurrentPos, which only setZoom changes. layout places the bar and its icons, and onDraw paints
 * them with the alpha of any running fade. showZoom fades the slider in and, through the Handler,
 * has hiddenZoom fade it out 2000 ms after the last call. Nothing is shown while the maximum is 0.
 */
package com.android.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.LinearInterpolator;

import com.tencent.gallery.util.OrientationSmoother;
import com.tencent.gallery.anim.Animation;
import com.tencent.gallery.anim.ListenableAnimation;
import com.tencent.ibg.camera.R;

public class ZoomRenderer extends OverlayRenderer implements
		ScaleGestureDetector.OnScaleGestureListener {
	private static final String TAG = "CAM_Zoom";
	public static final int ANI_DURATION = 400;

	public interface OnZoomChangedListener {
		public void onZoomValueChanged(int index);

		public void onZoomStart();

		public void onZoomEnd();
	}

	// The views
	Drawable mNarrowDrawable;
	Drawable mEnlargeDrawable;
	Drawable mSliderBarDrawable;
	Drawable mSiderIconDrawable;
	Drawable mSiderIconPressedDrawable;
	/**
	 * Bar bounds from layout; the touch rect is the same bar widened by 10 px on each side.
	 */
	Rect mZoomBarRect;
	Rect mZoomBarTouchRect;
	private Paint mPaint;

	private int mMaxZoom;
	private int mMinZoom;
	/**
	 * Thumb position as a fraction of the range, 1 at the top and 0 at the bottom; changed only by
	 * setZoom.
	 */
	double mCurrentPos = 0;
	/**
	 * True from a DOWN on the bar until the next UP or CANCEL; selects the pressed thumb and sends
	 * later touch events to the drag branch.
	 */
	boolean mPressed;

	private OnZoomChangedListener mListener;

	public ZoomRenderer(Context context) {
		// Load the images.
		Resources res = context.getResources();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		mZoomBarRect = new Rect();
		mZoomBarTouchRect = new Rect();

		mNarrowDrawable = res.getDrawable(R.drawable.ic_narrow_zoom);
		mEnlargeDrawable = res.getDrawable(R.drawable.ic_enlarge_zoom);
		mSliderBarDrawable = res.getDrawable(R.drawable.bg_zoom);
		mSiderIconDrawable = res.getDrawable(R.drawable.ic_slide_zoom);
		mSiderIconPressedDrawable = res
				.getDrawable(R.drawable.ic_slide_zoom_pressed);
		// Starts hidden; showZoom fades it in.
		setVisible(false);
	}

	/**
	 * A DOWN inside the touch rect while visible starts a drag. While pressed, every later event
	 * is consumed, and MOVE and UP become zoom indices. Other events return false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		int x = (int) evt.getX();
		int y = (int) evt.getY();
		if (mVisible && evt.getAction() == MotionEvent.ACTION_DOWN
				&& mZoomBarTouchRect.contains(x, y)) {
			mPressed = true;
			if (mListener != null) {
				// y maps linearly from the bottom (min) to the top (max) of the touch rect: top
				// 100, height 300, max 30 and y 250 give 30 × (300 - 250 + 100) / 300 = 15.
				int newPos = mMinZoom
						+ (mMaxZoom - mMinZoom)
						* (mZoomBarTouchRect.height() - y + mZoomBarTouchRect.top)
						/ mZoomBarTouchRect.height();
				if (newPos > mMaxZoom)
					newPos = mMaxZoom;
				if (newPos < mMinZoom)
					newPos = mMinZoom;
				mListener.onZoomValueChanged(newPos);
			}
			mOverlay.invalidate();
			return true;
		} else if (mPressed) {
			// Each drag event restarts the 2000 ms hide timer.
			showZoom();
			int dir = mMinZoom;
			int deLta = mMaxZoom - mMinZoom;
			// Same mapping as on DOWN, clamped because the finger may leave the rect while
			// dragging.
			int newPos = dir
					+ (mZoomBarTouchRect.height() - y + mZoomBarTouchRect.top)
					* deLta / mZoomBarTouchRect.height();
			if (newPos > mMaxZoom)
				newPos = mMaxZoom;
			if (newPos < mMinZoom)
				newPos = mMinZoom;
			if (evt.getAction() == MotionEvent.ACTION_MOVE) {
				if (mListener != null) {
					mListener.onZoomValueChanged(newPos);
				}
			} else if (evt.getAction() == MotionEvent.ACTION_UP) {
				mPressed = false;
				if (mListener != null) {
					mListener.onZoomValueChanged(newPos);
				}
			} else if (evt.getAction() == MotionEvent.ACTION_CANCEL) {
				mPressed = false;
			}
			mOverlay.invalidate();
			return true;
		}
		return false;
	}

	/**
	 * The minimum is fixed at 0; a maximum of 0 makes showZoom do nothing.
	 */
	public void setZoomMax(int max) {
		mMaxZoom = max;
		mMinZoom = 0;
	}

	public void setOnZoomChangeListener(OnZoomChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void layout(int l, int t, int r, int b) {
		super.layout(l, t, r, b);
		// The bar is as wide as the bar drawable, 10 px in from the right edge, one third of the
		// height and vertically centred: t 0 and b 900 give top 300 and bottom 600.
		mZoomBarRect.left = r - mSliderBarDrawable.getIntrinsicWidth() - 10;
		mZoomBarRect.right = mZoomBarRect.left
				+ mSliderBarDrawable.getIntrinsicWidth();
		mZoomBarRect.top = (b - t - (b - t) / 3) / 2 + t;
		mZoomBarRect.bottom = mZoomBarRect.top + (b - t) / 3;
		mZoomBarTouchRect.set(mZoomBarRect);
		mZoomBarTouchRect.inset(-10, 0);

		// Enlarge icon at the top of the bar, narrow icon at its bottom, and the bar drawable
		// stretched between them.
		Rect drawRect = new Rect();
		drawRect.left = mZoomBarRect.left;
		drawRect.right = drawRect.left + mEnlargeDrawable.getIntrinsicWidth();
		drawRect.top = mZoomBarRect.top;
		drawRect.bottom = drawRect.top + mEnlargeDrawable.getIntrinsicHeight();
		mEnlargeDrawable.setBounds(drawRect);

		drawRect.left = mZoomBarRect.left;
		drawRect.right = drawRect.left
				+ mSliderBarDrawable.getIntrinsicWidth();
		drawRect.top = mZoomBarRect.top
				+ mEnlargeDrawable.getIntrinsicHeight();
		drawRect.bottom = mZoomBarRect.bottom
				- mNarrowDrawable.getIntrinsicHeight();
		mSliderBarDrawable.setBounds(drawRect);

		drawRect.left = mZoomBarRect.left;
		drawRect.right = drawRect.left + mNarrowDrawable.getIntrinsicWidth();
		drawRect.top = mZoomBarRect.bottom
				- mNarrowDrawable.getIntrinsicHeight();
		drawRect.bottom = mZoomBarRect.bottom;
		mNarrowDrawable.setBounds(drawRect);
	}

	/**
	 * Bar width plus the 20 px touch margin.
	 */
	public int getZoomRenderWidth() {
		return mZoomBarTouchRect.width();
	}

	public void setZoom(int zoom) {
		// The small term avoids dividing by zero while max and min are both 0; zoom 15 with max 30
		// gives about 0.5. With min fixed at 0, zoom is already the offset.
		mCurrentPos = zoom / (mMaxZoom - mMinZoom + 0.000001);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Full opacity unless a show or hide fade is running, whose current alpha from 0 to 1
		// scales 255.
		int alpha = 255;
		if (mShowAnimation != null && mShowAnimation.isActive()) {
			alpha = (int) (255 * mShowAnimation.getCurrentAlpha());
		} else if (mHiddenAnimation != null && mHiddenAnimation.isActive()) {
			alpha = (int) (255 * mHiddenAnimation.getCurrentAlpha());
		}

		mEnlargeDrawable.setAlpha(alpha);
		mEnlargeDrawable.draw(canvas);
		mSliderBarDrawable.setAlpha(alpha);
		mSliderBarDrawable.draw(canvas);
		mNarrowDrawable.setAlpha(alpha);
		mNarrowDrawable.draw(canvas);
		if (mPressed) {
			// The thumb travels over the bar height minus its own height: top 300, height 300,
			// thumb 40 and position 0.5 give 300 + 0.5 × 260 = 430.
			int old_top = (int) (mZoomBarRect.top + (1f - mCurrentPos)
					* (mZoomBarRect.height() - mSiderIconPressedDrawable
							.getIntrinsicHeight()));
			mSiderIconPressedDrawable
					.setBounds(mZoomBarRect.left, old_top, mZoomBarRect.right,
							old_top
									+ mSiderIconPressedDrawable
											.getIntrinsicHeight());
			mSiderIconPressedDrawable.setAlpha(alpha);
			mSiderIconPressedDrawable.draw(canvas);
		} else {
			int old_top = (int) (mZoomBarRect.top + (1f - mCurrentPos)
					* (mZoomBarRect.height() - mSiderIconDrawable
							.getIntrinsicHeight()));
			mSiderIconDrawable.setBounds(mZoomBarRect.left, old_top,
					mZoomBarRect.right,
					old_top + mSiderIconDrawable.getIntrinsicHeight());
			mSiderIconDrawable.setAlpha(alpha);
			mSiderIconDrawable.draw(canvas);
		}
	}

	/**
	 * Adds twice the change in finger span to the thumb's pixel offset and converts the sum to an
	 * index: height 300, position 0.5 and 30 px of span growth give 150 + 60 = 210, so 210 × 30 /
	 * 300 = 21 with max 30. Returning true makes ScaleGestureDetector measure the next span change
	 * from this event.
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (mListener != null && mZoomBarTouchRect.height() > 0) {

			int deLta = (int) (mCurrentPos * mZoomBarTouchRect.height() + (detector
					.getCurrentSpan() - detector.getPreviousSpan()) * 2);
			// Clamped to the touch rect height so the index stays between 0 and the maximum.
			if (deLta < 0) {
				deLta = 0;
			}
			if (deLta > mZoomBarTouchRect.height()) {
				deLta = mZoomBarTouchRect.height();
			}
			int newPos = mMinZoom + deLta * (mMaxZoom - mMinZoom)
					/ mZoomBarTouchRect.height();

			mListener.onZoomValueChanged(newPos);
		}
		showZoom();
		return true;
	}

	/**
	 * Shows the slider and notifies the listener before the first onScale; returning true accepts
	 * the gesture.
	 */
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		showZoom();
		if (mListener != null) {
			mListener.onZoomStart();
		}
		update();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		if (mListener != null) {
			mListener.onZoomEnd();
		}
	}

	public static final int MSG_CANCELSCALE = 1;
	public static final int MSG_HIDDENZOOM = 2;

	/**
	 * Linear fade from the start to the end alpha, clamped to 0..1; same arithmetic as
	 * ZoomFadeAnimation but built on Animation.
	 */
	private class AlphaAnimation extends Animation {
		private final float mStartAlpha;
		private final float mEndAlpha;
		private float mCurrentAlpha = 0;

		public AlphaAnimation(float start, float end) {
			mStartAlpha = start;
			mEndAlpha = end;
			mCurrentAlpha = start;
			setInterpolator(new LinearInterpolator());
		}

		public float getAlpha() {
			return mCurrentAlpha;
		}

		@Override
		protected void onCalculate(float progress) {
			mCurrentAlpha = OrientationSmoother.clamp(mStartAlpha + (mEndAlpha - mStartAlpha)
					* progress, 0f, 1f);
		}

	}

	/**
	 * Created lazily by showZoom and hiddenZoom and reused for every later fade.
	 */
	ZoomFadeAnimation mShowAnimation;
	ZoomFadeAnimation mHiddenAnimation;
	/**
	 * Bound to the constructing thread; within the switch only MSG_HIDDENZOOM does work, calling
	 * hiddenZoom.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDDENZOOM:
				hiddenZoom();
				break;
			}
		}
	};

	/**
	 * Returns the running show fade, else the running hide fade, else null.
	 */
	@Override
	public ListenableAnimation getAnimation() {
		if (mShowAnimation != null && mShowAnimation.isActive())
			return mShowAnimation;
		if (mHiddenAnimation != null && mHiddenAnimation.isActive())
			return mHiddenAnimation;
		return null;
	}

	private class ZoomFadeAnimation extends ListenableAnimation {
		private final float mStartAlpha;
		private final float mEndAlpha;
		private float mCurrentAlpha = 0;

		public ZoomFadeAnimation(float start, float end) {
			mStartAlpha = start;
			mEndAlpha = end;
			mCurrentAlpha = start;
			setInterpolator(new LinearInterpolator());
		}

		public float getCurrentAlpha() {
			return mCurrentAlpha;
		}

		@Override
		protected void onCalculate(float progress) {
			mCurrentAlpha = OrientationSmoother.clamp(mStartAlpha
					+ (mEndAlpha - mStartAlpha) * progress, 0f, 1f);
		}
	}

	/**
	 * A fade-in starts only while hidden, and setVisible(true) runs when it starts. The pending
	 * hide message is always replaced, so the slider fades out 2000 ms after the last call.
	 */
	public void showZoom() {
		if (mMaxZoom != 0) {
			if (mShowAnimation == null) {
				mShowAnimation = new ZoomFadeAnimation(0f, 1f);
				mShowAnimation.setDuration(ANI_DURATION);
				mShowAnimation.setListener(new ListenableAnimation.AnimationListener() {
					@Override
					public void onAnimationStart(ListenableAnimation animation) {
						setVisible(true);
					}

					@Override
					public void onAnimationUpdate(ListenableAnimation animation) {
					}

					@Override
					public void onAnimationEnd(ListenableAnimation animation) {
					}
				});
			}
			if (!mVisible) {
				mShowAnimation.forceStop();
				mShowAnimation.start();
				update();
			}

			mHandler.removeMessages(MSG_HIDDENZOOM);
			mHandler.sendEmptyMessageDelayed(MSG_HIDDENZOOM, 2000);
		}
	}

	/**
	 * Fades from 1 to 0 over 400 ms and calls setVisible(false) only when the fade ends; if
	 * already hidden, nothing starts.
	 */
	public void hiddenZoom() {
		if (mHiddenAnimation == null) {
			mHiddenAnimation = new ZoomFadeAnimation(1.0f, 0.0f);
			mHiddenAnimation.setDuration(ANI_DURATION);
			mHiddenAnimation.setListener(new ListenableAnimation.AnimationListener() {
				@Override
				public void onAnimationStart(ListenableAnimation animation) {
				}

				@Override
				public void onAnimationUpdate(ListenableAnimation animation) {
				}

				@Override
				public void onAnimationEnd(ListenableAnimation animation) {
					setVisible(false);
				}
			});
		}
		if (mVisible) {
			mHiddenAnimation.forceStop();
			mHiddenAnimation.start();
			update();
		}
	}
}
