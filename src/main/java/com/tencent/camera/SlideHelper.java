/*
 * Slides a bar view and fades a cover view in or out on each start() call, flipping between shown
 * and hidden. The host supplies the views and end notifications through Callback, which must be
 * set before start(). SlideAnimationThread is a separate stepper that moves the parent view's
 * translationY toward a target, reposting itself on the Handler every 10 ms until the target set
 * by reset() is reached.
 */
package com.tencent.camera;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.camera.CameraActivity;
import com.tencent.ibg.camera.R;

public class SlideHelper {
	public interface Callback {
		void onEndAnimation();

		void onBeginDrag();

		void onEndDrag();

		View getParentView();

		View getCoverView();

		void setSettingVisibility();
	}

	private static final String TAG = "SlideHelper";
	private static final int UP = 0;
	private static final int DOWN = 1;

	private SlideAnimationThread mAdvanceTicker = new SlideAnimationThread();
	class SlideAnimationThread implements Runnable {
		int mStart, mEnd;
		int mStep;
		int mNSetp;
		int mDirection;

		/**
		 * Must run before the first tick is posted; the step is a fifth of the distance, truncated
		 * toward zero, so 0 to 300 moves by 60 per tick.
		 */
		public void reset(int start, int end) {
			mThreadRunning = true;
			mStart = start;
			mEnd = end;
			mStep = (end - start) / 5;
			mNSetp = mStart;
			mDirection = end > start ? 1 : -1;
		}

		public void run() {
			if (mThreadRunning) {

				mNSetp += mStep;

				// Multiplying by the direction lets one test catch overshoot for rising and
				// falling targets alike; from 0 to 300 the sixth tick reaches 360, is clamped to
				// 300 and stops.
				if (mNSetp * mDirection > mEnd * mDirection) {
					mNSetp = mEnd;
					mThreadRunning = false;
					mCallback.getParentView().setTranslationY(mNSetp);
				} else {
					mCallback.getParentView().setTranslationY(mNSetp);

					scheduleAdvance(10);
				}
			}
		}

	}

	private int MAX_DISMISS_VELOCITY = 2000;
	private static int PAGING_TOUCH_SLOP = 20;

	private Handler mHandler = new Handler();

	private Callback mCallback;
	private int mDirection;
	/**
	 * Shared with the stepper: clearing it makes the next posted tick do nothing.
	 */
	private boolean mThreadRunning = false;
	private float mInitialTouchPosX;
	private float mInitialTouchPosY;
	private float mStartTranslation = 0;
	private boolean mDragging;
	private boolean mHidden = true;
	private VelocityTracker mVelocityTracker = VelocityTracker.obtain();
	private View mCurrView;
	private View mCurrAnimView;

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	private CameraActivity mActivity;

	public SlideHelper(CameraActivity context) {
		mActivity = context;

	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		return false;
	}

	private void dispatchCancelEvent(MotionEvent ev) {
		mActivity.superDispatchTouchEvent(makeCancelEvent(ev));
	}

	private MotionEvent makeCancelEvent(MotionEvent ev) {
		// Copies the event and changes only its action, so position and timing are kept.
		MotionEvent event = MotionEvent.obtain(ev);
		event.setAction(MotionEvent.ACTION_CANCEL);
		return event;
	}

	/**
	 * Returns false while delta stays strictly inside the view's height in the current direction.
	 * E.g. height 200, UP: -50 gives false, while -250 or 0 gives true.
	 */
	private boolean isGetBorder(float delta) {
		if (mDirection == UP && delta < 0f && delta > -mCurrAnimView.getHeight()) {
			return false;
		}

		if (mDirection == DOWN && delta > 0f && delta < mCurrAnimView.getHeight()) {
			return false;
		}
		return true;
	}

	private float getPosY(MotionEvent ev) {
		return ev.getY();
	}

	private float getPosX(MotionEvent ev) {
		return ev.getX();
	}

	private float getScrollX(View v) {
		return v.getScrollX();
	}

	private float getScrollY(View v) {
		return v.getScrollY();
	}

	public void start(int height) {
		// Shown before either branch so that the fade-out is visible too.
		mCallback.getCoverView().setVisibility(View.VISIBLE);
		// mHidden flips at the end of this call rather than when the animation ends, so isHidden()
		// reports the target state while sliding.
		if (mHidden) {
			((BottomBarWrap)mCallback.getParentView()).startScroll(0, 0, 0, height, 200);
			AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
			alphaAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mCallback.getCoverView().setVisibility(View.VISIBLE);
					((ImageView) mCallback.getCoverView().findViewById(R.id.cover_view)).setAlpha(255);
				}
			});
            alphaAnim.setDuration(200);
            mCallback.getCoverView().startAnimation(alphaAnim);
		} else {
			((BottomBarWrap)mCallback.getParentView()).startScroll(0, height, 0, -height, 200);
			// Reverses the show branch's scroll with the offset negated; when the fade ends the
			// cover is hidden and the drag end is reported.
			AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
			alphaAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mCallback.getCoverView().setVisibility(View.GONE);
					mCallback.onEndDrag();
				}
			});
            alphaAnim.setDuration(200);
            mCallback.getCoverView().startAnimation(alphaAnim);
		}
		mHidden = !mHidden;
	}

	private void scheduleAdvance(int delay) {
		mHandler.postDelayed(mAdvanceTicker, delay);
	}

	public boolean isHidden() {
		return mHidden;
	}
}
