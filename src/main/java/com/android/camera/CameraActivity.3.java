package com.android.camera;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkScrollerView;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.MyCamCrashHandler;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.gallery.util.OrientationSmoother;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.ibg.camera.R;
import com.tencent.stat.StatService;
import com.tencent.watermark.PrefManager;
import com.tencent.watermark.WaterMarkManager;
import com.tencent.watermark.WaterMarkResourceManager;
import com.tencent.zebra.logic.cache.CacheManager2;
import com.tencent.zebra.logic.data.LogicManager;
import com.tencent.zebra.logic.mgr.AppManager;
import com.tencent.zebra.logic.mgr.CameraSettingsManager;
import com.tencent.zebra.logic.mgr.LaunchTracker;
import com.tencent.zebra.ui.camera.GuidePageHelper;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.data.defaults.WatermarkDefaults;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import java.io.File;

public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener
{
    // loading native library
    static
    {
        // Loaded in the static initializer, so the native image filter library is present once the
        // class is initialized and before any instance or native filter call exists.
        System.loadLibrary("imagefilter");
    }

    private static final String TAG = CameraActivity.class.getSimpleName();

    CameraModule cameraModule;

    public static int statusBarHeight = 0;
    public static int bottomBarHeight = 0;
    public static int cameraMode = 0;

    public static WaterMarkScrollerView waterMarkScroller;

    private Context appContext;
    private GalleryAppImpl galleryApp;

    private boolean isFaceDetectEnabled = false;

    private static int bottomPadding = 0;
    private boolean isDownStrategy;
    private boolean isActivityReady = false;

    private String categoryId;

    private long lastSplashCheckTime;
    private String lastPhotoPath;

    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private Dialog dialog;
    private SharedPreferences preferences;

    private int cameraIndex;
    private boolean frontCameraAvailable = true;
    static Rect previewRect = new Rect();
    private boolean isCancelled = false;
    private boolean isRecording = false;
    private volatile boolean isFinishing = false;
    private volatile boolean isResumed;
    private volatile boolean isStopped = false;
    private int screenHeight = 0;

    private RelativeLayout cameraContainer;
    private ViewStub guidePageStub;
    private FrameLayout frameLayout;
    private FrameLayout containerLayout;
    private RelativeLayout markLayout;
    private RelativeLayout relativeLayout;
    private RotateImageView cameraSwitchButton2;
    private View extraView = null;
    private ImageView extraImageView = null;


    private OrientationListener orientationListener;

    private class OrientationListener extends OrientationEventListener
    {
        public OrientationListener(Context context, int rate)
        {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int arg1)
        {
            // Orientation is ignored while cameraContainer holds any child view.
            if (cameraContainer.getChildCount() > 0)
            {
                return;
            }
            // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, for example when the device lies
            // flat. Pending 80005 messages are dropped so that no stale rotation is applied.
            if (arg1 == -1)
            {
                handler.removeMessages(80005);
                return;
            }
            else if (((arg1 >= 0) && (arg1 < 45)) || ((arg1 >= 225) && (arg1 < 360)))
            {
                // within range, handled below
            }
            else
            {
                return;
            }
            // Only accepted angles are fed to the smoother, so the filtered-out ranges never pull
            // the smoothed value.
            orientation = OrientationSmoother.smooth(arg1, orientation);

            // Adds the display rotation and wraps to [0, 360). For example, 270 + 90 = 360, which
            // wraps to 0.
            int rotation = (orientation + Util.getDisplayRotation(CameraActivity.this)) % 360;

            if (displayRotation != rotation)
            {
                displayRotation = rotation;
            }

            // The message carries the raw sensor angle in arg1, not the smoothed orientation.
            Message msg = handler.obtainMessage();
            msg.what = 80005;
            msg.arg1 = arg1;
            msg.sendToTarget();
        }
    }

    private Paint maskPaint;

    private String dateTipText, addressTipText, fileNameSuffix, locationText,
            locationText2, dateText;

    public static Vibrator vibrator;

    private WatermarkGestureListener gestureListener;
    private GestureDetector gestureDetector;


    class NetworkChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            boolean isNet = com.tencent.zebra.util.Util.hasNetworkConnection(appContext);
            // The dialog is closed only when connectivity returns. A change to no network leaves
            // it showing.
            if (isNet && alertDialog != null && alertDialog.isShowing())
            {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }

    }


    private NetworkChangeReceiver networkReceiver;
    private IntentFilter receiverFilter;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.debug(TAG, "[onCreate] + Begin");


        super.onCreate(savedInstanceState);

        // Start time of onCreate; the total cost logged at the end is measured from here.
        lastSplashCheckTime = System.currentTimeMillis();
        long temp = lastSplashCheckTime;
        LaunchTracker.getInstance().record("first_launch_time");
        if (savedInstanceState != null)
        {
            Logger.debug(TAG, "[onCreate] bundle state = " + savedInstanceState.toString());
        }
        Logger.debug(TAG, "[onCreate] intent action = " + getIntent().getAction());

        appContext = this;
        galleryApp = (GalleryAppImpl) getApplicationContext();

        isActivityReady = true;
        WaterMarkResourceManager.getInstance().init(this);
        Logger.debug(TAG,
                "[onCreate] + 0, WatermarkShow.calcScreenParameters, time cost:"
                        + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        CameraSettingsManager.getInstance().init(appContext, handler);
        Logger.debug(TAG, "[onCreate] + 1, VersionManager.init, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        // The splash runs on its own thread, so onCreate continues without waiting for it.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                showSplash();
            }
        }).start();
        Logger.debug(TAG, "[onCreate] + 2, SplashThread.start, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        preferences = getSharedPreferences("setting_infos", MODE_PRIVATE);
        networkReceiver = new NetworkChangeReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        Logger.debug(TAG, "[onCreate] + 4, new NetworkChangeReceiver, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();

        AppManager.getInstance().init(galleryApp, handler);
        LogicManager.getInstance().init(this); // APP Manager 之后.
        Logger.debug(TAG,
                "[onCreate] + 5, DataManager,init and WatermarkDataObserver,init, time cost:"
                        + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        maskPaint = new Paint();
        maskPaint.setColor(0xFF000000);
        maskPaint.setStyle(Paint.Style.FILL);
        // DST_OUT removes destination pixels wherever this opaque paint draws, so shapes painted
        // with it cut holes rather than add color.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        Logger.debug(TAG, "[onCreate] + 6, new Paint, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        int memoryClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();
        Logger.debug(TAG, "[onCreate] memory Class = " + memoryClass);
        // A memory class below 42 gives level 2, and 42 or more gives 0. For example, 32 gives 2,
        // 40 gives 2 and 64 gives 0.
        int lowLevel = (memoryClass < 36) ? 2 : (memoryClass < 42 ? 2 : 0);
        // API level 11 or lower always gets level 2, whatever the memory class.
        lowLevel = Build.VERSION.SDK_INT > 11 ? lowLevel : 2; // 2.3 默认低配置。
        WaterMarkResourceManager.getInstance().setActivity((Activity) appContext);
        WaterMarkResourceManager.getInstance().setMemoryLevel(lowLevel);
        // The same level drives both memory and quality settings.
        WaterMarkResourceManager.getInstance().setQualityLevel(lowLevel);
        GlobalConfig.setContext(this);
        Logger.debug(TAG,
                "[onCreate] + 7, WatermarkShow.init, time cost:"
                        + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();

        // The flag is set to false here, so the layout check below always picks camera_main_2_3
        // and the module check picks PhotoModule2_3.
        ApiHelper.HAS_SURFACE_TEXTURE = false;
        if (ApiHelper.HAS_SURFACE_TEXTURE)
        {
            setContentView(R.layout.camera_main);
        }
        else
        {
            setContentView(R.layout.camera_main_2_3);
        }

        Logger.debug(TAG, "[onCreate] + 8, setContentView, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        if (galleryApp.hasCamera())
        {
            isCancelled = true;
        }
        else
        {
            isRecording = true;
        }

        initViews();

        Logger.debug(TAG, "[onCreate] + 9, initUIComponent, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        WaterMarkResourceManager.getInstance().setViewAndHandler(markLayout, handler);
        setCameraMode(0);
        Logger.debug(TAG, "[onCreate] + 10, WatermarkShow.setViewAndHandler, Time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        CacheManager2.getInstance().init(appContext);
        Logger.debug(TAG, "[onCreate] + 11, CacheManager.init, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        checkLaunchByThirdApp(getIntent());
        Log.d(TAG, "[onCreate] + 12, checkLaunchByThirdApp, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        dateTipText = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "test1.jpg";
        addressTipText = appContext.getResources().getString(R.string.refresh_btn);
        fileNameSuffix = appContext.getResources()
                .getString(R.string.pull_to_refresh_refreshing_label);
        locationText = appContext.getResources().getString(R.string.refreshed_txt);
        locationText2 = appContext.getResources().getString(R.string.refresh_loc_failed_txt);
        dateText = appContext.getResources().getString(R.string.refresh_loc_failed_txt);

        gestureListener = new WatermarkGestureListener();
        gestureDetector = new GestureDetector(appContext, gestureListener);
        checkDeviceConfig();

        Logger.debug(TAG, "[onCreate] + 13, getString and closeFrontFilter, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        isDownStrategy = reportCameraSupport();
        Logger.debug(TAG, "[onCreate] + 14, IsDownStrategy, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        // Any exception from module creation, the init thread start or the guide logic is logged
        // and reported, not rethrown. The remaining steps inside the block are skipped, and
        // onCreate carries on below.
        try
        {
            if (ApiHelper.HAS_SURFACE_TEXTURE)
            {
                if (!PhoneProperty.instance().isS3Focus()) {
                    cameraModule = new PhotoModule4_0();
                }
            } else {
                cameraModule = new PhotoModule2_3();
            }
            // The module always starts on camera index 0.
            cameraIndex = 0;
            cameraModule.init(this, containerLayout, true);
            Logger.debug(TAG, "[onCreate] + 15, new PhotoModule and init, time cost:"
                    + (System.currentTimeMillis() - temp));

            // ---Begin
            temp = System.currentTimeMillis();
            // "first_run" defaults to true, so a fresh install takes the first-run path below.
            isFaceDetectEnabled = preferences.getBoolean("first_run", true);
            Logger.debug(TAG, "[onCreate] firstRun = " + isFaceDetectEnabled + " ; mIsDownStrategy = " + isDownStrategy);
            startInitThread();

            Logger.debug(TAG,
                    "[onCreate] + 16, runDataManagerAndWatermarkInitThread , time cost:"
                            + (System.currentTimeMillis() - temp));

            // ---Begin
            temp = System.currentTimeMillis();
            // First-run path: guides are shown, and stats and a launcher shortcut are created off
            // the UI thread.
            if (isFaceDetectEnabled)
            {
                if (CameraSettings.isBeautyMode(appContext))
                {
                    showUpgradeGuide();
                }
                else
                {
                    showFirstRunGuide();
                }

                // Guide flags are preset only outside beauty mode. In beauty mode they keep their
                // stored values.
                if (!CameraSettings.isBeautyMode(appContext))
                {
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext,
                            PreferenceUtil.guide_nextpage, true);
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext,
                            PreferenceUtil.guide_click, true);
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext,
                            PreferenceUtil.guide3Tag, true);
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext,
                            PreferenceUtil.guideTag_imagefilter, true);
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext,
                            PreferenceUtil.guideTag_watermark, true);
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext,
                            PreferenceUtil.guideTag_move, true);
                }
                // Stats tracking and shortcut creation run on a background thread to keep them out
                // of onCreate's timing.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        StatService.trackCustomEvent(CameraActivity.this, "onLaunch", "");
                        createLauncherShortcut();
                    }
                }).start();
                // Outside beauty mode guide_nextpage was just set to true, so the guide page is
                // always shown there.
                if (PreferenceUtil.getDefaultPrefernceBoolean(appContext,
                        PreferenceUtil.guide_nextpage))
                {
                    GuidePageHelper.show(cameraContainer, this);
                }
            }
            else
            {
                // On later runs the guide stub is hidden.
                guidePageStub.setVisibility(View.GONE);
            }

            Logger.debug(TAG,
                    "[onCreate] + 17, show hide guide page , time cost:"
                            + (System.currentTimeMillis() - temp));

            // ---Begin
            temp = System.currentTimeMillis();
            orientationListener = new OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);
            Logger.debug(TAG, "[onCreate] + 19, new MyOrientationEventListener, Time cost:"
                    + (System.currentTimeMillis() - temp));
            temp = System.currentTimeMillis();
        }
        catch (Exception e)
        {
            Logger.debug(TAG, "[onCreate] e = " + e);
            e.printStackTrace();
            MyCamCrashHandler.uploadNoCrashButException(e);
        }

        // Runs outside the try block, so screenHeight is set even when module init failed.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        Logger.debug(TAG,
                "[onCreate] DisplayMetrics.H  = " + dm.heightPixels + "; W = " + dm.widthPixels);

        // The third-party camera is launched only on a non-first run where reportCameraSupport
        // returned true.
        if (isDownStrategy && !isFaceDetectEnabled) {
            launchThirdPartyCamera();
        }

        Logger.debug(TAG, "[onCreate] + 20, get DisplayMetrics, time cost:"
                + (System.currentTimeMillis() - temp));

        // 发送启动的上报
        temp = System.currentTimeMillis();
        ReportInfo info = ReportInfo.create(1, 1);
        info.setRefer(DataReport.getInstance().getLauchMode());
        DataReport.getInstance().report(info);
        Logger.info(TAG, "[onCreate] + 21, Report Launch, time cost:"
                + DateUtils.calcTimeCost(temp));

        // report
        reportLaunchStats();

        vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);

        Logger.info(TAG, "[onCreate] + End, Time cost:"
                + DateUtils.calcTimeCost(lastSplashCheckTime));
    }


    private void reportLaunchStats() {
        reportAppActivated();
    }

    /**
     * Reported at most once. The flag is set only after a report is sent, and nothing is sent
     * while the LBS country is empty, so the check repeats on each call until the country is
     * known.
     */
    private void reportAppActivated() {
        if (!GlobalConfig.isAppActivateReported() && !TextUtils.isEmpty(DataReport.getInstance().getLBSCountry())) {
            ReportInfo info = ReportInfo.create(1, 2);
            info.setRefer(DataReport.getInstance().getLauchMode());
            DataReport.getInstance().report(info);
            GlobalConfig.setKeyAppActivated(true);
        }
    }

    /**
     * Runs the data and watermark setup on a background thread. The order matters: paths are
     * checked before LogicManager starts, the saved ids are resolved before a watermark is
     * applied, and UI updates go back to the main thread at the end.
     */
    private void startInitThread() {

        // ---Begin
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                long temp = System.currentTimeMillis();
                AppManager.getInstance().checkAndUpdatePath();
                LogicManager.getInstance().start();
                Logger.debug(TAG, "[onCreate] + 21, DataManager init time cost:"
                        + (System.currentTimeMillis() - temp));

                // ---Begin
                temp = System.currentTimeMillis();
                AppManager.getInstance().checkAndUpdate(isFaceDetectEnabled);
                Logger.debug(TAG, "[onCreate] + 22, doCheckAndUpdate cost:"
                        + (System.currentTimeMillis() - temp));

                // ---Begin
                temp = System.currentTimeMillis();
                // Runs before the fallbacks below, so values it sets take priority over stored
                // preferences.
                checkLaunchByIntent(getIntent(), false);

                // Only empty values fall back to the saved preference. Values that are already set
                // are kept.
                if (TextUtils.isEmpty(lastPhotoPath))
                {
                    lastPhotoPath = preferences.getString("key_pref_wm_last_sid", null);
                }

                if (TextUtils.isEmpty(categoryId))
                {
                    categoryId = preferences.getString("key_pref_wm_last_tid", null);
                }
                // A missing id or the literal string "null" resets both the category and the scene
                // to the first defaults.
                if (TextUtils.isEmpty(categoryId) || "null".equals(categoryId))
                {
                    categoryId = WatermarkDefaults.categoryIds[0];
                    lastPhotoPath = WatermarkDefaults.sceneIds[0][0];
                }

                // categoryId is non-null at this point, so equals cannot fail. An id not found in
                // WatermarkDefaults.categoryIds also falls back to the first category and scene.
                boolean bFound = false;
                for (String category : WatermarkDefaults.categoryIds)
                {
                    if (categoryId.equals(category))
                    {
                        bFound = true;
                        break;
                    }
                }
                if (!bFound)
                {
                    categoryId = WatermarkDefaults.categoryIds[0];
                    lastPhotoPath = WatermarkDefaults.sceneIds[0][0];
                }

                // Notifications and the update check are handled only on non-first runs.
                if (!isFaceDetectEnabled) {
                    dealNotificationAndCheckUpdate();
                }

                Logger.debug(TAG, "[onCreate] + mSavedWmTid:" + categoryId);
                Logger.debug(TAG, "[onCreate] + mSavedWmSid:" + lastPhotoPath);
                String strTid = WaterMarkManager.getInstance().getCurrentTid();
                Logger.debug(TAG, "[onCreate] + WatermarkDataManager:Tid:" + strTid);
                // A watermark is applied only when the manager has no current tid. An existing tid
                // is left untouched.
                if (TextUtils.isEmpty(strTid))
                {
                    WaterMarkManager.getInstance().reset();

                    // On first run the saved ids are ignored. Beauty mode gets "beauty"; otherwise
                    // a fixed watermark id is applied.
                    if (isFaceDetectEnabled)
                    {
                        if (CameraSettings.isBeautyMode(appContext))
                        {
                            WaterMarkManager.getInstance().applyWatermark("beauty", null);
                        }
                        else
                        {
                            WaterMarkManager.getInstance().applyWatermark(
                                    "00000000-0000-0000-0000-000000000003", null);
                        }
                        Logger.debug(TAG, "[onCreate] mCameraSwitch = " + cameraSwitchButton2);
                        int cameraNums = CameraHolder.instance().getNumberOfCameras();
                        Logger.debug(TAG, "[onCreate] cameraNums = " + cameraNums);
                        Logger.debug(TAG, "[onCreate] mSupportFrontCamera = " + frontCameraAvailable);
                        // Switching needs the switch button, more than one camera and front camera
                        // support.
                        if (cameraSwitchButton2 != null && cameraNums > 1 && frontCameraAvailable) {
                            // switchCamera and the guide layout touch views, so they run on the UI
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 有前后摄像头
                                    if (CameraSettings.isBeautyMode(appContext)) {
                                        // Switches only when the module is not already on the
                                        // front camera, so first-run beauty mode always ends up on
                                        // the front camera.
                                        if (!((PhotoModule)cameraModule).isFrontCamera()) {
                                            switchCamera();
                                        }
                                        updateGuideLayout();
                                    }
                                }
                            });
                        }
                    }
                    else
                    {
                        WaterMarkManager.getInstance().applyWatermark(categoryId,
                                lastPhotoPath);
                    }
                }

                Logger.debug(TAG, "[onCreate] + 23, Time cost:"
                        + (System.currentTimeMillis() - temp));

                // ---Begin
                temp = System.currentTimeMillis();
                // Preferences are committed after the watermark choice above, so the applied
                // selection is persisted.
                PrefManager.getInstance().commit();
                Logger.debug(TAG, "[onCreate] + 24, Time cost:"
                        + (System.currentTimeMillis() - temp));

                // ---Begin
                temp = System.currentTimeMillis();

                Logger.debug(TAG, "[onCreate] + 25, Time cost:"
                        + (System.currentTimeMillis() - temp));

                // ---Begin
                temp = System.currentTimeMillis();
                // Watermark UI state is reset to index 0, unlocked and visible only after the data
                // work above has finished, and it runs on the main thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        long temp = System.currentTimeMillis();
                        WaterMarkResourceManager.getInstance().setLocked(false);
                        WaterMarkResourceManager.getInstance().setShowWatermark(true);
                        WaterMarkResourceManager.getInstance().setCurrentIndex(0);
                        WaterMarkResourceManager.getInstance().setPendingIndex(0);
                        WaterMarkResourceManager.getInstance().update();
                        refreshWatermark();
                        // With no used watermarks the activity moves straight to the gallery.
                        if (AppManager.getInstance().getUsedWatermarks().isEmpty()) {
                            Logger.info(TAG, "[onCreate] have no used watermark, go to gallery");
                            gotoGalleryActivity((Bundle) null);
                        }
                        Logger.debug(TAG, "[onCreate] runOnUiThread, time cost:" + DateUtils.calcTimeCost(temp));
                    }
                });

                Logger.debug(TAG, "[onCreate] + 26, Time cost:"
                        + (System.currentTimeMillis() - temp));

                // ---Begin
                temp = System.currentTimeMillis();

                Logger.debug(TAG, "[onCreate] + 27, Time cost:"
                        + (System.currentTimeMillis() - temp));
            }
        }).start();
    }
}
