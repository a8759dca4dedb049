/*
 * Contract with two overloads that show a Bitmap or a Drawable in an ImageView and return the same
 * kind of object.
 */
package com.tencent.zebra.foundation.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Displays {@link Bitmap} in {@link ImageView}
 */
public interface BitmapDisplayer {

	Bitmap display(Bitmap bitmap, ImageView imageAware);

	Drawable display(Drawable drawable, ImageView imageAware);
}
