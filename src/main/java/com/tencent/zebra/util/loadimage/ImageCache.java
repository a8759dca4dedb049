/*
 * Keeps decoded bitmaps in an LRU memory cache keyed by the data string. When a disk folder can be
 * made, it also writes each bitmap as a PNG file named after the key's hash. getInstance hands
 * back the instance stored in a retained fragment, so once that fragment holds a cache, later
 * calls share it and ignore their params. Workers call getBitmapFromMemCache on the UI thread,
 * then getBitmapFromDiskCache and addBitmapToCache from their background task.
 */
package com.tencent.zebra.util.loadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Memory cache (sized in KB) of the loaded bitmaps, with an optional disk cache of the decoded
 * bitmaps under the app's cache folder. One cache lives per FragmentManager, kept in a retained
 * fragment so it survives a configuration change.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    private static final String RETAIN_FRAGMENT_TAG = "ImageCache";

    /**
     * Sized in KB: sizeOf below weighs each entry in KB, and the limit is
     * ImageCacheParams.memCacheSize.
     */
    private LruCache<String, BitmapDrawable> mMemoryCache;
    /**
     * Null when the disk cache is off, its folder could not be made, or close ran;
     * getDiskCacheFile then returns null, so all disk reads and writes are skipped.
     */
    private File mDiskCacheDir;

    /**
     * Parameters of a cache: memory size in KB, disk folder and whether the disk cache is on.
     */
    public static class ImageCacheParams {
        /**
         * The default is 5120 KB, the unit that sizeOf measures in.
         */
        public int memCacheSize = 1024 * 5; // KB
        public File diskCacheDir;
        public boolean diskCacheEnabled = true;

        /**
         * The folder sits under the app's internal cache dir and is only created when an
         * ImageCache is built from these params.
         */
        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /**
         * @param percent share of the app's maximum heap, between 0.01 and 0.8
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.01 and 0.8 (inclusive)");
            }
            // Example: 0.25 of a 268435456-byte heap gives 67108864 / 1024 = 65536 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    private ImageCache(ImageCacheParams params) {
        mMemoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
            // Runs on eviction, removal, replacement and evictAll, so a dropped
            // RecyclingBitmapDrawable learns the cache no longer holds it.
            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue,
                    BitmapDrawable newValue) {
                if (oldValue instanceof RecyclingBitmapDrawable) {
                    ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
                }
            }

            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // Example: a 100-pixel-wide ARGB_8888 bitmap has 400 row bytes, so 100 rows weigh
                // 400 * 100 / 1024 = 39 KB.
                int size = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                // Bitmaps under 1 KB round down to 0; counting them as 1 makes many tiny entries
                // still reach the limit.
                return size == 0 ? 1 : size;
            }
        };
        if (params.diskCacheEnabled) {
            mDiskCacheDir = params.diskCacheDir;
            // Without the folder no file can be written, so nulling it turns the disk cache off
            // for this instance.
            if (!mDiskCacheDir.exists() && !mDiskCacheDir.mkdirs()) {
                mDiskCacheDir = null;
            }
        }
    }

    /**
     * Finds the cache kept for this FragmentManager, or makes one with the given parameters.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(RETAIN_FRAGMENT_TAG);
        if (retainFragment == null) {
            retainFragment = new RetainFragment();
            // commitAllowingStateLoss lets the fragment be added even after the activity saved its
            // state.
            fragmentManager.beginTransaction().add(retainFragment, RETAIN_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
        if (retainFragment.mCache == null) {
            // Built once per retained fragment; since the fragment outlives a configuration
            // change, the recreated activity reuses the same bitmaps.
            retainFragment.mCache = new ImageCache(params);
        }
        return retainFragment.mCache;
    }

    public void addBitmapToCache(String data, BitmapDrawable value) {
        if (data == null || value == null) {
            return;
        }
        // The drawable is marked before the put so that entryRemoved can unmark it when it leaves
        // the cache.
        if (value instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) value).setIsCached(true);
        }
        mMemoryCache.put(data, value);
        // Only the first copy is written: an existing file of this name is kept, and a failed
        // write is only logged.
        File file = getDiskCacheFile(data);
        if (file != null && !file.exists()) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                value.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                Log.e(TAG, "addBitmapToCache - " + e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    // nothing left to do
                }
            }
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String data) {
        return data == null ? null : mMemoryCache.get(data);
    }

    /**
     * Null when the disk cache is off or holds no copy.
     */
    public Bitmap getBitmapFromDiskCache(String data) {
        File file = getDiskCacheFile(data);
        if (file == null || !file.exists()) {
            return null;
        }
        // The file is decoded at its saved size, without sampling.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * In KB.
     */
    public int getMemCacheSize() {
        // LruCache.size sums sizeOf over the entries, so this is the KB in use, not the entry
        // count.
        return mMemoryCache.size();
    }

    public void clearMemCache() {
        // Every removed entry passes through entryRemoved, which unmarks cached
        // RecyclingBitmapDrawables.
        mMemoryCache.evictAll();
    }

    /**
     * The disk cache writes each entry at once, so a flush has nothing left to write.
     */
    public void flush() {
    }

    public void close() {
        // Turns off only the disk cache; the memory cache keeps serving hits.
        mDiskCacheDir = null;
    }

    private File getDiskCacheFile(String data) {
        if (mDiskCacheDir == null || data == null) {
            return null;
        }
        // toHexString prints a negative hash in two's-complement form (-1 becomes ffffffff), so
        // file names are always plain hex.
        return new File(mDiskCacheDir, Integer.toHexString(data.hashCode()));
    }

    /**
     * Holds the cache across a configuration change of its activity.
     */
    public static class RetainFragment extends Fragment {
        private ImageCache mCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Because the instance is retained, the fragment object and its mCache survive the
            // activity's recreation.
            setRetainInstance(true);
        }
    }
}
