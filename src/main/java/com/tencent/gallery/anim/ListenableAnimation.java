/*
 * Animation whose listener also hears each frame; setListener here overloads the inherited one
 * with this class's listener type, so both kinds can be set together.
 */
package com.tencent.gallery.anim;

/**
 * An animation that also tells its listener about every step.
 */
public abstract class ListenableAnimation extends Animation {
    private AnimationListener mAnimationListener;

    public interface AnimationListener {
        public void onAnimationStart(ListenableAnimation animation);

        public void onAnimationUpdate(ListenableAnimation animation);

        public void onAnimationEnd(ListenableAnimation animation);
    }

    public void setListener(AnimationListener listener) {
        mAnimationListener = listener;
    }

    @Override
    public boolean calculate(long currentTimeMillis) {
        // The update fires only while the animation is still running after the step, so the frame
        // that ends it gives onAnimationEnd but no update. On the first frame onAnimationStart
        // comes before the update.
        boolean active = super.calculate(currentTimeMillis);
        if (active && mAnimationListener != null) {
            mAnimationListener.onAnimationUpdate(this);
        }
        return active;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mAnimationListener != null) {
            mAnimationListener.onAnimationStart(this);
        }
    }

    @Override
    protected void onEnd() {
        super.onEnd();
        if (mAnimationListener != null) {
            mAnimationListener.onAnimationEnd(this);
        }
    }
}
