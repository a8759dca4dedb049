/*
 * Builds the drawables for a page with a framed picture, a caption image and two slide images that
 * scroll left together in an endless loop, clipped to the frame's inner area.
 * createAnimationObjects sets the background, lays every object out from the view size and
 * density, and stores a play-together animator in mAnimator. The animator's listener shares
 * mCurrentPage with the layout code: each start loads the next pair of slides and puts them back
 * at their start positions, and each end restarts the animator after 500 ms unless the page is
 * stopped.
 */
package com.tencent.ibg.camera.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.tencent.ibg.camera.R;

import java.util.ArrayList;
import java.util.List;

public class AnimationPageSwipe extends AnimationPage {
  /**
   * Counts animation starts; the listener takes it modulo the three slide images, so the pair
   * shown advances by one image on every pass.
   */
  int mCurrentPage = 0;

  public AnimationPageSwipe(Context context) {
    super(context);
  }

  @Override
  protected List<AnimationDrawableObject> createAnimationObjects(float width, float height, float displayDensity) {
    // get background
    setBackgroundResource(R.drawable.whatsnew_bg01);
    final ArrayList<AnimationDrawableObject> objects = new ArrayList<>();
    // get camera and fix the rect
    final Drawable camera = getContext().getResources().getDrawable(R.drawable.whatsnew_pic01);
    final Drawable message = getContext().getResources().getDrawable(R.drawable.guide_word01);

    // get instagram pages and determine the rect inside camera
    final Drawable[] instagramPages = new Drawable[]{
        getContext().getResources().getDrawable(R.drawable.insta0101),
        getContext().getResources().getDrawable(R.drawable.insta0102),
        getContext().getResources().getDrawable(R.drawable.insta0103), };
    // Frame size is 460 by 614 dp; at density 2 that is 920 by 1228 px.
    float drawableWidth = 460 * displayDensity;
    float drawableHeight = 614 * displayDensity;

    float drawableX = (width - drawableWidth) / 2;
    // Centres the stack of frame, 100 dp gap and caption vertically, using the caption's intrinsic
    // height rather than the scaled height computed below.
    float drawableY = (height - drawableHeight - message.getIntrinsicHeight() - 100 * displayDensity) / 2;

    // Inner area is inset 11 dp left, 9 dp top, 17 dp right and 20 dp bottom, so it is 432 by 585
    // dp (864 by 1170 px at density 2).
    float rectX = drawableX + 11 * displayDensity;
    float rectY = drawableY + 9 * displayDensity;
    float rectWidth = drawableX + drawableWidth - rectX - 17 * displayDensity;
    float rectHeight = drawableY + drawableHeight - rectY - 20 * displayDensity;

    // Clip rect for both slides; coordinates are truncated to whole pixels.
    final Rect rect = new Rect((int) rectX, (int) rectY, (int) (rectX + rectWidth), (int) (rectY + rectHeight));

    objects.add(new AnimationDrawableObject().setDrawable(camera).setX(drawableX).setY(drawableY).setWidth(drawableWidth).setHeight(drawableHeight));
    // Caption spans the width less 66 dp on each side, and its height keeps the drawable's aspect
    // ratio.
    float messageWidth = width - 132 * displayDensity;
    float messageHeight = message.getIntrinsicHeight() * messageWidth / message.getIntrinsicWidth();
    objects.add(new AnimationDrawableObject().setDrawable(message).setX((width - messageWidth) / 2).setY(drawableY + drawableHeight + 100 * displayDensity).setWidth(messageWidth).setHeight(messageHeight));
    // Slides are 450 by 602 dp and placed at the frame's origin, not the inner area's; the clip
    // rect hides whatever falls outside the inner area.
    float instaHeight = 602 * displayDensity;
    float instaWidth = 450 * displayDensity;
    final AnimationDrawableObject currentSlide = new AnimationDrawableObject().setDrawable(instagramPages[mCurrentPage]).setX(drawableX).setY(drawableY)
        .setWidth(instaWidth).setHeight(instaHeight).setClipRect(rect);

    objects.add(currentSlide);
    final AnimationDrawableObject nextSlide = new AnimationDrawableObject().setDrawable(instagramPages[mCurrentPage + 1]).setX(drawableX).setY(drawableY)
        .setWidth(instaWidth).setHeight(instaHeight).setClipRect(rect);
    objects.add(nextSlide);
    currentSlide.setX(drawableX + 0);
    // The next slide starts exactly one slide width to the right, just outside the clip.
    nextSlide.setX(drawableX + instaWidth);
    final float startX = drawableX;
    final float nextX = drawableX + instaWidth;

    // Both slides move for 1000 ms: the current one from startX to startX minus one slide width,
    // the next one from nextX to startX, so the next slide ends where the current one began.
    mAnimator = createPlayTogether(
        createMoveXAnimator(currentSlide, 1000, startX + 0, startX - instaWidth),
        createMoveXAnimator(nextSlide, 1000, nextX, startX + 0)
        );
    mAnimator.addListener(new AnimatorListenerAdapter() {

      @Override
      public void onAnimationStart(Animator animation) {
        // On the first start mCurrentPage is 0, giving images 0 and 1; then 1 and 2; then 2 and 0,
        // wrapping by the modulo.
        currentSlide.setDrawable(instagramPages[mCurrentPage % instagramPages.length]);
        nextSlide.setDrawable(instagramPages[(mCurrentPage + 1) % instagramPages.length]);
        // Positions are reset so every replay slides from the same starting layout.
        currentSlide.setX(startX);
        nextSlide.setX(nextX);
        mCurrentPage++;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Loops by restarting from the end callback; a 500 ms start delay pauses on each slide
        // before the next swipe.
        if (mAnimator != null && !isStop()) {
          mAnimator.setStartDelay(500);
          mAnimator.start();
        }
      }

    });

    return objects;
  }

}
