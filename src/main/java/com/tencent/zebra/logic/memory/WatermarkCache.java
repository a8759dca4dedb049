/*
 * Keeps two memory caches for watermarks: bitmap drawables weighed in kilobytes, and parsed DOM
 * data keyed by sid. The constructor turns a heap fraction into the image budget, then builds both
 * caches. Their removal hooks tell RecyclingBitmapDrawable objects that they have left the cache
 * or are no longer displayed. DOM cache calls go through a static lock; image cache calls take no
 * lock. CacheManager builds one instance and clears or trims it under memory pressure.
 */
package com.tencent.zebra.logic.memory;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.tencent.watermark.WMRelativeLayout;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.PowerImageView;
import com.tencent.zebra.util.PriorityLruCache;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.loadimage.RecyclingBitmapDrawable;
import com.tencent.zebra.util.logging.Logger;

import java.util.Map;
import java.util.Set;

/**
 * This class handles the memory caches of watermark images and watermark dom data.
 */
public class WatermarkCache {
    private static final String TAG = "WatermarkCache";
    private static final int DEFAULT_IMG_CACHE_SIZE = 5 * 1024;
    private static final int DEFAULT_DOM_CACHE_SIZE = 20;

    /**
     * Static, so every instance shares one lock; it serializes the add, get, remove, dirty-marking
     * and trim calls on the DOM cache.
     */
    private static final Object DOM_LOCK = new Object();

    /**
     * Memory cache of watermark image bitmaps, sized in kilobytes.
     */
    private PriorityLruCache<String, BitmapDrawable> mWatermarkImageCache;

    /**
     * Parsed watermark DOM data keyed by sid, limited by the dom constructor argument, which
     * CacheManager passes as 15.
     */
    private PriorityLruCache<String, WaterMarkDomData> mWatermarkDomCache;
    private int memCacheSize = DEFAULT_IMG_CACHE_SIZE;
    private int domCacheSize = DEFAULT_DOM_CACHE_SIZE;

    /**
     * limitMemCacheSize is the heap fraction for the image cache and must lie in 0.05 to 0.8, else
     * IllegalArgumentException is thrown; dom is the DOM cache limit.
     */
    public WatermarkCache(float limitMemCacheSize, int dom) {
        // Init mem cache size
        if (limitMemCacheSize < 0.05f || limitMemCacheSize > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                    + "between 0.05 and 0.8 (inclusive)");
        }

        // the heap size taken into account is capped at 64M
        final long limitMemory = 64 * 1024 * 1024;
        long maxMemory = Runtime.getRuntime().maxMemory();
        if (maxMemory > limitMemory) {
            maxMemory = limitMemory;
        }
        // Budget in kilobytes, matching sizeOf: with 0.1 and a heap of 64 MB or more, 0.1 *
        // 67108864 / 1024 = 6553.6, rounded to 6554 KB; with a 32 MB heap it is 3277 KB.
        memCacheSize = Math.round(limitMemCacheSize * maxMemory / 1024);
        domCacheSize = dom;
        Logger.d(TAG, "Runtime.getRuntime().maxMemory()  =(M) "
                + Runtime.getRuntime().maxMemory() / CacheManager.MEGA_SIZE);
        Logger.d(TAG, "Runtime.getRuntime().totalMemory() =(M) "
                + Runtime.getRuntime().totalMemory() / CacheManager.MEGA_SIZE);
        Logger.d(TAG, "Runtime.getRuntime().freeMemory() =(M) "
                + Runtime.getRuntime().freeMemory() / CacheManager.MEGA_SIZE);
        Logger.d(TAG, "memCacheSize (M) = " + memCacheSize / 1024);
        Logger.d(TAG, "domCacheSize (个)= " + domCacheSize);
        
