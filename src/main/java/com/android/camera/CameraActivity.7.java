package com.android.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkScrollerView;
import com.android.camera_sdk.CameraHolder;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.common_sdk.LogUtil;
import com.tencent.gallery.util.OrientationSmoother;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.ibg.camera.share.twitter.TwitterManager;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.watermark.LocationInfo;
import com.tencent.watermark.WaterMarkResourceManager;
import com.tencent.zebra.foundation.widget.page.CirclePageIndicator;
import com.tencent.zebra.logic.font.FontSettings;
import com.tencent.zebra.logic.lifecycle.LogicManager;
import com.tencent.zebra.logic.mgr.AppManager;
import com.tencent.zebra.logic.mgr.ImageSaveManager;
import com.tencent.zebra.logic.mgr.LaunchTracker;
import com.tencent.zebra.ui.camera.GuidePageHelper;
import com.tencent.zebra.ui.share.SaveShareActivity;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebra.util.report.mmreport.MmReportManager;
import java.io.File;
import java.io.IOException;

public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener,
        CameraSwitcher.CameraSwitchListener {
    private static final String TAG;

    static public int cameraMode;

    private Intent launchIntent;

    private Bitmap firstBitmap = null;
    private Bitmap secondBitmap = null;

    private boolean canSwitchCamera = true;
    private LinearLayout bottomBar;
    private Button feedbackButton;
    private RotateImageView beautyButton;
    private RotateImageView cosmeticButton;
    private RotateImageView cosmeticWeakButton;
    private RotateImageView beautyButton2;
    private RotateImageView albumButton;
    private RotateImageView cameraSwitchButton2;
    private View bottomBar2 = null;
    private RelativeLayout cameraContainer;
    private FrameLayout firstRunLayout;
    private View contentView;
    private CameraFlashModeSelectionView flashModeView;

    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    private Dialog currentDialog;

    private boolean thirdPartyViewsReady = false;
    private boolean normalViewsReady = false;
    private boolean isActivityReady = false;
    private String fileNameSuffix;
    private boolean isTimerOn = false;
    private boolean isFaceDetectEnabled = false;
    private boolean isDownStrategy;
    private boolean frontCameraAvailable = true;
    private boolean autoFocusEnabled = true;
    private boolean isActivityInFront;

    protected boolean isEnabled = true;

    private NetworkChangeReceiver networkReceiver = null;
    private IntentFilter receiverFilter;
    private long lastSplashCheckTime;

    private volatile boolean locationPaused = false;

    private Context appContext;

    public static int bottomBarHeight;

    public static Vibrator vibrator;

    private CirclePageIndicator pageIndicator;

    public static WaterMarkScrollerView waterMarkScroller;

    public WaterMarkListViewNineOld waterMarkListView;

    boolean isMirrored = false;
    int lastOrientation = -1;
    int cameraState;
    private int moduleIndex;

    private GestureDetector gestureDetector;

    public boolean isCameraBusy() {
        return cameraBusy;
    }

    public void showCameraControls() {
        // The switch button appears only with more than one camera and a usable front camera. The
        // flash selector is shown regardless.
        if (CameraHolder.instance().getNumberOfCameras() > 1 && frontCameraAvailable) {
            if (cameraSwitchButton2 != null) {
                cameraSwitchButton2.setVisibility(View.VISIBLE);
            }
        }
        if (flashModeView != null) {
            flashModeView.setVisibility(View.VISIBLE);
        }
    }

    private OrientationListener mOrientationListener;
    CameraModule cameraModule;
    private GalleryAppImpl mApplication;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (cameraModule != null) {
            cameraModule.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void registerIntentFilter() {
        // The module adds its own filter after the base filter is registered.
        super.registerIntentFilter();
        if (cameraModule != null) {
            cameraModule.installIntentFilter();
        }
    }

    @Override
    protected void onLayoutChanged(View layout, int x, int y) {
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause(), begin");

        long time1 = System.currentTimeMillis();
        restoreRinger();
        Logger.info(TAG, "onPause(), [1], time cost = " + DateUtils.calcTimeCost(time1));

        long time2 = System.currentTimeMillis();
        // Pairs with the registration in onResume; pausing without a prior resume would find the
        // receiver unregistered.
        unregisterReceiver(networkReceiver);
        Logger.info(TAG, "onPause(), [2], time cost = " + DateUtils.calcTimeCost(time2));

        long time3 = System.currentTimeMillis();
        isActivityInFront = false;
        LogUtil.updateTime();
        // paused is set before the module is told to pause. Both module pause hooks run after
        // super.onPause() here.
        paused = true;
        if (mOrientationListener != null)
            mOrientationListener.disable();
        if (cameraModule != null) {
            cameraModule.onPauseBeforeSuper();
            cameraModule.onPauseAfterSuper();
        }
        Logger.info(TAG, "onPause(), [3], time cost = " + DateUtils.calcTimeCost(time3));

        long time4 = System.currentTimeMillis();
        LogicManager.getInstance().onActivityPause();
        Logger.info(TAG, "onPause(), [4], time cost = " + DateUtils.calcTimeCost(time4));

        long time5 = System.currentTimeMillis();
        // The location listener is stopped only when location is not already marked paused.
        if (!locationPaused) {
            SosoMapLocation.getInstance().stopLocListener();
        }
        Logger.info(TAG, "onPause(), [5], time cost = " + DateUtils.calcTimeCost(time5));

        long time6 = System.currentTimeMillis();
        // Pending reports are flushed and saved last, after every other pause step.
        MmReportManager.getInstance().flush();
        Logger.info(TAG, "onPause(), [6], time cost = " + DateUtils.calcTimeCost(time6));

        long time7 = System.currentTimeMillis();
        DataReport.getInstance().save();
        Logger.info(TAG, "onPause(), [7], time cost = " + DateUtils.calcTimeCost(time7));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        Logger.debug(TAG, "[onResume] + Begin");
        reportAppActivated();
        super.onResume();
        long time1 = System.currentTimeMillis();
        // The receiver is created once and reused. It is registered on every resume and
        // unregistered in onPause, so the two calls must stay paired.
        if (networkReceiver == null) networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, receiverFilter);
        Logger.info(TAG, "[onResume] time cost 1 = " + (System.currentTimeMillis() - time1));

        long time2 = System.currentTimeMillis();
        muteRingerIfSilent();
        Logger.info(TAG, "[onResume] time cost 2 = " + (System.currentTimeMillis() - time2));

        long time3 = System.currentTimeMillis();
        isActivityInFront = true;

        // Outside cameraMode 1 this casts cameraModule to PhotoModule. Any other module type here
        // would throw ClassCastException. The stored front or back rotation is applied before the
        // module resumes.
        if (cameraMode != 1 && null != cameraModule) {
            int rotate = 0;
            if (((PhotoModule) cameraModule).isFrontCamera()) {
                rotate = GlobalConfig.getFrontCameraRotate();
                Logger.info(TAG, "[onResume] FrontCamera ROTATE Degree = " + rotate);
            } else {
                rotate = GlobalConfig.getBackCameraRotate();
                Logger.info(TAG, "[onResume] BackCamera ROTATE Degree = " + rotate);
            }
            cameraModule.rotateCamera(rotate);
        }

        Logger.info(TAG, "[onResume] time cost 3 = " + (System.currentTimeMillis() - time3));

        long time4 = System.currentTimeMillis();
        canSwitchCamera = true;

        // Exceptions from module resume are printed and swallowed, so the rest of onResume still
        // runs. That includes location, the watermark layout and the delayed message. paused is
        // cleared before the module is told to resume.
        try {
            paused = false;
            if (mOrientationListener != null)
                mOrientationListener.enable();
            if (cameraModule != null) {
                cameraModule.onResumeBeforeSuper();
                cameraModule.onResumeAfterSuper();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Logger.info(TAG, "[onResume] time cost 4 = " + (System.currentTimeMillis() - time4));

        long time5 = System.currentTimeMillis();

        SosoMapLocation.getInstance().checkLocListener();

        Logger.info(TAG, "[onResume] time cost 5 = " + (System.currentTimeMillis() - time5));

        long time6 = System.currentTimeMillis();

        if (cameraMode == 1 && !isDownStrategy) {
            hidePreviewControls();
        }

        Logger.info(TAG, "[onResume] time cost 6 = " + (System.currentTimeMillis() - time6));

        long time7 = System.currentTimeMillis();
        if (!isActivityReady) {
            refreshLocation(false);
        }

        Logger.info(TAG, "[onResume] time cost 7 = " + (System.currentTimeMillis() - time7));

        long time8 = System.currentTimeMillis();

        // isActivityReady is cleared on every resume. The next resume therefore refreshes location
        // again unless the flag is set in between.
        isActivityReady = false;
        RelativeLayout localView = (RelativeLayout) findViewById(com.tencent.ibg.camera.R.id.waterframebase);
        WaterMarkResourceManager.getInstance().attachLayout(localView);

        Logger.info(TAG, "[onResume] time cost 8 = " + (System.currentTimeMillis() - time8));

        long time9 = System.currentTimeMillis();

        // The network prompt is shown only while face detection is off.
        if (!isFaceDetectEnabled) {
            showNetworkDialog();
        }

        Logger.info(TAG, "[onResume] time cost 9 = " + (System.currentTimeMillis() - time9));

        long time10 = System.currentTimeMillis();

        Logger.info(TAG, "[onResume] time cost 10= " + (System.currentTimeMillis() - time10));

        long time11 = System.currentTimeMillis();
        StorageUtil.isSdcardCanTakePhoto(appContext);

        Logger.info(TAG, "[onResume] time cost 11 = " + (System.currentTimeMillis() - time11));

        long time12 = System.currentTimeMillis();

        Logger.info(TAG, "[onResume] time cost 12 = " + (System.currentTimeMillis() - time12));

        long time13 = System.currentTimeMillis();
        if (isPhotoMode()) {
            LogicManager.getInstance().onActivityResume();
        }

        Logger.info(TAG, "[onResume] time cost 13 = " + (System.currentTimeMillis() - time13));
        long time14 = System.currentTimeMillis();

        // Posts message 10023 300 ms after resume, and only when a handler exists.
        if (null != handler) {
            handler.sendEmptyMessageDelayed(10023, 300L);
        }

        Logger.debug(TAG, "[onResume] + End, Time cost = " + (System.currentTimeMillis() - time14));
        Logger.debug(TAG, "[onResume] from start onCreate to finish onResume, cost = " + (System.currentTimeMillis() - lastSplashCheckTime));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.debug(TAG, "[onWindowFocusChanged] from onCreate to this step, time cost = " + (System.currentTimeMillis() - lastSplashCheckTime));

        // autoFocusEnabled works as a one-shot flag. The first focus change, gained or lost, ends
        // the launch timer and initialises WeChat and Twitter. Later focus changes skip this
        // block.
        if (autoFocusEnabled) {
            LaunchTracker.getInstance().end("first_launch_time");
            initWeChatApi();
            TwitterManager.getInstance().init(appContext);

            autoFocusEnabled = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(TAG, "[onNewIntent] + Begin");
        if (intent != null) {
            // Replaces the stored intent, so later getIntent() calls see the new launch rather
            // than the first one.
            setIntent(intent);
            Logger.info(TAG, "[onNewIntent] action:" + intent.getAction());
            if (getPreviewController() != null) {
                getPreviewController().reset();
            }
            checkLaunchByIntent(intent, true);
            // Rebuild the views only when the launch source changes
            if (mApplication.isThirdPartyLaunch()) {
                if (!thirdPartyViewsReady) {
                    initViews();
                    // In cameraMode 1 a pending picture is cancelled after the views are rebuilt.
                    if (cameraMode == 1) {
                        cancelPicture();
                    }
                    // After a rebuild exactly one of the two flags is true. Switching launch
                    // source again forces another rebuild.
                    thirdPartyViewsReady = true;
                    normalViewsReady = false;
                }
            } else if (!normalViewsReady) {
                initViews();
                if (cameraMode == 1) {
                    cancelPicture();
                }
                thirdPartyViewsReady = false;
                normalViewsReady = true;
            }
            String action;
            if (intent == null) {
                action = null;
            } else {
                action = intent.getAction();
            }
            // Only a MAIN action, compared case-insensitively, is reported as a launch.
            if (action != null && action.equalsIgnoreCase("android.intent.action.MAIN")) {
                ReportInfo info = ReportInfo.create(1, 1);
                info.setRefer(DataReport.getInstance().getLauchMode());
                DataReport.getInstance().report(info);
            }
            Logger.info(TAG, "[onNewIntent] + End");
        }
    }

    @Override
    public void onBackPressed() {
        // In cameraMode 1 the pending picture is cancelled and reported first. The module still
        // gets the back press afterwards.
        if (cameraMode == 1) {
            LaunchTracker.getInstance().start("cancel_pic_time");
            cancelPicture();
            DataReport.getInstance().report(ReportInfo.create(3, 6));
            LaunchTracker.getInstance().end("cancel_pic_time");
        }
        // The activity only goes back when the module does not consume the key.
        if (!cameraModule.onBackPressed()) {
            if (ApiHelper.HAS_SURFACE_TEXTURE) {
                super.onBackPressed();
            } else {
                Log.d(TAG, "CameraActivity finish onBackPressed 1");
                finishWithResult(0, null);
            }
        }
    }

    private boolean loadFont(Message msg) {
        String fontName = null;
        // A font name from a LocationInfo object takes precedence over the "fontName" bundle
        // entry. When no name is found, nothing is saved or applied.
        if (msg.obj != null && msg.obj instanceof LocationInfo) {
            LocationInfo info = (LocationInfo) msg.obj;
            fontName = info.fontName;
        } else if (msg.getData() != null) {
            Bundle b = msg.getData();
            fontName = b.getString("fontName");
        }
        Log.d(TAG, "fontName = " + fontName);
        if (fontName != null) {
            FontSettings.saveFont(fontName);
            AppManager.applyFont();
        }
        // Always returns false, whether or not a font was applied.
        return false;
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showDialog(Dialog dialog) {
        // Dialogs are shown only while the activity is in front, as tracked by onResume and
        // onPause.
        if (null != dialog && isActivityInFront) {
            dialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes repeated calls a no-op.
            progressDialog = null;
        }
    }

    private void saveAndShare(String path) {
        if (mApplication.isThirdPartyLaunch()) {
            // A "platform" extra of "weixin" hands the image to WeChat sharing. That branch does
            // not finish the activity here.
            String imgFormat = launchIntent.getStringExtra("platform");

            if (imgFormat != null && imgFormat.equals("weixin")) {
                shareImageToWeChat(path, launchIntent.getExtras());
            } else {
                File file = new File(path);
                // When the caller supplied a target URI, the photo is copied there, creating
                // missing parent directories first.
                if (ImageSaveManager.getInstance().getSavedUri() != null) {
                    Uri uri = ImageSaveManager.getInstance().getSavedUri();
                    File saveFile = new File(uri.getPath());
                    try {
                        if (!saveFile.exists()) {
                            if (!saveFile.getParentFile().exists()) {
                                saveFile.getParentFile().mkdirs();
                            }
                            saveFile.createNewFile();
                        }
                        com.tencent.zebra.util.Util.copyFile(file.getPath(), saveFile.getPath());
                        ImageSaveManager.getInstance().setSaved(true);
                    } catch (IOException e) {
                        // If the copy fails, the temporary file's own URI is reported as saved
                        // instead.
                        if (file != null) {
                            ImageSaveManager.getInstance().setSavedUri(Uri.fromFile(file));
                            ImageSaveManager.getInstance().setSaved(true);
                        } else {
                            e.printStackTrace();
                            ImageSaveManager.getInstance().setSaved(false);
                        }
                    }
                } else {
                    ImageSaveManager.getInstance().setSavedUri(Uri.fromFile(file));
                    ImageSaveManager.getInstance().setSaved(true);
                }
                // Third-party launches end here, returning to the caller.
                finish();
            }
        } else {
            Intent i = new Intent();
            i.setClass(this, SaveShareActivity.class);
            i.putExtra("IMAGEPATH", path);
            // Normal launches open SaveShareActivity with request code 1001 and no transition
            // animation.
            startActivityForResult(i, 1001);
            overridePendingTransition(0, 0);
        }
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a regained connection matters here. The dialog is dismissed and nulled, so
            // showNetworkDialog builds a fresh one next time; a lost connection shows nothing from
            // this receiver.
            boolean network = com.tencent.zebra.util.Util.hasNetworkConnection(appContext);
            if (true == network) {
                if (null != alertDialog && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }
        }
    }

    private void showNetworkDialog() {
        boolean network = com.tencent.zebra.util.Util.hasNetworkConnection(appContext);

        // The dialog is built once and reused while it stays non-null. Choosing to continue
        // cancels it and clears the reference.
        if (false == network) {
            if (null == alertDialog) {
                alertDialog =
                        new AlertDialog.Builder(appContext)
                                .setTitle("当前网络不可用")
                                .setMessage("您未开启网络，部分水印可能无法完整展示。")
                                .setPositiveButton("打开网络", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent in = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                        startActivity(in);
                                    }
                                })
                                .setNegativeButton("继续使用", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (null != alertDialog) {
                                            alertDialog.cancel();
                                            alertDialog = null;
                                        }
                                    }
                                })
                                .setCancelable(true)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                }).create();
            }

            if (alertDialog != null) {
                // Under the down strategy a toast replaces the dialog, although the dialog object
                // is still created and kept.
                if (isDownStrategy) {
                    Toast.makeText(appContext, "您未开启网络，部分水印可能无法完整展示。", Toast.LENGTH_SHORT).show();
                } else {
                    alertDialog.show();
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (cameraModule != null) {
            // The module gets the key first. The base class handles it only when the module
            // returns false.
            return cameraModule.onKeyUp(keyCode, event)
                    || super.onKeyUp(keyCode, event);
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        boolean dispached = true;
        // While the first-run layout is visible it receives every touch, and the camera module
        // gets none.
        if (firstRunLayout != null && firstRunLayout.getVisibility() == View.VISIBLE) {
            dispached = firstRunLayout.dispatchTouchEvent(m);
        } else {
            // Any touch outside the first-run layout clears the timer flag.
            isTimerOn = false;
            if (cameraContainer != null && cameraContainer.getVisibility() == View.VISIBLE) {
                GuidePageHelper.show(cameraContainer, this);
                showLocationButton();
                showWaterMarkSwitch();
            }

            // A recognised gesture only ever sets mirroring on; nothing in this method turns it
            // off.
            if (gestureDetector.onTouchEvent(m)) {
                setGesturesFlipStatus(true);
            }
            // If contentView or cameraModule is null, the touch is still reported as consumed,
            // because dispached starts as true.
            if (contentView != null && cameraModule != null) {
                // While the camera is busy, a visible contentView gets the touch first. The module
                // sees it only if contentView does not consume it.
                if (isCameraBusy()) {
                    Log.d(TAG, "CameraActivity dispatchTouchEvent in 42");

                    if (contentView.getVisibility() == View.VISIBLE) {
                        if (contentView.dispatchTouchEvent(m)) {
                            dispached = true;
                        } else {
                            dispached = cameraModule.dispatchTouchEvent(m);
                        }
                    } else {
                        dispached = cameraModule.dispatchTouchEvent(m);
                    }
                } else {
                    dispached = cameraModule.dispatchTouchEvent(m);
                }
            }
        }
        return dispached;
    }

    /**
     * Gives callers the plain Activity dispatch, which the override above never calls.
     */
    public boolean dispatchTouchEventSuper(MotionEvent m) {
        return super.dispatchTouchEvent(m);
    }

    @Override
    public void onPreviewTextureCopied() {
        cameraModule.onPreviewTextureCopied();
    }

    @Override
    public void onCaptureTextureCopied() {
        if (cameraModule != null) {
            cameraModule.onCaptureTextureCopied();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (cameraModule != null) {
            cameraModule.onUserInteraction();
        }
    }

    @Override
    protected boolean updateStorageHintOnResume() {
        // Without a module no storage hint update is requested.
        return cameraModule != null ? cameraModule.updateStorageHintOnResume() : false;
    }

    @Override
    public void updateCameraAppView() {
        super.updateCameraAppView();
        if (cameraModule != null) {
            cameraModule.updateCameraAppView();
        }
    }

    @Override
    public boolean isModuleTwo() {
        return moduleIndex == 2;
    }

    public void setGesturesFlipStatus(boolean isMirrored) {
        Log.d(TAG, "CameraActivity SetGesturesFlipStatus isflip = " + isMirrored);
        // The flag is stored for any module but forwarded only to a PhotoModule.
        this.isMirrored = isMirrored;
        if (cameraModule instanceof PhotoModule) {
            ((PhotoModule) cameraModule).setFlipStatus(isMirrored);
        }
    }

    public View getBottomBarView() {
        return bottomBar2;
    }

    public View getWaterMarkScroller() {
        return waterMarkScroller;
    }

    public CameraScreenNail getCameraScreenNail() {
        return (CameraScreenNail) mCameraScreenNail;
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    protected void onFullScreenChanged(boolean full) {
        Log.d(TAG, "CameraActivity onFullScreenChanged in full=" + full);
        // Controls are toggled before the base class and the module hear of the change.
        if (full) {
            showControls();
        } else {
            hideControls();
        }

        Log.d(TAG, "CameraActivity onFullScreenChanged in 1");
        super.onFullScreenChanged(full);
        cameraModule.onFullScreenChanged(full);
        Log.d(TAG, "CameraActivity onFullScreenChanged end");
    }

    @Override
    protected void onPictureCentered() {
        cameraModule.onPictureCentered();
    }

    @Override
    protected void onCameraCentered() {
        cameraModule.onCameraCentered();
    }

    @Override
    protected void onStop() {
        Logger.info(TAG, "onStop begin");
        // The ringer is restored again here as well as in onPause. The module stops and the
        // preview controller is released before super.onStop(); the current dialog is dismissed
        // after it.
        restoreRinger();
        long t0 = LogUtil.updateTime();
        if (cameraModule != null) {
            cameraModule.onStop();
        }
        if (getPreviewController() != null) {
            getPreviewController().release();
        }
        Logger.info(TAG, "onStop end");

        super.onStop();
        dismissDialog(currentDialog);

        LogUtil.printProfile("onStop", t0);
    }

    private class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Orientation updates are ignored entirely while cameraContainer holds any child view.
            if (cameraContainer.getChildCount() > 0)
                return;

            // We keep the last known orientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct orientation.
            if (orientation == ORIENTATION_UNKNOWN) {
                // Drops any orientation message still queued, so a stale reading is not delivered
                // after the sensor loses track.
                handler.removeMessages(80005);
                return;
            }

            // Only raw readings from 0 to 44 and from 225 to 359 are accepted. Readings from 45 to
            // 224 return before smoothing, so the activity's orientation keeps its previous value
            // and no message is posted.
            if (orientation < 0 || !((orientation >= 0 && orientation < 45) || (orientation >= 225 && orientation < 360))) {
                return;
            }
            // smooth out rapid changes due to sensor jitter
            CameraActivity.this.orientation = OrientationSmoother.smooth(
                    orientation, CameraActivity.this.orientation);
            // Adds the display rotation and wraps to 0..359. For example, a smoothed orientation
            // of 300 with a display rotation of 90 gives 390 % 360 = 30.
            int ori = (CameraActivity.this.orientation + Util
                    .getDisplayRotation(CameraActivity.this)) % 360;
            if (CameraActivity.this.displayRotation != ori) {
                CameraActivity.this.displayRotation = ori;
            }
            Message msg = handler.obtainMessage();
            msg.what = 80005;
            // arg1 carries the raw sensor reading, not the smoothed value stored above.
            msg.arg1 = orientation;
            msg.sendToTarget();
        }
    }

}
