/*
 * loadImage serves a memory-cache hit at once. On a miss it cancels any task of other data bound
 * to the view, sets an AsyncDrawable that carries the loading bitmap and a weak link to a new
 * BitmapWorkerTask, and starts that task on the shared pool. The task waits while work is paused,
 * tries the disk cache and then the subclass's processBitmap, and caches the result. Back on the
 * UI thread, it sets the result only if the view's drawable still points at this task. The pause
 * flag and its lock are shared by all tasks of one worker.
 */
package com.tencent.zebra.util.loadimage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads bitmaps into ImageViews off the UI thread, through a memory (and disk) cache. While a
 * bitmap loads, the view shows the loading image; a view that is reused for another item cancels
 * the task of its former item.
 */
public abstract class ImageWorker {

    /**
     * Null until addImageCache runs and again after closeCache; tasks then skip every cache level.
     */
    private ImageCache mImageCache;
    /**
     * Shared by every AsyncDrawable; while it is null, views stay blank as they load.
     */
    private Bitmap mLoadingBitmap;
    /**
     * Read on worker threads and on the UI thread; when set, tasks skip decoding and their results
     * are not shown.
     */
    private boolean mExitTasksEarly = false;
    /**
     * Guarded by mPauseWorkLock; tasks wait on that lock while this is true.
     */
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();
    protected Resources mResources;

    protected ImageWorker(Context context) {
        mResources = context.getResources();
    }

    /**
     * Shows the bitmap of data in imageView, and the picked marker when needPicked is set.
     */
    public void loadImage(Object data, ImageView imageView, View pickedView, boolean needPicked) {
        if (data == null) {
            return;
        }
        if (pickedView != null) {
            pickedView.setVisibility(needPicked ? View.VISIBLE : View.GONE);
        }
        // The key is String.valueOf(data), the same key tasks use for both cache levels.
        BitmapDrawable value = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(String.valueOf(data));
        if (value != null) {
            imageView.setImageDrawable(value);
        } else if (cancelPotentialWork(data, imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(data, imageView);
            // The drawable is set before the task starts, so the view already leads to its task
            // when onPostExecute checks for it.
            imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
            // The pool executor runs tasks side by side; plain execute would run them one after
            // another.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    public ImageCache getImageCache() {
        return mImageCache;
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        // Also releases any paused tasks so they reach the exit checks and end.
        setPauseWork(false);
    }

    /**
     * Holds the loading tasks back, for example while a list scrolls fast.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                // Wakes every waiting task; each one rechecks mPauseWork in its loop.
                mPauseWorkLock.notifyAll();
            }
        }
    }

    public void clearMemCache() {
        if (mImageCache != null) {
            mImageCache.clearMemCache();
        }
    }

    public void flushCache() {
        if (mImageCache != null) {
            mImageCache.flush();
        }
    }

    public void closeCache() {
        if (mImageCache != null) {
            mImageCache.close();
            mImageCache = null;
        }
    }

    /**
     * Decodes the bitmap of data; runs on a worker thread.
     */
    protected abstract Bitmap processBitmap(Object data);

    /**
     * @return true if no task of the same data already loads into the view
     */
    private static boolean cancelPotentialWork(Object data, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            // With the same data the running task is kept; with other data it is cancelled with an
            // interrupt, which also breaks a pending wait.
            if (task.mData != null && task.mData.equals(data)) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            // Only drawables set by loadImage carry a task; a cached drawable gives null, so
            // nothing is cancelled.
            if (drawable instanceof IAsyncDrawable) {
                return ((IAsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Shows the shared loading bitmap, which must not be recycled, while its task runs.
     */
    private static class AsyncDrawable extends BitmapDrawable implements IAsyncDrawable {
        /**
         * Weak, so a drawable left in a view does not keep its task alive.
         */
        private final WeakReference<BitmapWorkerTask> mTaskReference;

        AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            mTaskReference = new WeakReference<BitmapWorkerTask>(task);
        }

        @Override
        public BitmapWorkerTask getBitmapWorkerTask() {
            return mTaskReference.get();
        }
    }

    /**
     * Loads one bitmap and hands it to its view, unless the view has moved on to other data.
     */
    public class BitmapWorkerTask extends AsyncTask<Void, Void, BitmapDrawable> {
        private final Object mData;
        /**
         * Weak, so a pending task does not keep a view, and through it the activity, alive.
         */
        private final WeakReference<ImageView> mImageViewReference;

        public BitmapWorkerTask(Object data, ImageView imageView) {
            mData = data;
            mImageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            String key = String.valueOf(mData);
            synchronized (mPauseWorkLock) {
                // Rechecks after each wake-up; cancel(true) interrupts the thread, which throws
                // out of wait and ends the task with null.
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            Bitmap bitmap = null;
            // Cancel and exit are checked again before each step, since either may change while
            // the task waits or decodes.
            if (mImageCache != null && !isCancelled() && !mExitTasksEarly) {
                bitmap = mImageCache.getBitmapFromDiskCache(key);
            }
            if (bitmap == null && !isCancelled() && !mExitTasksEarly) {
                bitmap = processBitmap(mData);
            }
            if (bitmap == null) {
                return null;
            }
            // The result is cached even if the view has moved on, so the next request for this key
            // hits the memory cache.
            BitmapDrawable drawable = new RecyclingBitmapDrawable(mResources, bitmap);
            if (mImageCache != null) {
                mImageCache.addBitmapToCache(key, drawable);
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable value) {
            // Results of a cancelled task, or of any task after setExitTasksEarly(true), are
            // dropped here even though they are already cached.
            if (isCancelled() || mExitTasksEarly) {
                return;
            }
            ImageView imageView = mImageViewReference.get();
            // The identity check keeps a slow task from overwriting a view that was since bound to
            // other data.
            if (value != null && imageView != null && getBitmapWorkerTask(imageView) == this) {
                imageView.setImageDrawable(value);
            }
        }

        @Override
        protected void onCancelled(BitmapDrawable value) {
            // Wakes the other tasks on the lock so they recheck the pause and cancel state.
            synchronized (mPauseWorkLock) {
                mPauseWorkLock.notifyAll();
            }
        }
    }
}
