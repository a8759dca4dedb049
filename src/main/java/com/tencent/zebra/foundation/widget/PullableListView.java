/*
 * Turns a ListView into one with an optional pull-down header. When the styleable attribute at
 * index 0 names a layout, that layout is wrapped in a LinearLayout and added as a list header, and
 * after the first layout pass its top margin is set to minus its height so it sits out of view.
 * While the state is STATE_NO_HEADER, finger moves shift that margin, and lifting the finger
 * starts a HeaderAnimator that eases the margin back to 0 over 350 ms with an overshoot curve.
 * When that animation ends the state becomes STATE_STATIC_HEADER, and later touches no longer move
 * the header.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.ibg.camera.CameraStyleables;
import com.tencent.zebra.foundation.widget.pullrefresh.internal.AnimationCompat;
import com.tencent.zebra.foundation.widget.pullrefresh.internal.ViewCompat;

public class PullableListView extends ListView {
    private Context context;
    private static final String logTag = PullableListView.class.getSimpleName();
    private Interpolator overshootInterpolator;
    private HeaderAnimator headerAnimator;
    private float lastTouchY;
    /**
     * Top margin in pixels last given to headerView by applyHeaderPadding. A negative value pulls
     * the header up out of view, and both drags and the release animation start from this value.
     */
    private int headerPadding;
    /**
     * Null until HeaderLayoutListener sees a nonzero header height, so drags are ignored before
     * the first layout pass. HeaderLayoutListener is what sets STATE_NO_HEADER, and the release
     * animation's callback is what sets STATE_STATIC_HEADER.
     */
    private State headerState;
    private int headerHeight;
    private LinearLayout headerContainer;
    private ViewGroup headerView;
    /**
     * True only when a header layout was inflated; onTouchEvent checks it so that a list without a
     * header never uses headerView.
     */
    private boolean hasHeader;

    private enum State {
        STATE_NO_HEADER,
        STATE_STATIC_HEADER;
    }

    public PullableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        // Only index 0 is read, the header layout resource, where 0 means no header. The
        // TypedArray is recycled right after because it is pooled.
        TypedArray styleAttr = this.context.obtainStyledAttributes(attrs,
                CameraStyleables.StyleableAttrs.PullableListView, defStyleAttr, 0);
        int headerId = styleAttr.getResourceId(0, 0);
        styleAttr.recycle();
        if (headerId != 0) {
            // Wrapping the inflated view in a LinearLayout gives it LinearLayout.LayoutParams, a
            // MarginLayoutParams subclass, and the cast in applyHeaderPadding relies on that.
            this.headerContainer = new LinearLayout(this.context);
            this.headerView = (ViewGroup) LayoutInflater.from(this.context).inflate(
                    headerId, null);
            this.headerContainer.addView(this.headerView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.addHeaderView(this.headerContainer);
            // The header's height is only known after layout, so hiding it is left to
            // HeaderLayoutListener.
            this.headerView.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderLayoutListener());
            this.hasHeader = true;
        } else {
            this.hasHeader = false;
        }
    }


    interface OnSmoothScrollFinishedListener {
        void onSmoothScrollFinished();
    }


    /**
     * Holds the same hide-on-first-layout steps as HeaderLayoutListener: store the measured
     * height, set the margin to its negative, mark STATE_NO_HEADER and request a new layout.
     */
    private class PullPushOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            int paramInt = PullableListView.this.headerView.getHeight();
            if (paramInt > 0) {
                PullableListView.this.headerHeight = paramInt;
                if (PullableListView.this.headerHeight > 0) {
                    PullableListView.this.applyHeaderPadding(-PullableListView.this.headerHeight);
                    PullableListView.this.headerState = PullableListView.State.STATE_NO_HEADER;
                    PullableListView.this.requestLayout();
                }
            }
            Log.d(PullableListView.logTag, "Header init height:" + PullableListView.this.headerHeight);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                PullableListView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                PullableListView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    /**
     * Moves the header margin from mScrollFromY to mScrollToY over mDuration milliseconds, one
     * step per animation frame. It uses the interpolator held in overshootInterpolator at the time
     * of construction, and computes each frame the same way as HeaderAnimator.
     */
    final class SmoothScrollRunnale implements Runnable {
        private final Interpolator mCurrentInterpolator;
        private final long mDuration;
        private final int mScrollFromY;
        private final OnSmoothScrollFinishedListener mListener;
        private final int mScrollToY;
        private boolean mContinueRunning = true;
        private long mStartTime = -1L;
        private int mCurrentY = -1;


        public SmoothScrollRunnale(int paramInt1, int paramInt2, long paramLong, OnSmoothScrollFinishedListener paramOnSmoothScrollFinishedListener) {
            this.mScrollFromY = paramInt1;
            this.mScrollToY = paramInt2;
            this.mCurrentInterpolator = overshootInterpolator;
            this.mDuration = paramLong;
            this.mListener = paramOnSmoothScrollFinishedListener;
        }

        @Override
        public void run() {
            if (this.mStartTime == -1L) {
                this.mStartTime = System.currentTimeMillis();
            } else {
                // Elapsed time is scaled to 0..1000 and clamped. For example, 175 ms into 350 ms
                // gives 500, so the interpolator receives 0.5.
                long normalizedTime = 1000L * (System.currentTimeMillis() - this.mStartTime) / this.mDuration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000L), 0L);
                int deltaY = Math.round((this.mScrollFromY - this.mScrollToY)
                        * this.mCurrentInterpolator.getInterpolation(normalizedTime / 1000.0F));
                this.mCurrentY = (this.mScrollFromY - deltaY);
                applyHeaderPadding(mCurrentY);
            }

            // The first run only records the start time and leaves mCurrentY at -1, so it reposts
            // unless the target is -1. After that it stops on the first frame whose rounded
            // position equals the target, or once stop() has cleared the flag.
            if (this.mContinueRunning && this.mScrollToY != this.mCurrentY) {
                ViewCompat.postOnAnimation(PullableListView.this, this);
            } else if (this.mListener != null) {
                this.mListener.onSmoothScrollFinished();
            }
        }

        /**
         * Clearing the flag keeps any later run from reposting itself.
         */
        public void stop() {
            this.mContinueRunning = false;
            PullableListView.this.removeCallbacks(this);
        }
    }

    interface ScrollEndCallback {
        void onFinished();
    }

    /**
     * Stores the value and writes it as the header's top margin rather than as padding; minus the
     * header height shifts the header fully out of view. The cast holds because headerView sits in
     * a LinearLayout. Call it only when hasHeader is true, since headerView is null otherwise.
     */
    private void applyHeaderPadding(int paddingTop) {
        headerPadding = paddingTop;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
        Log.d(logTag, "headerHeight:" + headerView.getHeight());
        layoutParams.setMargins(0, paddingTop, 0, 0);
        headerView.setLayoutParams(layoutParams);
    }


    /**
     * Per-frame animator for the header margin after release: margin = scrollFromY minus the
     * interpolated share of the distance. From 200 to 0, an interpolation of 1.0 gives 200 - 200 =
     * 0. OvershootInterpolator values above 1 push the margin below 0 for a few frames.
     */
    final class HeaderAnimator implements Runnable {
        private final Interpolator interpolator;
        private final long duration;
        private final int scrollFromY;
        private final ScrollEndCallback listener;
        private final int scrollToY;
        private boolean continueRunning = true;
        private long startTime = -1L;
        private int currentY = -1;

        public HeaderAnimator(int fromY, int toY, long duration, ScrollEndCallback listener) {
            scrollFromY = fromY;
            scrollToY = toY;
            this.interpolator = PullableListView.this.overshootInterpolator;
            this.duration = duration;
            this.listener = listener;
        }

        @Override
        public void run() {
            if (this.startTime == -1L) {
                this.startTime = System.currentTimeMillis();
            } else {
                long normalizedTime = 1000L * (System.currentTimeMillis() - this.startTime) / this.duration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000L), 0L);
                int deltaY = Math.round((this.scrollFromY - this.scrollToY)
                        * this.interpolator.getInterpolation(normalizedTime / 1000.0F));
                this.currentY = (this.scrollFromY - deltaY);
                applyHeaderPadding(this.currentY);
            }

            // Reposts itself on each animation frame until the rounded position equals scrollToY
            // or the flag is cleared, then reports to the listener. With the overshoot curve, the
            // position can equal the target on a frame before the time runs out.
            if (this.continueRunning && this.scrollToY != this.currentY) {
                AnimationCompat.postOnAnimation(PullableListView.this, this);
            } else if (this.listener != null) {
                this.listener.onFinished();
            }
        }

        /**
         * Clears the flag so a run in progress does not repost, and removes a pending post from
         * the view's queue.
         */
        public void stop() {
            this.continueRunning = false;
            removeCallbacks(this);
        }
    }

    /**
     * Header dragging is handled only when a header exists and it is still in STATE_NO_HEADER; in
     * every case the event then also goes to ListView, so the list keeps scrolling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.headerState == State.STATE_NO_HEADER && this.hasHeader) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // 0 means "no previous Y", so the first ACTION_MOVE only records its position.
                    lastTouchY = 0;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    //释放
                    if (headerAnimator != null) {
                        headerAnimator.stop();
                    }
                    // Must exist before HeaderAnimator is built, because its constructor copies
                    // this field.
                    if (overshootInterpolator == null) {
                        overshootInterpolator = new OvershootInterpolator(1.5f);
                    }
                    // Animates from the current margin to 0 over 350 ms. For example, a drag that
                    // left the margin at 150 springs back past 0 and ends at 0.
                    headerAnimator = new HeaderAnimator(headerPadding, 0, 350,
                            new ScrollEndCallback() {
                                @Override
                                public void onFinished() {
                                    //当弹性效果结束后, 设置状态
                                    applyHeaderPadding(0);
                                    // The callback first pins the margin to exactly 0, and this
                                    // state then stops further drag handling.
                                    headerState = State.STATE_STATIC_HEADER;
                                }
                            });
                    post(headerAnimator);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float cy = event.getY();
                    // A move whose Y is exactly 0 is also taken as a first sample.
                    if (lastTouchY == 0) {
                        lastTouchY = cy;
                    } else {
                        float dy = cy - lastTouchY;

                        Log.d(logTag, "onScroll,dy:" + dy + "|headerPadding:" + headerPadding + "|HeaderHeight:" + headerView.getHeight());

                        // Once the margin is past 300 px, each step is divided by 1.7, so a 17 px
                        // finger move adds only 10 px.
                        if (headerPadding > 300) {
                            //阻尼效果
                            dy /= 1.7f;
                        }

                        //重设HeaderView padding
                        int newHeaderPaddingTop = Math.round(dy + headerPadding);
                        // 最多只能向上滚动HeaderView高度
                        newHeaderPaddingTop = Math.max(newHeaderPaddingTop, -headerView.getHeight());

                        // The new margin is never below minus the header's current height. With
                        // height 120, margin -100 and dy -40, the result -140 is clamped to -120.
                        Log.v(logTag, "new dy:" + dy + "|new header padding:" + newHeaderPaddingTop);
                        applyHeaderPadding(newHeaderPaddingTop);

                        Log.d(logTag, "c y:" + cy + "|p y:" + lastTouchY);
                        // Moving the reference forward each time makes dy the change since the
                        // previous event, not since the first one.
                        lastTouchY = cy;
                    }
                    break;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Runs after layout. If the header has a nonzero height, it hides the header with a margin of
     * minus that height, enables dragging through STATE_NO_HEADER and requests a new layout. It
     * then unregisters itself from the list's ViewTreeObserver.
     */
    private class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            int paramInt = headerView.getHeight();
            if (paramInt > 0) {
                headerHeight = paramInt;
                if (headerHeight > 0) {
                    applyHeaderPadding(-headerHeight);
                    headerState = State.STATE_NO_HEADER;
                    requestLayout();
                }
            }
            Log.d(logTag, "Header init height:" + headerHeight);
            // Before Jelly Bean the removal method has the older name
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
