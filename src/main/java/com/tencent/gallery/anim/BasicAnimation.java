/*
 * Adds cancel and a second listener type to Animation; on start and end the inherited Animation
 * listener is told first, then this one.
 */
package com.tencent.gallery.anim;

/**
 * An animation that can be cancelled and reports to a BasicAnimation.Listener.
 */
public abstract class BasicAnimation extends Animation {
    private Listener mAnimationListener;

    public interface Listener {
        public void onAnimationStart(BasicAnimation animation);

        public void onAnimationEnd(BasicAnimation animation);

        public void onAnimationRepeat(BasicAnimation animation);
    }

    public void setAnimationListener(Listener listener) {
        mAnimationListener = listener;
    }

    public void cancel() {
        // Only clears the running state, so neither listener hears an end.
        forceStop();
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
