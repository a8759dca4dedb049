/*
 * Process-wide singleton that owns the scene-image ImageFetcher and the WatermarkCache of the
 * camera screen and frees them under memory pressure. getInstance only builds an empty manager,
 * and init must run before the getters. init sizes both caches and, on API 14 and up, registers
 * system trim callbacks that lead into onLowMemoryTrim. destroy undoes this and drops the
 * singleton. An optional debug overlay has a background sampler post heap and cache figures each
 * second to a main-thread Handler.
 */
package com.tencent.zebra.logic.memory;

import android.app.ActivityManager;
import android.content.ComponentCallbacks;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CameraActivity;
import com.tencent.ibg.camera.R;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.loadimage.ImageCache;
import com.tencent.zebra.util.loadimage.ImageFetcher;
import com.tencent.zebra.util.logging.Logger;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CacheManager {
    public static final long MEGA_SIZE = 1024 * 1024;
    private static final int DEFAULT_IMAGE_LOADER_SIZE = 200;

    private final static int MSG_TYPE_UPDATE_TEXT = 0;
    private final static int MSG_TYPE_SHOW_LOW_MEMORY_TOAST = 1;
    private static final String TAG = "CacheManager";
    
    /**
     * Trim severities passed to onLowMemoryTrim, from CRITICAL (0) to LOW (3); only CRITICAL and
     * HIGH free anything there.
     */
    public final class TrimMemoryType {
        public static final int TRIM_MEMORY_TYPE_CRITICAL = 0;
        public static final int TRIM_MEMORY_TYPE_HIGH = 1;
        public static final int TRIM_MEMORY_TYPE_MEDIUM = 2;
        public static final int TRIM_MEMORY_TYPE_LOW = 3;
    }
    
    /**
     * Set while System.gc() runs so runSystemGc skips requests during a collection; volatile
     * because the pre-Gingerbread path writes it from a worker thread.
     */
    private static volatile boolean mIsRunningGc = false;

    private static CacheManager instance;

    private Context mContext;

    private WatermarkCache mWatermarkCache;

    private ImageFetcher mImageFetcher;

    private CameraActivity mActivity;
    private ComponentCallbacks mComponentCallbacks;

    /**
     * The check repeated inside the class lock stops a caller that waited on the lock from
     * building a second manager; the returned manager is empty until init runs.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            // 同步代码块
            synchronized (CacheManager.class) {
                // 加入双重判断
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before getImageFetcher, getWatermarkCache or getWatermarkDomDataFromCache, which
     * otherwise meet null caches; ctx must be a CameraActivity, since it is cast and its fragment
     * manager hosts the image cache.
     */
    public void init(Context ctx) {
        Logger.d(TAG, "[init] + Begin");

        mContext = ctx;
        mActivity = ((CameraActivity)ctx);

        ActivityManager activityManager = (ActivityManager)ctx
                .getSystemService(Context.ACTIVITY_SERVICE);

        // The memory-class and MemoryInfo readings down to the closing banner are only logged; the
        // Honeycomb and Jelly Bean guards cover fields that older APIs lack.
        int memoryClass = activityManager.getMemoryClass();
        Logger.d(TAG, "[init] ========Memory========");
        Logger.d(TAG, "[init] memoryClass(M):" + memoryClass);
        if (Util.hasHoneycomb()) {
            int largeMemoryClass = activityManager.getLargeMemoryClass();
            Logger.d(TAG, "[init] largeMemoryClass(M):" + largeMemoryClass);
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);

        long availMem = mi.availMem;
        // == JELLY BEAN ==
        long threshold = mi.threshold;
        if (Util.hasJellyBean()) {
            long totalMem = mi.totalMem;
            Logger.d(TAG, "[init] totalMem(M):" + totalMem / MEGA_SIZE);
        }
        Logger.d(TAG, "[init] availMem(M):" + availMem / MEGA_SIZE);
        Logger.d(TAG, "[init] threshold(M):" + threshold / MEGA_SIZE);
        Logger.d(TAG, "[init] ========Memory========");
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(ctx, "image_cache");

        cacheParams.setMemCacheSizePercent(0.05f); // Set memory cache to 5% of app
                                                  // memory

        // disk cache disabled
        cacheParams.diskCacheEnabled = false;
        mImageFetcher = new ImageFetcher(ctx, DEFAULT_IMAGE_LOADER_SIZE);
        // The ImageFetcher takes care of loading images into our ImageView children
        // asynchronously
        mImageFetcher.addImageCache(mActivity.getSupportFragmentManager(),
                cacheParams);

        // Exit-early is off so loads queued through the fetcher run; the watermark cache built
        // next gets 10% of a heap capped at 64 MB and a DOM limit of 15.
        mImageFetcher.setExitTasksEarly(false);

        // 水印
        mWatermarkCache = new WatermarkCache(0.1f, 15);
        // 初始化内存使用大小的显示窗口
        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        // The window manager is fetched first because initDebugWindow adds the overlay through it;
        // the overlay opens here only if debug mode is already on.
        if (mDebugMode) {
            initDebugWindow();
        }

        // ComponentCallbacks2 and registerComponentCallbacks exist from API 14, so older devices
        // get no trim notifications from the system.
        if (Build.VERSION.SDK_INT >= 14) {
            mComponentCallbacks = new ComponentCallbacks2() {
                /**
                 * Maps the system trim level to a trim memory type.
                 * 
                 * @param level The memory level at which the callback is being made.
                 */
                @Override
                public void onTrimMemory(int level) {
                    // Levels of 80 and above, 60, 40 and 20 map to CRITICAL, HIGH, MEDIUM and LOW;
                    // for example level 60 becomes HIGH and trims the watermark caches, while a
                    // level below 20, such as 15, matches no branch and nothing is trimmed.
                    if (level >= 80) {
                        onLowMemoryTrim(TrimMemoryType.TRIM_MEMORY_TYPE_CRITICAL);
                    } else if (level >= 60) {
                        onLowMemoryTrim(TrimMemoryType.TRIM_MEMORY_TYPE_HIGH);
                    } else if (level >= 40) {
                        onLowMemoryTrim(TrimMemoryType.TRIM_MEMORY_TYPE_MEDIUM);
                    } else if (level >= 20) {
                        onLowMemoryTrim(TrimMemoryType.TRIM_MEMORY_TYPE_LOW);
                    }
                }

                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                }

                @Override
                public void onLowMemory() {
                    onLowMemoryTrim();
                }
            };

            // A registration failure is printed and ignored; the callbacks field stays set, so
            // destroy still tries to unregister it.
            try {
                mContext.registerComponentCallbacks(mComponentCallbacks);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Logger.d(TAG, "[init] + End");
    }

    /**
     * Releases the trim callbacks, then fetcher tasks and cache, watermark entries and the debug
     * overlay; the singleton is dropped, so the next getInstance returns a new manager that needs
     * init again.
     */
    public void destroy() {
        Logger.d(TAG, "destroy()");

        if (Util.hasIceCreamSandwich() && mContext != null && mComponentCallbacks != null) {
            try {
                mContext.unregisterComponentCallbacks(mComponentCallbacks);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mContext = null;
            mComponentCallbacks = null;
        }
        if (mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(true);
            mImageFetcher.flushCache();
            mImageFetcher.closeCache();
        }
        if (mWatermarkCache != null) {
            mWatermarkCache.clearAllCache();
        }

        if (mDebugMode) {
            destroyDebugWindow();
        }

        mContext = null;
        mActivity = null;
        instance = null;
    }

    /**
     * Each call turns exit-early off again, undoing what destroy set on this object; throws
     * NullPointerException if init has not run.
     */
    public ImageFetcher getImageFetcher() {
        mImageFetcher.setExitTasksEarly(false);
        return mImageFetcher;
    }

    public WatermarkCache getWatermarkCache() {
        return mWatermarkCache;
    }

    public void resetImageFetcherImgSize() {
        if (mImageFetcher != null) {
            mImageFetcher.setImageSize(DEFAULT_IMAGE_LOADER_SIZE);
        }
    }

    /**
     * Below API 9 the collection runs on a new thread so the caller does not wait; from API 9 on
     * it runs on the caller's thread.
     */
    public void runSystemGc() {
        if (mIsRunningGc) {
            return;
        }
        // before GINGERBREAD, run gc on a separate thread
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Thread systemGcThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    mIsRunningGc = true;
                    System.gc();
                    mIsRunningGc = false;
                }
            });
            systemGcThread.start();
        } else {
            mIsRunningGc = true;
            System.gc();
            mIsRunningGc = false;
        }
    }
    
    // trim memory of camera
    public void onLowMemoryTrim( int type) {
        Logger.d(TAG, "onLowMemoryTrim, type:" + type);
        switch(type) {
        // CRITICAL empties both watermark caches and the fetcher's memory cache, so later lookups
        // miss until entries are added again.
        case TrimMemoryType.TRIM_MEMORY_TYPE_CRITICAL: {
            if (mWatermarkCache != null) {
                Logger.d(TAG, "onLowMemoryTrim(), clear watermark cache");
                mWatermarkCache.clearAllCache();
            }
            if (mImageFetcher != null) {
                mImageFetcher.clearMemCache();
            }
            break;
        }
                
        // HIGH shrinks each watermark cache only down to the trim size that cache reports for
        // itself and leaves the fetcher untouched.
        case TrimMemoryType.TRIM_MEMORY_TYPE_HIGH: {
            if (mWatermarkCache != null) {
                  mWatermarkCache.trimImageCacheToSize(mWatermarkCache.getWatermarkImageCache()
                            .getTrimToSize());
                  mWatermarkCache.trimDomCacheToSize(mWatermarkCache.getWatermarkDomCache()
                            .getTrimToSize());
            }
            break;
        }
            
        // MEDIUM, LOW and unknown values are logged and nothing else happens.
        case TrimMemoryType.TRIM_MEMORY_TYPE_MEDIUM: {
            break;
        }
            
        case TrimMemoryType.TRIM_MEMORY_TYPE_LOW: {
            break;
        }
            
        default:
            break;
        }
    }

    // trim memory of camera
    public void onLowMemoryTrim() {
        // The system onLowMemory callback arrives here, so it counts as a HIGH trim.
        onLowMemoryTrim(TrimMemoryType.TRIM_MEMORY_TYPE_HIGH);
    }

    // ***************************debug*************************************
    private WindowManager mWindowManager;
    private TextView mMemoryUsage;
    private android.view.WindowManager.LayoutParams mWindownLayoutParams;
    private Handler mHandler;
    private Thread mThread;
    private boolean mShouldRunMemoryUsage;
    private NumberFormat mNumberFormat;
    private long mCurrentMaxSize;
    private long mCurrentTotalSize;
    private long mCurrentUsedSize;
    private long mCurrentFreeSize;
    private boolean mDebugMode = false;

    /**
     * Used is total minus free; each figure is a separate Runtime call, so the four values may
     * come from slightly different moments.
     */
    public void reReadHeapSize() {
        mCurrentMaxSize = Runtime.getRuntime().maxMemory();
        mCurrentTotalSize = Runtime.getRuntime().totalMemory();
        mCurrentUsedSize = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        mCurrentFreeSize = Runtime.getRuntime().freeMemory();
    }

    /**
     * Needs init to have set mContext and mWindowManager; it adds a top-right text window, a
     * main-looper Handler that renders it, and a sampler thread that refreshes it each second
     * until destroyDebugWindow clears mShouldRunMemoryUsage.
     */
    public void initDebugWindow() {
        mDebugMode = true;
        mShouldRunMemoryUsage = true;
        reReadHeapSize();
        // Set up the window layout
        mWindownLayoutParams = new WindowManager.LayoutParams();
        mWindownLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mWindownLayoutParams.format = 1;
        mWindownLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // This replaces the flags above and adds FLAG_NOT_TOUCHABLE, so the overlay takes neither
        // focus nor touches and input reaches the camera screen beneath.
        mWindownLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Gravity - align top-right
        mWindownLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

        mWindownLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindownLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mMemoryUsage = new TextView(mContext);
        mMemoryUsage.setBackgroundColor(mContext.getResources().getColor(
                R.color.memory_usage_background));
        mMemoryUsage.setSingleLine(false);
        mWindowManager.addView(mMemoryUsage, mWindownLayoutParams);
        // Bound to the main looper because only the UI thread may change mMemoryUsage; the sampler
        // thread only sends message codes.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_TYPE_UPDATE_TEXT:
                        // Heap values are divided as whole longs before formatting, so they read
                        // like 256.00MB; the watermark image cache size is in kilobytes (see
                        // WatermarkCache sizeOf), so 6554 shows as 6.40MB, and the DOM line shows
                        // plain size/maxSize counts.
                        mMemoryUsage.setText("maxMemory:"
                                + mNumberFormat.format(mCurrentMaxSize / MEGA_SIZE) + "MB\n"
                                + "totalMemory:"
                                + mNumberFormat.format(mCurrentTotalSize / MEGA_SIZE) + "MB\n"
                                + "usedMemory:"
                                + mNumberFormat.format(mCurrentUsedSize / MEGA_SIZE) + "MB\n"
                                + "freeMemory:"
                                + mNumberFormat.format(mCurrentFreeSize / MEGA_SIZE) + "MB\n"
                                + "场景缓存:"
                                + mNumberFormat
                                        .format(getImageFetcher().getImageCache().getMemCacheSize()
                                                / 1024f) + "MB\n"
                                + "水印缓存:"
                                + mNumberFormat
                                        .format(getWatermarkCache().getWatermarkImageCache().size()
                                                / 1024f) + "MB"
                                + "/"
                                + mNumberFormat.format(getWatermarkCache()
                                        .getWatermarkImageCache().maxSize() / 1024f) + "MB\n"
                                + "DOM缓存:"
                                + getWatermarkCache().getWatermarkDomCache().size() + "/"
                                + getWatermarkCache().getWatermarkDomCache().maxSize() + "\n"
                                + "水印缓存添加次数:"
                                + getWatermarkCache().getWatermarkImageCache().putCount() + "\n"
                                + "水印缓存删除次数:"
                                + getWatermarkCache().getWatermarkImageCache().evictionCount() + "\n"
                                + "DOM缓存添加次数:" + getWatermarkCache().getWatermarkDomCache().putCount()
                                + "\n" + "DOM缓存删除次数:"
                                + getWatermarkCache().getWatermarkDomCache().evictionCount());
                        break;
                    case MSG_TYPE_SHOW_LOW_MEMORY_TOAST:
                        Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        };
        // Set after the Handler but before the thread starts, and only that thread sends messages,
        // so the first message finds the formatter in place.
        mNumberFormat = new DecimalFormat("0.00");
        mThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Samples and posts before checking the stop flag, so one last update is sent
                // after destroyDebugWindow; the loop then ends within about a second.
                while (true) {
                    reReadHeapSize();
                    mHandler.sendEmptyMessage(MSG_TYPE_UPDATE_TEXT);
                    if (!mShouldRunMemoryUsage) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        mThread.start();
    }

    /**
     * The view is removed only while the sampler runs, so a second call does not remove it twice;
     * clearing the flag also ends the sampler loop at its next check.
     */
    public void destroyDebugWindow() {
        mDebugMode = false;
        if (mMemoryUsage != null && mShouldRunMemoryUsage) {
            mShouldRunMemoryUsage = false;
            mWindowManager.removeView(mMemoryUsage);
        }
    }

    // 修改调试模式
    public void setDebugMode(boolean zm) {
        if (zm == true) {
            initDebugWindow();
        } else {
            destroyDebugWindow();
        }
    }

    public boolean getDebugMode() {
        return mDebugMode;

    }

    // ***************************debug*************************************

    public String mPushSid;
    /**
     * A new locker is made by each setPushSid, so threads waiting on an earlier locker are not
     * released through the new one; it is null until the first setPushSid.
     */
    private ConditionVariable mPushLocker;

    public void setPushSid(String sid) {
        mPushSid = sid;
        mPushLocker = new ConditionVariable();
    }

    public ConditionVariable getLocker() {
        return mPushLocker;
    }

    /**
     * A null or empty sid returns null without touching the cache; otherwise the call goes to
     * WatermarkCache, which exists only after init.
     */
    public WaterMarkDomData getWatermarkDomDataFromCache(String sid) {
        if (TextUtils.isEmpty(sid)) {
            return null;
        }
        return mWatermarkCache.getWatermarkDomFromCache(sid);
    }
}
