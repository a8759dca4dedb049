/*
 * Decodes a file path twice: first only its bounds, then its pixels. The second pass uses the
 * largest power-of-two sample size that keeps both sides at least the requested size. ImageWorker
 * calls processBitmap on its worker thread.
 */
package com.tencent.zebra.util.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads pictures from files, decoded down to about the requested size.
 */
public class ImageFetcher extends ImageWorker {

    private int mImageWidth;
    private int mImageHeight;

    public ImageFetcher(Context context, int imageSize) {
        super(context);
        setImageSize(imageSize);
    }

    /**
     * One size serves both sides; 0 or less turns sampling off in processBitmap.
     */
    public void setImageSize(int size) {
        mImageWidth = size;
        mImageHeight = size;
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        String path = String.valueOf(data);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        if (mImageWidth > 0 && mImageHeight > 0) {
            // Example: for a 4000x3000 file and size 500, factors 2 and 4 pass, but 8 fails on the
            // height (375 < 500), so the image decodes at 1000x750.
            while (options.outWidth / (inSampleSize * 2) >= mImageWidth
                    && options.outHeight / (inSampleSize * 2) >= mImageHeight) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
