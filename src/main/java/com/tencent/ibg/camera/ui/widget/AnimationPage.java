/*
 * Base view for animated pages that draws a list of AnimationDrawableObjects and redraws on every
 * animation frame. The constructor computes a scale from the screen width and asks the overridable
 * createAnimationObjects for the objects. A subclass also assigns mAnimator there. start,
 * startDelayed and stop drive that animator and set mAnimatorStop, which subclass end listeners
 * read to decide whether to loop. The create* helpers build ObjectAnimators that register this
 * view as update listener, so each frame triggers invalidate.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class AnimationPage extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * True until a start method runs; subclasses restart their animator on end only while this is
     * false.
     */
    protected boolean mAnimatorStop = true;

    public List<AnimationDrawableObject> mObjects;

    protected Animator mAnimator = null;

    public AnimationPage(Context context) {
        super(context);
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

        float standardScreenWidth = 720f;
        // Design sizes are given for a 720 px wide screen, e.g. a 1080 px screen gives 1.5.
        float scaleRatio = screenWidth / standardScreenWidth;

        // Called while View is still being constructed. Subclass fields set inside
        // createAnimationObjects must not have field initializers, or those initializers would
        // overwrite them once super() returns.
        mObjects = createAnimationObjects(screenWidth, screenHeight, scaleRatio);
    }

    public void startAnimation(){
        mAnimatorStop = false;
        if(mAnimator != null && !mAnimator.isRunning()){
            mAnimator.start();
        }
    }

    /**
     * The delay stays stored on the animator, so later start() calls, including loop restarts,
     * wait as well.
     */
    public void startAnimationDelayed(long delay){
        mAnimatorStop = false;
        if(mAnimator != null && !mAnimator.isRunning()){
            mAnimator.setStartDelay(delay);
            mAnimator.start();
        }
    }

    public void stopAnimation(){
        // The flag is set before cancel so the end callbacks that cancel fires see the page as
        // stopped and don't restart the loop.
        mAnimatorStop = true;
        if(mAnimator != null && mAnimator.isRunning()){
            mAnimator.cancel();
        }
    }

    public boolean isStop(){
        return mAnimatorStop;
    }

    protected List<AnimationDrawableObject> createAnimationObjects(float screenWidth, float screenHeight, float scaleRatio){
        return new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mObjects != null) {
            for (AnimationDrawableObject drawableObject : mObjects) {
                drawableObject.draw(canvas);
            }
        }

    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        invalidate();
    }

    public AnimatorSet createPlayTogether(Animator... objects){
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objects);
        return animatorSet;
    }

    public AnimatorSet createPlaySequentially(Animator... objects){
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(objects);
        return animatorSet;
    }

    public AnimatorSet createPlaySequentially(List<Animator> animatorList){
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorList);
        return animatorSet;
    }

    public AnimatorSet createMoveXAnimator(AnimationDrawableObject drawableObject, long duration, float fromX, float toX){
        // Y stays 0 → 0 and alpha 0 → 0, so only an x animator is built.
        return createMoveAnimator(drawableObject, duration, fromX, 0, toX, 0, 0, 0, null);
    }

    public AnimatorSet createMoveAnimator(AnimationDrawableObject drawableObject, long duration, float fromX, float fromY, float toX, float toY){
        return createMoveAnimator(drawableObject, duration, fromX, fromY, toX, toY, 0, 0, null);
    }

    /**
     * Adds an animator only for each property whose start and end differ; if none differ, the
     * returned set is empty. The listener is attached to the set, not to the individual animators.
     */
    public AnimatorSet createMoveAnimator(AnimationDrawableObject drawableObject,
                                          long duration, float fromX, float fromY, float toX, float toY,
                                          int fromAlpha, int toAlpha, Animator.AnimatorListener listener){
        List<Animator> animatorList = new ArrayList<>();

        if (fromX != toX) {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(drawableObject, "x", new float[]{fromX, toX}).setDuration(duration);
            animatorX.addUpdateListener(this);
            animatorList.add(animatorX);
        }

        if (fromY != toY) {
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(drawableObject, "y", new float[]{fromY, toY}).setDuration(duration);
            animatorY.addUpdateListener(this);
            animatorList.add(animatorY);
        }

        if (fromAlpha != toAlpha) {
            ObjectAnimator animatorAlpha = ObjectAnimator.ofInt(drawableObject, "alpha", new int[]{fromAlpha, toAlpha}).setDuration(duration);
            animatorAlpha.addUpdateListener(this);
            animatorList.add(animatorAlpha);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.playTogether(animatorList);

        return animatorSet;
    }

    /**
     * Animates the object's alpha as an int between the two values, redrawing this view each
     * frame.
     */
    public Animator createAlphaAnimator(AnimationDrawableObject drawableObject, long duration, int fromAlpha, int toAlpha){
        ObjectAnimator animatorAlpha = ObjectAnimator.ofInt(drawableObject, "alpha", new int[]{fromAlpha, toAlpha}).setDuration(duration);
        animatorAlpha.addUpdateListener(this);
        return animatorAlpha;
    }
}
