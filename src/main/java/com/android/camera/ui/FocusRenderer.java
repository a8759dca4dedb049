/*
 * Draws a focus indicator on an overlay: four corner bitmaps frame a rectangle around the focus
 * point, and a state kept in mState chooses which bitmap set to draw, if any. showStart resets
 * pending work, starts FocusAnimation, whose progress feeds getDrawRect to resize mShowRect, and
 * enters the focusing state. showSuccess and showFail move to finishing and post DisappearTask,
 * which returns to idle after DISAPPEAR_TIMEOUT. Independently, setDegree sets a target
 * orientation and onDraw turns the drawing toward it at a fixed angular speed, pivoting on the
 * centre of mShowRect. mShowRect is shared by the animation callback, getDrawRect's callers and
 * onDraw.
 */
package com.android.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.tencent.gallery.anim.Animation;
import com.tencent.gallery.anim.BasicAnimation;
import com.tencent.ibg.camera.R;

public class FocusRenderer extends OverlayRenderer
    implements FocusIndicator {
    /**
     * Delay in milliseconds between the end of focusing and the reset to idle done by mDisappear.
     */
    private static final int DISAPPEAR_TIMEOUT = 1000;
    /**
     * Values of mState; FINISHING_NONEUI is kept by cancelFocus and DisappearTask, and onDraw
     * draws nothing for it.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FINISHING = 2;
    private static final int STATE_FINISHING_NONEUI = 3;
    private static final int STATE_SHOW_SUCESS_UI = 4;
    /**
     * Turning speed used by setDegree and onDraw, so a 90 degree turn takes 90 * 1000 / 270 = 333
     * ms.
     */
    private static final int ANIMATION_SPEED = 270; // degrees/second
    private Interpolator mInterpolator = new LinearInterpolator();
    private boolean mFocused = false;
    private int mScaled = 0;


    /**
     * Read once in init; getDrawRect grows from start to large, shrinks to small, then settles at
     * the end size, which is also the resting size.
     */
    private int focus_size_start_width;
    private int focus_size_start_height;
    private int focus_size_large_width;
    private int focus_size_large_height;
    private int focus_size_small_width;
    private int focus_size_small_height;
    private int focus_size_end_width;
    private int focus_size_end_height;

    /**
     * Corner pieces drawn by drawFocusView, one set per outcome.
     */
    private Bitmap focusingTL;
    private Bitmap focusingTR;
    private Bitmap focusingBL;
    private Bitmap focusingBR;
    
    private Bitmap focusSucessTL;
    private Bitmap focusSucessTR;
    private Bitmap focusSucessBL;
    private Bitmap focusSucessBR;

    private Bitmap focusFailedTL;
    private Bitmap focusFailedTR;
    private Bitmap focusFailedBL;
    private Bitmap focusFailedBR;

    private Bitmap focusSucess;
    /**
     * Single image stretched over an end-size square by drawFocusedView in the idle state.
     */
    private Bitmap focusd;
    private BasicAnimation.Listener mEndAction = new FocusEndListener();
    private Runnable mDisappear = new DisappearTask();
    private FocusAnimation mAnimation;
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;
    /**
     * Step lengths in milliseconds of the focusing animation; their sum is 240.
     */
    private int mStep1Time = 10;
    private int mStep2Time = 30;
    private int mStep3Time = 140;
    private int mStep4Time = 60;
    /**
     * Instance initialisers run in declaration order, so the step times must stay above this sum
     * and the ratios below it. The ratios are cumulative fractions: 10/240 = 0.042, 40/240 = 0.167
     * and 180/240 = 0.75.
     */
    private int ANIMATION_DURATION = mStep1Time + mStep2Time + mStep3Time
            + mStep4Time;
    private float mStep1EndRatio = (float) mStep1Time / ANIMATION_DURATION;
    private float mStep2EndRatio = (float) (mStep1Time + mStep2Time)
            / ANIMATION_DURATION;
    private float mStep3EndRatio = (float) (mStep1Time + mStep2Time + mStep3Time)
            / ANIMATION_DURATION;
    /**
     * Rectangle the indicator is drawn in; the animation and the finishing branch of onDraw
     * overwrite it, and onDraw uses its centre as the rotation pivot.
     */
    private Rect mShowRect = new Rect();
    private boolean mBlockToNextP = false;
    /**
     * volatile makes writes to these two fields visible to every thread that reads them.
     */
    private volatile int mState;
    private volatile boolean mFocusCancelled;
    /**
     * Orientation in degrees, normally in [0, 360); mCurrentDegree moves from mStartDegree toward
     * mTargetDegree during onDraw.
     */
    private int mCurrentDegree = 0;
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    private boolean mClockwise = false;
    /**
     * Overlay origin from layout, used to turn the pivot into canvas coordinates.
     */
    private int mLeft;
    private int mTop;
    private int mFocusX;
    private int mFocusY;
    /**
     * Half the size given to setShowCenter; setShowFocusArea moves the focus point here.
     */
    private int mCenterX;
    private int mCenterY;
    public boolean mAutoFocusSupported = true; 
    private boolean mBlockFocus;
    public FocusRenderer(Context context) {
        init(context);
    }

    /**
     * Called only from the constructor; the int casts truncate each dimension to whole pixels.
     */
    private void init(Context context) {
        Resources res = context.getResources();
        mBlockFocus = false;
        focus_size_start_width = (int) res
                .getDimension(R.dimen.focus_view_start_width);
        focus_size_start_height = (int) res
                .getDimension(R.dimen.focus_view_start_height);

        focus_size_large_width = (int) res
                .getDimension(R.dimen.focus_view_large_width);
        focus_size_large_height = (int) res
                .getDimension(R.dimen.focus_view_large_height);

        focus_size_small_width = (int) res
                .getDimension(R.dimen.focus_view_small_width);
        focus_size_small_height = (int) res
                .getDimension(R.dimen.focus_view_small_height);

        focus_size_end_width = (int) res
                .getDimension(R.dimen.focus_view_end_width);
        focus_size_end_height = (int) res
                .getDimension(R.dimen.focus_view_end_height);
        
        focusingTL = BitmapFactory.decodeResource(res, R.drawable.focus_tl);
        focusingTR = BitmapFactory.decodeResource(res, R.drawable.focus_tr);
        focusingBL = BitmapFactory.decodeResource(res, R.drawable.focus_bl);
        focusingBR = BitmapFactory.decodeResource(res, R.drawable.focus_br);

        focusSucessTL = BitmapFactory.decodeResource(res, R.drawable.focus_succeed_tl);
        focusSucessTR = BitmapFactory.decodeResource(res, R.drawable.focus_succeed_tr);
        focusSucessBL = BitmapFactory.decodeResource(res, R.drawable.focus_succeed_bl);
        focusSucessBR = BitmapFactory.decodeResource(res, R.drawable.focus_succeed_br);

        focusFailedTL = BitmapFactory.decodeResource(res, R.drawable.focus_failed_tl);
        focusFailedTR = BitmapFactory.decodeResource(res, R.drawable.focus_failed_tr);
        focusFailedBL = BitmapFactory.decodeResource(res, R.drawable.focus_failed_bl);
        focusFailedBR = BitmapFactory.decodeResource(res, R.drawable.focus_failed_br);

        focusd = BitmapFactory.decodeResource(res, R.drawable.focus_succeed);
        mAnimation = new FocusAnimation();
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        mLeft = left;
        mTop = top;
    }

    /**
     * Blocking also clears any focus feedback, and while blocked onDraw returns at once;
     * unblocking only requests a redraw.
     */
    public void setBlockFocus(boolean block) {
        if (block) {
            mBlockFocus = block;
            clear();
        } else {
            mBlockFocus = block;
            update();
        }
    }

    public void setFocus(int x, int y) {
        mFocusX = x;
        mFocusY = y;
    }

    /**
     * Reports the start size, not the current animated size of mShowRect.
     */
    @Override
    public int getHeight() {
        return focus_size_start_height;
    }

    @Override
    public int getWidth() {
        return focus_size_start_width;
    }

    /**
     * Normalises into [0, 360); for -90, -90 % 360 is -90, plus 360 gives 270.
     */
    public void setDegree(int degree) {
        if (degree >= 0) {
            degree = degree % 360;
        } else {
            degree = degree % 360 + 360;
        }
        // Repeating the current target does nothing, so a running turn is not restarted.
        if (degree != mTargetDegree) {
            mTargetDegree = degree;
            mStartDegree = mCurrentDegree;
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
            // Picks the shorter way round: current 350, target 10 gives -340, then +20, clockwise,
            // lasting 20 * 1000 / 270 = 74 ms; target 350 from 10 gives +340, then -20,
            // counter-clockwise.
            int diff = mTargetDegree - mCurrentDegree;
            diff = (diff < 0) ? diff + 360 : diff; // make it in range [0, 360)
            diff = (diff > 180) ? diff - 360 : diff; // make it in range [-179,
                                                    // 180]
            mClockwise = (diff >= 0);
            int duration = (int) Math.abs((diff * 1000.0f) / ANIMATION_SPEED);
            mAnimationEndTime = mAnimationStartTime + duration;
            update();
        }
    }

    /**
     * Cancelling before setDuration makes a running animation restart from the beginning;
     * setEndAction decides whether mEndAction posts the disappear task when the animation ends.
     */
    private void startAnimation(int duration, boolean setEndAction) {
        setVisible(true);
        mAnimation.cancel();
        mAnimation.setDuration(duration);
        mAnimation.setAnimationListener(setEndAction ? mEndAction : null);
        mAnimation.start();
        update();
    }

    /**
     * Returns null once the animation is inactive, so callers only see it while it runs.
     */
    @Override
    public BasicAnimation getAnimation() {
        return mAnimation != null && mAnimation.isActive() ? mAnimation : null;
    }

    /**
     * Also replaces mShowRect, so later rotations pivot on this square around the focus point.
     */
    private void drawFocusedView(Canvas canvas) {
        mShowRect = new Rect(mFocusX - (focus_size_end_width / 2), mFocusY
                - (focus_size_end_height / 2), mFocusX
                + (focus_size_end_width / 2), mFocusY
                + (focus_size_end_height / 2));
        canvas.drawBitmap(focusd, null, mShowRect, null);
    }
    
    /**
     * Each corner bitmap is drawn at its own size pinned to one corner of rect, so the frame's
     * size comes from rect while the pieces stay unscaled; on a rect narrower than two pieces they
     * overlap.
     */
    private void drawFocusView(Canvas c, Rect rect,Bitmap tl,Bitmap tr,Bitmap bl,Bitmap br) {
        Rect rectT_L = new Rect(rect.left, rect.top, rect.left+tl.getWidth(),  rect.top+tl.getHeight());
        c.drawBitmap(tl, null, rectT_L, null);
        Rect rectT_R = new Rect(rect.right-tr.getWidth(), rect.top, rect.right, rect.top+tr.getHeight());
        c.drawBitmap(tr, null, rectT_R, null);
        Rect rectB_L = new Rect(rect.left, rect.bottom-bl.getHeight(), rect.left+bl.getWidth(), rect.bottom);
        c.drawBitmap(bl, null, rectB_L, null);
        Rect rectB_R = new Rect(rect.right-br.getWidth(), rect.bottom-br.getHeight(), rect.right, rect.bottom);
        c.drawBitmap(br, null, rectB_R, null);
    }
    /**
     * With false the last focus point is kept; either way the indicator is made visible and
     * redrawn.
     */
    public void setShowFocusArea(boolean isSuppotFocus){
    	if (isSuppotFocus){
    		mFocusX = mCenterX;
    		mFocusY = mCenterY;
    	}
        setVisible(true);
        update();
    }

    /**
     * Switches to the success display only from idle; in any other state it just redraws.
     */
    public void setShowSucessArea(){
        if (mState == STATE_IDLE) {
            mState = STATE_SHOW_SUCESS_UI;
        }
        update();
    }

    /**
     * Integer halving, so a width of 1081 gives a centre of 540.
     */
    public void setShowCenter(int width,int height){
        mCenterX = width/2;
        mCenterY = height/2;
    }
    @Override
    public void onDraw(Canvas canvas) {
        if(mBlockFocus) {
            return;
        }
        // Advances the angle by elapsed time: start 350 clockwise after 37 ms gives 350 + 37 * 270
        // / 1000 = 350 + 9 = 359. update keeps frames coming until the end time, when the angle
        // snaps to the target.
        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                int deltaTime = (int) (time - mAnimationStartTime);
                int degree = mStartDegree
                        + (mClockwise ? deltaTime : -deltaTime)
                        * ANIMATION_SPEED / 1000;
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                mCurrentDegree = degree;
                update();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }
        // The pivot stays at the canvas origin when mShowRect is null.
        int centerX = 0;
        int centerY = 0;
        if (mShowRect != null) {
            centerX = (int) mShowRect.exactCenterX();
            centerY = (int) mShowRect.exactCenterY();
        }

        // Moves the pivot to the origin, turns by -mCurrentDegree and moves back, so everything
        // below is drawn rotated about the indicator centre.
        canvas.translate(centerX - mLeft, centerY - mTop);
        canvas.rotate(-mCurrentDegree);
        canvas.translate(mLeft - centerX, mTop - centerY);
        // Finishing draws the success corners at end size only after success; after a failure
        // nothing is drawn until the disappear task runs.
        if (mState == STATE_FINISHING) {
            Rect rect = getDrawRect(1.0f);
            mShowRect = rect;
            if (mFocused == true) {
                drawFocusView(canvas,rect,focusSucessTL,focusSucessTR,focusSucessBL,focusSucessBR);
            }
        } else {
            // Focusing uses the rectangle the animation is currently resizing.
            if (mState == STATE_FOCUSING) {
                drawFocusView(canvas,mShowRect,focusingTL,focusingTR,focusingBL,focusingBR);
            } else if (mState != STATE_FINISHING_NONEUI) {
                if (mState == STATE_SHOW_SUCESS_UI) {
                    Rect rect = getDrawRect(1.0f);
                    drawFocusView(canvas,rect,focusSucessTL,focusSucessTR,focusSucessBL,focusSucessBR);
                } else {
                	// Idle draws the single focused image only when autofocus is reported as
                	// supported.
                	if (mAutoFocusSupported){
                		drawFocusedView(canvas);
                	}	
                }
            }
        }
        // Reverses the rotation so anything drawn later on this canvas is unrotated.
        canvas.translate(centerX - mLeft, centerY - mTop);
        canvas.rotate(mCurrentDegree);
        canvas.translate(mLeft - centerX, mTop - centerY);
    }

    /**
     * mFocusCancelled is raised while cancelling, so an end callback run inside cancel() posts no
     * new disappear task; a pending one is removed. The state returns to idle unless it is
     * FINISHING_NONEUI.
     */
    private void cancelFocus() {
        mFocusCancelled = true;
        mOverlay.removeCallbacks(mDisappear);
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        mFocusCancelled = false;

        mFocused = false;
        if (mState != STATE_FINISHING_NONEUI) {
            mState = STATE_IDLE;
        }
    }
    
    /**
     * cancelFocus resets to idle first; the state is then set to focusing after the animation
     * starts, and no end action is attached.
     */
    @Override
    public void showStart() {
        cancelFocus();
        startAnimation(ANIMATION_DURATION, false);
        mState = STATE_FOCUSING;
    }

    /**
     * Acts only while focusing, so a duplicate or late result is ignored. Stopping the animation
     * freezes mShowRect, and onDraw in the finishing state redraws at end size until mDisappear
     * resets to idle after DISAPPEAR_TIMEOUT.
     */
    @Override
    public void showSuccess(boolean timeout) {
        if (mState == STATE_FOCUSING) {
            mState = STATE_FINISHING;
            if (mAnimation != null) {
                mAnimation.cancel();
            }

            update();
            mOverlay.postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
            mFocused = true;
        }
    }

    /**
     * Same path as showSuccess, but mFocused stays false, so the finishing state draws nothing.
     */
    @Override
    public void showFail(boolean timeout) {
        if (mState == STATE_FOCUSING) {
            mState = STATE_FINISHING;
            if (mAnimation != null) {
                mAnimation.cancel();
            }

            update();
            mOverlay.postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
            mFocused = false;
        }
    }

    /**
     * After resetting, the disappear task is posted with no delay to clear mFocused and redraw.
     */
    @Override
    public void clear() {
        cancelFocus();
        mOverlay.post(mDisappear);
    }

    /**
     * Maps animation progress to a rectangle centred on the focus point; the default half sizes
     * are the end size, used for ratio outside (0, 1), in step one, and on the exact step
     * boundaries no branch takes.
     */
    private Rect getDrawRect(float ratio) {
        Rect rect;
        int width = focus_size_end_width/2;
        int height = focus_size_end_height/2;
        if ((ratio <= 0.0f) || (ratio >= 1.0f)) {
            rect = new Rect(mFocusX - width,
                    mFocusY - height, mFocusX + width, mFocusY + height);

        } else if ((ratio >= 0.0f) && (ratio <= mStep1EndRatio)) {

            rect = new Rect(mFocusX - width,
                    mFocusY - height, mFocusX + width, mFocusY + height);

        } else if ((ratio > mStep1EndRatio) && (ratio < mStep2EndRatio)) {
            width = (int) (focus_size_start_width + (focus_size_large_width - focus_size_start_width)
                    * (ratio - mStep1EndRatio) / (mStep2EndRatio - mStep1EndRatio)) / 2;
            height = (int) (focus_size_start_height + (focus_size_large_height - focus_size_start_height)
                    * (ratio - mStep1EndRatio) / (mStep2EndRatio - mStep1EndRatio)) / 2;
            rect = new Rect(mFocusX - width,
                    mFocusY - height, mFocusX + width, mFocusY + height);

        } else if ((ratio > mStep2EndRatio) && (ratio < mStep3EndRatio)) {
            width = (int) (focus_size_large_width - (focus_size_large_width - focus_size_small_width)
                    * (ratio - mStep2EndRatio) / (mStep3EndRatio - mStep2EndRatio)) / 2;
            height = (int) (focus_size_large_height - (focus_size_large_height - focus_size_small_height)
                    * (ratio - mStep2EndRatio) / (mStep3EndRatio - mStep2EndRatio)) / 2;
            rect = new Rect(mFocusX - width,
                    mFocusY - height, mFocusX + width, mFocusY + height);

        } else if ((ratio > mStep3EndRatio) && (ratio < 1.0f)) {
            width = (int) (focus_size_small_width + (focus_size_end_width - focus_size_small_width)
                    * (ratio - mStep3EndRatio) / (1.0f - mStep3EndRatio)) / 2;
            height = (int) (focus_size_small_height + (focus_size_end_height - focus_size_small_height)
                    * (ratio - mStep3EndRatio) / (1.0f - mStep3EndRatio)) / 2;
            rect = new Rect(mFocusX - width,
                    mFocusY - height, mFocusX + width, mFocusY + height);

        } else {
            rect = new Rect(mFocusX - width,
                    mFocusY - height, mFocusX + width, mFocusY + height);
        }
        return rect;
    }

    /**
     * Returns to idle unless the state is FINISHING_NONEUI, and clears mFocused so a later
     * finishing state cannot show success.
     */
    private class DisappearTask implements Runnable {

        public void run() {
            if (mState != STATE_FINISHING_NONEUI) {
                mState = STATE_IDLE;
            }
            mFocused = false;
            update();
        }
    }

    /**
     * Decides whether the idle state draws the focused image in onDraw.
     */
    public void setFocusedView(boolean autoFocusSupported) {
    	mAutoFocusSupported = autoFocusSupported;
    }
    
    /**
     * Posts the delayed disappear task when an animation ends, unless cancelFocus is in progress.
     */
    private class FocusEndListener implements BasicAnimation.Listener {

        @Override
        public void onAnimationEnd(BasicAnimation animation) {

            if (mFocusCancelled == false) {
                mOverlay.postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
            }
        }

        @Override
        public void onAnimationRepeat(BasicAnimation animation) {
        }

        @Override
        public void onAnimationStart(BasicAnimation animation) {
        }
    }

    /**
     * Progress passes through an accelerate-decelerate curve, and each computed frame rebuilds
     * mShowRect through getDrawRect.
     */
    private class FocusAnimation extends BasicAnimation {

        private float mFrom = 1.0f;
        private float mTo = 1.0f;
        private float mMiddle = 1.0f;

        public FocusAnimation() {
            setInterpolator(new AccelerateDecelerateInterpolator());
        }

        @Override
        protected void onCalculate(float progress) {
            mShowRect = getDrawRect(progress);
        }
    }

    /**
     * Same rectangle calculation as FocusAnimation, built on Animation instead of BasicAnimation.
     */
    private class ScaleAnimation extends Animation {
        private float mFrom = 1.0f;
        private float mTo = 1.0f;
        private float mMiddle = 1.0f;

        public ScaleAnimation() {
            setInterpolator(new AccelerateDecelerateInterpolator());
        }

        @Override
        protected void onCalculate(float progress) {
            mShowRect = getDrawRect(progress);
        }
    }

    /**
     * Same end behaviour as FocusEndListener, for the Animation listener interface.
     */
    private class EndAction implements com.tencent.gallery.anim.Animation.AnimationListener {
        public void onAnimationStart(com.tencent.gallery.anim.Animation anim) {

        }

        public void onAnimationEnd(com.tencent.gallery.anim.Animation anim) {
            if (mFocusCancelled == false) {
                mOverlay.postDelayed(mDisappear, DISAPPEAR_TIMEOUT);
            }
        }

        public void onAnimationRepeat(com.tencent.gallery.anim.Animation anim) {
        }
    }
    
    /**
     * True only between showStart and a result or reset.
     */
    public boolean isShowFocusingUI(){
    	return mState == STATE_FOCUSING;
    }
}
