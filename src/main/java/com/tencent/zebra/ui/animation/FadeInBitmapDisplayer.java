/*
 * Puts a bitmap or drawable into an ImageView and then fades the view from fully transparent to
 * opaque. The fade lasts 300 ms unless the caller passes another duration. Both display overloads
 * set the image first, start the shared static animation, and return the image they were given.
 */
package com.tencent.zebra.ui.animation;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.tencent.zebra.foundation.widget.BitmapDisplayer;

public class FadeInBitmapDisplayer
  implements BitmapDisplayer
{
  private final int durationMillis;

  public FadeInBitmapDisplayer()
  {
    this(300);
  }

  public FadeInBitmapDisplayer(int durationMillis)
  {
    this.durationMillis = durationMillis;
  }

  @Override
  public Bitmap display(Bitmap bitmap, ImageView imageView)
  {
    imageView.setImageBitmap(bitmap);
    animate(imageView, this.durationMillis);
    return bitmap;
  }

  @Override
  public Drawable display(Drawable image, ImageView imageView)
  {
    imageView.setImageDrawable(image);
    animate(imageView, this.durationMillis);
    return image;
  }

  public static void animate(ImageView imageView, int durationMillis)
  {
    // The decelerating interpolator makes the fade quick at first and slow near full opacity. No
    // fill-after is set, so the view is drawn normally once the animation ends.
    AlphaAnimation fadeImage = new AlphaAnimation(0.0F, 1.0F);
    fadeImage.setDuration(durationMillis);
    fadeImage.setInterpolator(new DecelerateInterpolator());
    imageView.startAnimation(fadeImage);
  }
}
