package com.tencent.zebra.util.loadimage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * A  {@link BitmapDrawable} that keeps track of whether it is being displayed or cached.
 * When the drawable is no longer being displayed or cached,
 *  {@link Bitmap#recycle()} will be called on this drawable's bitmap.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable implements IAsyncDrawable {

    /**
     * Counts may drop below zero; the recycle check tests for at most zero, so a negative count
     * still allows recycling.
     */
    static final String LOG_TAG = "RecyclingBitmapDrawable";

    private int mCacheRefCount = 0;
    private int mDisplayRefCount = 0;

    /**
     * Set once on the first display and never cleared, so a drawable that was only cached is never
     * recycled.
     */
    private boolean mHasBeenDisplayed;
    /**
     * Held weakly so the drawable does not keep a finished task alive; it reads as null once
     * collected.
     */
    private final WeakReference<ImageWorker.BitmapWorkerTask> bitmapWorkerTaskReference;

    
    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
    	
        super(res, bitmap);
        
        bitmapWorkerTaskReference = null;
    }

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap, ImageWorker.BitmapWorkerTask bitmapWorkerTask) {
    	
        super(res, bitmap);
        
        bitmapWorkerTaskReference = new WeakReference<ImageWorker.BitmapWorkerTask>(bitmapWorkerTask);
    }

    /**
     * Notify the drawable that the displayed state has changed. Internally a
     * count is kept so that the drawable knows when it is no longer being
     * displayed.
     *
     * @param isDisplayed - Whether the drawable is being displayed or not
     */
    public void setIsDisplayed(boolean isDisplayed) {
        synchronized (this) {
            if (isDisplayed) {
                mDisplayRefCount++;
                mHasBeenDisplayed = true;
            } else {
                // Not clamped at zero, so unmatched false calls push the count negative.
                mDisplayRefCount--;
            }
        }
        // Check to see if recycle() can be called
		Log.d(LOG_TAG, "[setIsDisplayed] mDisplayRefCount = " + mDisplayRefCount);
    	
        checkState();
    }

    /**
     * Notify the drawable that it is no longer displayed anywhere by
     * resetting the display count to zero.
     */
    public void setNolongerDisplayed() {
        synchronized (this) {
            mDisplayRefCount = 0;
        }
        // Check to see if recycle() can be called
        Log.d(LOG_TAG, "[setNolongerDisplayed] set mDisplayRefCount = 0");
        
        checkState();
    }

    /**
     * Notify the drawable that the cache state has changed. Internally a count
     * is kept so that the drawable knows when it is no longer being cached.
     *
     * @param isCached - Whether the drawable is being cached or not
     */
    public void setIsCached(boolean isCached) {
        synchronized (this) {
            if (isCached) {
                mCacheRefCount++;
            } else {
                mCacheRefCount--;
            }
        }
        // Check to see if recycle() can be called
		Log.d(LOG_TAG, "[setIsCached] mCacheRefCount = " + mCacheRefCount);
        checkState();
    }

    /**
     * Runs under the same lock that guards the counters, so the counts it reads cannot change
     * mid-check.
     */
    private synchronized void checkState() {
        // If the drawable cache and display ref counts = 0, and this drawable
        // has been displayed, then recycle
		Log.d(LOG_TAG,  "[checkState] mCacheRefCount = " + mCacheRefCount + ",mDisplayRefCount = " + mDisplayRefCount + ",mHasBeenDisplayed = " + mHasBeenDisplayed + ",hasValidBitmap() = " + hasValidBitmap());
    	
        // hasValidBitmap() keeps recycle() from running twice when later count changes repeat the
        // check.
        if (mCacheRefCount <= 0 && mDisplayRefCount <= 0 && mHasBeenDisplayed && hasValidBitmap()) {
            Log.i(LOG_TAG, "[checkState] do recycling = " + this);
        	
            getBitmap().recycle();
        }
    }

    public synchronized boolean hasValidBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }

    @Override
    public ImageWorker.BitmapWorkerTask getBitmapWorkerTask() {
        // Null when built without a task, or after the task has been garbage collected.
        return bitmapWorkerTaskReference == null ? null : bitmapWorkerTaskReference.get();
    }
}