        init();
    }

    /**
     * Runs after the constructor has set memCacheSize and domCacheSize, which size the two caches.
     */
    private void init() {
        // 水印图片缓存
        mWatermarkImageCache = new PriorityLruCache<String, BitmapDrawable>(memCacheSize,
                4) {
            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue,
                    BitmapDrawable newValue) {
                // Only an evicted RecyclingBitmapDrawable has its cached flag cleared, pairing
                // with setIsCached(true) in addWatermarkImageToCache; any other removal is only
                // logged as an error.
                if (evicted && RecyclingBitmapDrawable.class.isInstance(oldValue)) {
                    
                    Logger.d(TAG, "[entryRemoved] is RecyclingBitmapDrawable, setIsCached key = " + key);

                    // The removed entry is a recycling drawable, so notify it
                    // that it has been removed from the memory cache
                    ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
                } else {
                    Logger.e(TAG, "[entryRemoved] is not RecyclingBitmapDrawable, key = " + key);
                }
            }

            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Weight in kilobytes, never below 1: a 100x100 ARGB_8888 bitmap of 40000 bytes
                // weighs 39, and one under 1024 bytes weighs 1, so every entry counts against the
                // budget.
                int size = getBitmapSize(value) / 1024;
                return size == 0 ? 1 : size;
            }
        };

        // 水印dom缓存（动画）
        mWatermarkDomCache = new PriorityLruCache<String, WaterMarkDomData>(domCacheSize,
                3) {

            @Override
            protected void entryRemoved(boolean evicted, String key, WaterMarkDomData oldValue,
                    WaterMarkDomData newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                Logger.d(TAG, "[entryRemoved] evictionCount = "
                        + mWatermarkDomCache.evictionCount() + ", putCount = "
                        + mWatermarkDomCache.putCount() + ", hitCount = "
                        + mWatermarkDomCache.hitCount() + ", size = " + mWatermarkDomCache.size()
                        + ", max size = " + mWatermarkDomCache.maxSize());
                Logger.d(TAG, "[entryRemoved] evicted = " + evicted);
                // Recycle
                WMRelativeLayout rootLayout = oldValue.rootLayout;
                // An evicted entry's root layout is walked one level deep, and each PowerImageView
                // child holding a RecyclingBitmapDrawable is marked as no longer displayed; nested
                // children are not visited.
                if (evicted && rootLayout != null) {
                    int childCount = rootLayout.getChildCount();
                    Logger.d(TAG, "[entryRemoved] is WMRelativeLayout, childCount = " + childCount);
                    for(int i = 0; i < childCount; ++i) {
                        View view = rootLayout.getChildAt(i);
                        Logger.d(TAG, "[entryRemoved] child i = " + i + ", view = " + view);
                        if (view instanceof PowerImageView) {
                            Drawable previousDrawable = ((PowerImageView) view).getDrawable();
                            if (previousDrawable instanceof RecyclingBitmapDrawable) {
                                Logger.d(TAG, "[entryRemoved] is RecyclingBitmapDrawable, setIsDisplayed false");
                                ((RecyclingBitmapDrawable) previousDrawable).setIsDisplayed(false);
                            }
                        }
                    }
                }
            }
        };
    }

    public PriorityLruCache<String, BitmapDrawable> getWatermarkImageCache() {
        return mWatermarkImageCache;
    }

    public PriorityLruCache<String, WaterMarkDomData> getWatermarkDomCache() {
        return mWatermarkDomCache;
    }

    /**
     * Adds a watermark bitmap to the memory cache.
     * 
     * @param data Unique identifier for the image (used as the cache
     *            key)
     * @param value The bitmap drawable to cache
     */
    public void addWatermarkImageToCache(String data, BitmapDrawable value) {
        // A null id or drawable is ignored silently.
        if (data == null || value == null) {

            return;
        }

        // Add to memory cache
        if (mWatermarkImageCache != null) {
            // The drawable is flagged as cached before it goes in, so the eviction hook can clear
            // the flag later.
            if (RecyclingBitmapDrawable.class.isInstance(value)) {
                // notify the recycling drawable that it
                // has been added into the memory cache
                ((RecyclingBitmapDrawable) value).setIsCached(true);
            }

            Logger.d(TAG, "put into WatermarkImageCache, data = " + data);

            mWatermarkImageCache.put(data, value);

        }
    }

    /**
     * Get a watermark image from memory cache.
     * 
     * @param data Unique identifier for which item to get
     * @return The watermark image, or null if not found.
     */
    public BitmapDrawable getWatermarkImageFromCache(String data) {

        BitmapDrawable value = null;

        if (mWatermarkImageCache != null && !TextUtils.isEmpty(data)) {
            value = mWatermarkImageCache.get(data);
            if (value != null) {
                Logger.i(TAG, "WatermarkImageCache hit, data = " + data);
            }
        }

        return value;
    }

    /*
     * 加入到水印动画dom树的缓存中
     */
    public void addWatermarkDomToCache(String data, WaterMarkDomData value) {

        // A null id or null data is ignored without taking the lock.
        if (data == null || value == null) {

            return;
        }

        // Add to memory cache
        synchronized (DOM_LOCK) {
            if (mWatermarkDomCache != null) {

                Logger.d(TAG, "put into WatermarkDomCache cache , data = " + data);
                mWatermarkDomCache.put(data, value);

            }
        }
    }

    /*
     * 从缓存中读取dom树
     */
    public WaterMarkDomData getWatermarkDomFromCache(String data) {

        // Returns null for a null or empty sid or for a miss.
        synchronized (DOM_LOCK) {
            WaterMarkDomData value = null;

            if (mWatermarkDomCache != null && !TextUtils.isEmpty(data)) {
                value = mWatermarkDomCache.get(data);

                if (value != null) {
                    Logger.i(TAG, "WatermarkDomCache hit, data = " + data);
                }
            }

            return value;
        }
    }

    /**
     * 从缓存中移除sid
     */
    public void removeWatermarkDomFromCache(String sid) {

        // A null or empty sid is ignored.
        synchronized (DOM_LOCK) {
            if (mWatermarkDomCache != null && !TextUtils.isEmpty(sid)) {
                mWatermarkDomCache.remove(sid);

                Logger.d(TAG, "remove WatermarkDomCache, data = " + sid);
            }
        }
    }

    /**
     * 所有缓存的dom 都置脏
     * 
     * @return 返回缓存的个数
     */
    public int setWatermarkDomDataDirty() {
        // Marks every cached DOM tree dirty and returns how many entries were visited.
        int total = 0;
        synchronized (DOM_LOCK) {
            if (mWatermarkDomCache != null) {
                // Keys come from a snapshot so the loop does not walk the live cache while get()
                // is called on it; each value is then read from the live cache.
                Map<String, WaterMarkDomData> mapDomCache = mWatermarkDomCache.snapshot();
                Set<String> setKeys = mapDomCache.keySet();
                for (String key : setKeys) {
                    WaterMarkDomData waterData = mWatermarkDomCache.get(key);
                    if (waterData != null && waterData.rootElement != null) {
                        waterData.rootElement.setAllDirty();
                    }
                    // Every snapshot key is counted, even one whose data is gone or lacks a
                    // rootElement: with three entries, one lacking a rootElement, two trees are
                    // marked and 3 is returned.
                    total++;

                }
            }
        }
        return total;
    }

    /**
     * trimSize is in the kilobyte units of sizeOf; this call takes no lock.
     */
    public void trimImageCacheToSize(int trimSize) {
        if (mWatermarkImageCache != null) {
            mWatermarkImageCache.trimToSize(trimSize);
            Logger.i(TAG, "WatermarkImageCache trimImageCacheToSize = " + trimSize);
        }
    }

    /**
     * trimSize is in the units of the DOM cache limit.
     */
    public void trimDomCacheToSize(int trimSize) {

        synchronized (DOM_LOCK) {
            if (mWatermarkDomCache != null) {
                mWatermarkDomCache.trimToSize(trimSize);
                Logger.i(TAG, "WatermarkDomCache trimDomCacheToSize = " + trimSize);
            }
        }
    }

    /**
     * Clears all the caches.
     */
    public void clearAllCache() {
        // Used by CacheManager on a CRITICAL trim and on destroy.
        Logger.d(TAG, "clearAllCache()");

        if (mWatermarkImageCache != null) {
            mWatermarkImageCache.evictAll();
            Logger.d(TAG, "WatermarkImageCache cache cleared");
        }
        if (mWatermarkDomCache != null) {
            mWatermarkDomCache.evictAll();
            Logger.d(TAG, "WatermarkDomCache cache cleared");
        }

    }

    /**
     * Empties only the image cache and keeps DOM data; the log line appears only when
     * Util.LOG_DEBUG_MODE is set.
     */
    public void clearImageCache() {
        if (mWatermarkImageCache != null) {
            mWatermarkImageCache.evictAll();
            if (Util.LOG_DEBUG_MODE)
                Logger.d(TAG, "WatermarkImageCache cache cleared");
        }
    }

    /**
     * Returns the size in bytes of the {@link Bitmap} of the given drawable.
     * 
     * @param value
     * @return
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static int getBitmapSize(BitmapDrawable value) {

        // value and its bitmap must be non-null; before Honeycomb MR1 getByteCount does not exist,
        // so size is row bytes times height, e.g. 400 * 100 = 40000 for a 100x100 ARGB_8888
        // bitmap.
        Bitmap bitmap = value.getBitmap();

        // Pre HC-MR1
        return Util.hasHoneycombMR1() ? bitmap.getByteCount() : bitmap.getRowBytes()
                * bitmap.getHeight();
    }
}
