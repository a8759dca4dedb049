/*
 * Builds the drag demonstration page: a framed picture with guide text, one clipped image and a
 * hand icon. The hand fades in while moving to point A. It then presses and drags to point B while
 * the image moves by the same offset and is dimmed, and then releases and fades out on its way
 * back to the start. The three steps run in sequence, and the sequence restarts itself on end
 * until the page is stopped.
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

public class AnimationPageMove extends AnimationPage{

    /**
     * Both are set inside createAnimationObjects during the super constructor, so they have no
     * field initializers.
     */
    Drawable drawableClickNormal, drawableClickPress;

    AnimationDrawableObject mHand;

    public AnimationPageMove(Context context) {
        super(context);
    }

    @Override
    protected List<AnimationDrawableObject> createAnimationObjects(float width, float height, float ratio) {
        setBackgroundResource(R.drawable.whatsnew_bg03);

        List<AnimationDrawableObject> objects = new ArrayList<>();

        final Drawable drawableBackground = getContext().getResources().getDrawable(R.drawable.whatsnew_pic03);
        final Drawable drawableA = getContext().getResources().getDrawable(R.drawable.insta03);
        drawableClickNormal = getContext().getResources().getDrawable(R.drawable.whatsnew_hand01);
        drawableClickPress = getContext().getResources().getDrawable(R.drawable.whatsnew_hand02);

        final Drawable drawableGuide = getContext().getResources().getDrawable(R.drawable.guide_word03);

        float spaceBackToTop = 100f * ratio;

        float backgroundWidth = 460 * ratio;
        float backgroundHeight = 614 * ratio;
        float backgroundX = (width - backgroundWidth) / 2;
        float backgroundY = (height - backgroundHeight - drawableGuide.getIntrinsicHeight() - spaceBackToTop) / 2;

        float backgroundBitmapPaddingLeft = 11 * ratio;
        float backgroundBitmapPaddingRight = 17 * ratio;
        float backgroundBitmapPaddingTop = 9 * ratio;
        float backgroundBitmapPaddingBottom = 20 * ratio;
        Rect clipRect = new Rect((int)(backgroundX + backgroundBitmapPaddingLeft), (int)(backgroundY + backgroundBitmapPaddingTop),
                (int)(backgroundX + backgroundWidth - backgroundBitmapPaddingRight), (int)(backgroundY + backgroundHeight - backgroundBitmapPaddingBottom));

        objects.add(new AnimationDrawableObject().setDrawable(drawableBackground).setX(backgroundX).setY(backgroundY).setWidth(backgroundWidth).setHeight(backgroundHeight));


        float bitmapGuideHeight = drawableGuide.getIntrinsicWidth();
        float bitmapGuideWidth= drawableGuide.getIntrinsicHeight();
        float borderGuideRatio = 1f;
        float guideWidth = width - 132 * ratio;
        float guideHeight = bitmapGuideWidth * guideWidth / bitmapGuideHeight * borderGuideRatio;
        float guideX = borderGuideRatio * (width - guideWidth) / 2;
        float guideY = backgroundHeight + backgroundY + spaceBackToTop;
        objects.add(new AnimationDrawableObject().setDrawable(drawableGuide).setX(guideX).setY(guideY).setWidth(guideWidth).setHeight(guideHeight));


        float imageWidth = 450 * ratio;
        float imageHeight = 602 * ratio;
        float imageX = backgroundX;
        float imageY = backgroundY;

        final AnimationDrawableObject objectImage = new AnimationDrawableObject().setDrawable(drawableA).setX(imageX).setY(imageY).setWidth(imageWidth).setHeight(imageHeight).setClipRect(clipRect);
        objects.add(objectImage);


        // Start, A and B are in frame design units, scaled by ratio and later offset by the frame
        // origin.
        float standStartX = 400 * ratio;
        float standStartY = 600 * ratio;
        float standAPitchX = 150 * ratio;
        float standAPitchY = 500 * ratio;
        float standBPitchX = 230 * ratio;
        float standBPitchY = 100 * ratio;


        // Offsets by half the hand's intrinsic size so its centre sits on the design point.
        float handX = standStartX + backgroundX - drawableClickNormal.getIntrinsicWidth() / 2f;
        float handY = standStartY + backgroundY - drawableClickNormal.getIntrinsicHeight() / 2f;
        mHand = new AnimationDrawableObject().setDrawable(drawableClickNormal).setX(handX).setY(handY).setWidth(drawableClickNormal.getIntrinsicWidth()).setHeight(drawableClickNormal.getIntrinsicHeight());
        objects.add(mHand);

        float standAX = standAPitchX + backgroundX - drawableClickNormal.getIntrinsicWidth() / 2f;
        float standAY = standAPitchY + backgroundY - drawableClickNormal.getIntrinsicHeight() / 2f;
        float standBX = standBPitchX + backgroundX - drawableClickNormal.getIntrinsicWidth() / 2f;
        float standBY = standBPitchY + backgroundY - drawableClickNormal.getIntrinsicHeight() / 2f;

        long standBAmin = 3000;
        // For 3000 ms the hand goes from A to B while the image moves by the same offset,
        // (230−150, 100−500)×ratio = (+80, −400)×ratio, e.g. (+120, −600) px at ratio 1.5. The
        // clip rect hides the part that leaves the frame.
        AnimatorSet setPress = createPlayTogether(createMoveAnimator(mHand, standBAmin, standAX, standAY, standBX, standBY),
                createMoveAnimator(objectImage, standBAmin, backgroundX, backgroundY, backgroundX + standBX - standAX, backgroundY + standBY - standAY));
        setPress.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mHand.setDrawable(drawableClickPress);
                // Dims the image to 153/255 while it is dragged and restores it to full opacity on
                // release.
                objectImage.setAlpha(153);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mHand.setDrawable(drawableClickNormal);
                objectImage.setAlpha(255);
            }

        });


        long standBASerialPause = 750;
        // The hand moves from B back to the start over 1500 ms. Its fade out waits 750 ms and
        // lasts 750 ms, so it reaches zero just as the move ends.
        AnimatorSet setBAnimator = createMoveAnimator(mHand, standBASerialPause*2, standBX, standBY, handX, handY);
        Animator setPause = createAlphaAnimator(mHand, standBASerialPause, 255, 0);
        setPause.setStartDelay(standBASerialPause);
        AnimatorSet setFootFront = createPlayTogether(setPause, setBAnimator);

        AnimatorSet setAAminator = createMoveAnimator(mHand, standBASerialPause*2, handX, handY, standAX, standAY);
        // The hand fades in over the first 750 ms of its 1500 ms move from the start to A.
        AnimatorSet setFrontFoot= createPlayTogether(createAlphaAnimator(mHand, standBASerialPause, 0, 255), setAAminator);
        setFrontFoot.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Puts the image back at the frame origin before each drag, undoing the previous
                // loop's offset.
                objectImage.setX(backgroundX).setY(backgroundY);
            }

        });

        // One loop lasts 1500 + 3000 + 1500 = 6000 ms.
        mAnimator = createPlaySequentially(setFrontFoot, setPress, setFootFront);
        mAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarts the sequence unless stopAnimation has set the stop flag.
                if(mAnimator != null && !isStop()) {
                    mAnimator.start();
                }
            }
        });

        return objects;
    }
}
