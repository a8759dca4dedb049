/*
 * Frame-driven tween: start() arms it, and each calculate(now) turns the elapsed time into
 * progress from 0 to 1, runs it through the optional interpolator into onCalculate, and stops once
 * the duration has passed. mStartTime doubles as the state, and onStart and onEnd are the hooks
 * subclasses extend.
 */
package com.tencent.gallery.anim;

import android.os.SystemClock;
import android.view.animation.Interpolator;

/**
 * A time-based animation. The owner calls calculate(now) on each frame; the subclass gets the
 * interpolated progress in onCalculate.
 */
public abstract class Animation {
    /**
     * Sentinels kept in mStartTime in place of a real time: -1 means armed and waiting for the
     * first calculate, -2 means idle.
     */
    private static final long ANIMATION_START = -1;
    private static final long NO_ANIMATION = -2;

    private long mStartTime = NO_ANIMATION;
    private int mDuration;
    private Interpolator mInterpolator;
    private AnimationListener mListener;

    public interface AnimationListener {
        public void onAnimationStart(Animation anim);

        public void onAnimationEnd(Animation anim);

        public void onAnimationRepeat(Animation anim);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setListener(AnimationListener listener) {
        mListener = listener;
    }

    public void start() {
        mStartTime = ANIMATION_START;
    }

    public void setStartTime(long time) {
        mStartTime = time;
    }

    public boolean isActive() {
        return mStartTime != NO_ANIMATION;
    }

    public void forceStop() {
        mStartTime = NO_ANIMATION;
    }

    /**
     * Advances the animation to the given time; returns whether it is still running.
     */
    public boolean calculate(long currentTimeMillis) {
        if (mStartTime == NO_ANIMATION) {
            return false;
        }
        // The first frame after start() takes its own time as the start, so progress begins at 0
        // however late that frame comes.
        if (mStartTime == ANIMATION_START) {
            mStartTime = currentTimeMillis;
            onStart();
        }
        int elapse = (int) (currentTimeMillis - mStartTime);
        // A duration of zero or less jumps straight to 1 and ends on this frame, and a time before
        // the start clamps to 0. For example, duration 300, start 1000 and now 1150 give 0.5.
        float x = mDuration <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) elapse / mDuration));
        Interpolator i = mInterpolator;
        onCalculate(i != null ? i.getInterpolation(x) : x);
        // onCalculate has already seen progress 1 when onEnd fires; at now 1300 in the example the
        // animation stops and calculate returns false.
        if (elapse >= mDuration) {
            mStartTime = NO_ANIMATION;
            onEnd();
        }
        return mStartTime != NO_ANIMATION;
    }

    public boolean calculate() {
        return calculate(SystemClock.uptimeMillis());
    }

    protected void onStart() {
        if (mListener != null) {
            mListener.onAnimationStart(this);
        }
    }

    protected void onEnd() {
        if (mListener != null) {
            mListener.onAnimationEnd(this);
        }
    }

    protected abstract void onCalculate(float progress);
}
