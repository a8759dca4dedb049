/*
 * Builds the tap demonstration page: a framed picture with guide text below it, a base image, a
 * fading overlay image and a hand icon. The hand taps four points in turn, and each tap is
 * followed by a fade that switches the images. All steps run in one sequence that resets the
 * drawables when it starts and restarts itself on end until the page is stopped.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.tencent.ibg.camera.R;

import java.util.ArrayList;
import java.util.List;

public class AnimationPageClick extends AnimationPage{

    /**
     * Assigned inside createAnimationObjects during the super constructor, so it has no field
     * initializer.
     */
    AnimationDrawableObject mHand;

    public AnimationPageClick(Context context) {
        super(context);
    }

    @Override
    protected List<AnimationDrawableObject> createAnimationObjects(float width, float height, float ratio) {
        setBackgroundResource(R.drawable.whatsnew_bg02);

        List<AnimationDrawableObject> objects = new ArrayList<>();

        final Drawable drawableBackground = getContext().getResources().getDrawable(R.drawable.whatsnew_pic02);
        final Drawable drawableA = getContext().getResources().getDrawable(R.drawable.insta0201);
        final Drawable drawableB = getContext().getResources().getDrawable(R.drawable.insta0204);
        final Drawable drawableC = getContext().getResources().getDrawable(R.drawable.insta0202);
        final Drawable drawableD = getContext().getResources().getDrawable(R.drawable.insta0203);
        final Drawable drawableClickNormal = getContext().getResources().getDrawable(R.drawable.whatsnew_hand01);
        final Drawable drawableClickPress = getContext().getResources().getDrawable(R.drawable.whatsnew_hand02);

        final Drawable drawableGuide = getContext().getResources().getDrawable(R.drawable.guide_word02);

        float spaceBackToTop = 100f * ratio;

        float backgroundWidth = 460 * ratio;
        float backgroundHeight = 614 * ratio;
        // Centres the frame horizontally, e.g. width 1080 and ratio 1.5 give a 690 px frame at x
        // 195.
        float backgroundX = (width - backgroundWidth) / 2;
        // Centres the frame, the gap and the guide text together vertically.
        float backgroundY = (height - backgroundHeight - drawableGuide.getIntrinsicHeight() - spaceBackToTop) / 2;

        float backgroundBitmapPaddingLeft = 11 * ratio;
        float backgroundBitmapPaddingRight = 17 * ratio;
        float backgroundBitmapPaddingTop = 9 * ratio;
        float backgroundBitmapPaddingBottom= 20 * ratio;
        // Insets the frame by its border padding so the images are cut off inside the picture
        // frame.
        Rect clipRect = new Rect((int)(backgroundX + backgroundBitmapPaddingLeft), (int)(backgroundY + backgroundBitmapPaddingTop),
                (int)(backgroundX + backgroundWidth - backgroundBitmapPaddingRight), (int)(backgroundY + backgroundHeight - backgroundBitmapPaddingBottom));

        objects.add(new AnimationDrawableObject().setDrawable(drawableBackground).setX(backgroundX).setY(backgroundY).setWidth(backgroundWidth).setHeight(backgroundHeight));


        float bitmapGuideHeight = drawableGuide.getIntrinsicWidth();
        float bitmapGuideWidth= drawableGuide.getIntrinsicHeight();
        float borderGuideRatio = 1f;
        float guideWidth = width - 132 * ratio;
        // Keeps the guide image's aspect ratio: intrinsic height × guideWidth / intrinsic width.
        float guideHeight = bitmapGuideWidth * guideWidth / bitmapGuideHeight * borderGuideRatio;
        float guideX = borderGuideRatio * (width - guideWidth) / 2;
        float guideY = backgroundHeight + backgroundY + spaceBackToTop;
        objects.add(new AnimationDrawableObject().setDrawable(drawableGuide).setX(guideX).setY(guideY).setWidth(guideWidth).setHeight(guideHeight));


        float imageWidth = 450 * ratio;
        float imageHeight = 602 * ratio;
        float imageX = backgroundX;
        float imageY = backgroundY;

        // Base image, toggled between drawableA and drawableB after the even-numbered taps.
        final AnimationDrawableObject objectImage = new AnimationDrawableObject().setDrawable(drawableA).setX(imageX).setY(imageY).setWidth(imageWidth).setHeight(imageHeight).setClipRect(clipRect);
        objects.add(objectImage);

        // Overlay drawn over the base image. Its alpha fades it in and out, and its drawable
        // toggles between C and D.
        final AnimationDrawableObject objectImage2 = new AnimationDrawableObject().setDrawable(drawableC).setX(imageX).setY(imageY).setWidth(imageWidth).setHeight(imageHeight).setClipRect(clipRect);
        objects.add(objectImage2);

        // Each target is a point in frame design units, shifted by half the hand's intrinsic size
        // so the hand's centre lands on the point.
        float caomeiZhuanyongSZPitchX = 235 * ratio + backgroundX - drawableClickNormal.getIntrinsicWidth() / 2f;
        float caomeiZhuanyongSZPitchY = 400 * ratio + backgroundY - drawableClickNormal.getIntrinsicHeight() / 2f;
        float caomeiZhuanyongSBAPitchX = 325 * ratio + backgroundX - drawableClickNormal.getIntrinsicWidth() / 2f;
        float caomeiZhuanyongSBAPitchY = 250 * ratio + backgroundY - drawableClickNormal.getIntrinsicHeight() / 2f;
        float stokeBlackASWLX = 235 * ratio + backgroundX - drawableClickNormal.getIntrinsicWidth() / 2f;
        float stokeBlackASWLY = 400 * ratio + backgroundY - drawableClickNormal.getIntrinsicHeight() / 2f;
        float stokeBlakASYFBLX = 325 * ratio + backgroundX - drawableClickNormal.getIntrinsicWidth() / 2f;
        float stokeBlakASYFBLY = 435 * ratio + backgroundY - drawableClickNormal.getIntrinsicHeight() / 2f;

        // Pairs of x, y for the four taps; the first and third targets are the same point.
        float keys[] = {caomeiZhuanyongSZPitchX, caomeiZhuanyongSZPitchY,
                caomeiZhuanyongSBAPitchX, caomeiZhuanyongSBAPitchY,
                stokeBlackASWLX, stokeBlackASWLY,
                stokeBlakASYFBLX, stokeBlakASYFBLY};

        float handX = 400 * ratio + backgroundX - drawableClickNormal.getIntrinsicWidth() / 2f;
        float handY = 550 * ratio + backgroundY - drawableClickNormal.getIntrinsicHeight() / 2f;

        mHand = new AnimationDrawableObject().setDrawable(drawableClickNormal).setX(handX).setY(handY).setWidth(drawableClickNormal.getIntrinsicWidth()).setHeight(drawableClickNormal.getIntrinsicHeight());
        objects.add(mHand);

        List<Animator> animatorList = new ArrayList<>();

        int length = keys.length;
        // Each of the four steps adds a 1000 ms move followed by a 1000 ms fade, for 8000 ms per
        // loop.
        for(int i = 0; i < keys.length/2; i++) {
            float x = keys[i*2%length];
            float y = keys[(i*2+1)%length];

            // every move starts from the hand's initial position
            Animator animator = createMoveAnimator(mHand, 1000, handX, handY, x, y);

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Shows the pressed hand at the moment the move reaches its target.
                    mHand.setDrawable(drawableClickPress);
                }

            });

            animatorList.add(animator);

            // Even steps fade the overlay from 0 to 255 and fade the hand out. At the end the base
            // image underneath is swapped, A→B on step 0 and B→A on step 2, and the hand is reset
            // to opaque and unpressed.
            if (i%2 == 0) {
                AnimatorSet setHideB = createPlayTogether(createAlphaAnimator(objectImage2, 1000, 0, 255), createAlphaAnimator(mHand, 1000, 255, 0));
                setHideB.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        objectImage.setDrawable(objectImage.getDrawable() == drawableB ? drawableA : drawableB);
                        mHand.setDrawable(drawableClickNormal);
                        mHand.setAlpha(255);
                    }
                });
                animatorList.add(setHideB);
            } else {
                // Odd steps first swap the overlay drawable (C→D on step 1, D→C on step 3), then
                // fade it from 255 to 0 to reveal the base image, fading the hand out as well.
                AnimatorSet setShowB = createPlayTogether(createAlphaAnimator(objectImage2, 1000, 255, 0), createAlphaAnimator(mHand, 1000, 255, 0));
                setShowB.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        objectImage2.setDrawable(objectImage2.getDrawable() == drawableC ? drawableD : drawableC);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mHand.setDrawable(drawableClickNormal);
                        mHand.setAlpha(255);
                    }
                });
                animatorList.add(setShowB);
            }
        }

        mAnimator = createPlaySequentially(animatorList);
        // The start listener restores C at alpha 0, base A and the unpressed hand, so every loop
        // starts from the same state as the first. The end listener restarts the whole sequence
        // unless stopAnimation has set the stop flag.
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                objectImage2.setDrawable(drawableC);
                objectImage2.setAlpha(0);
                objectImage.setDrawable(drawableA);
                mHand.setDrawable(drawableClickNormal);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(mAnimator != null && !isStop()) {
                    mAnimator.start();
                }
            }

        });

        return objects;
    }
}
