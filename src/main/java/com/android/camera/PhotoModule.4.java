package com.android.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.android.camera.ui.ZoomRenderer;
import com.android.camera_sdk.CameraHardwareException;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.CameraManager;
import com.android.camera_sdk.PhotoModuleRender;
import com.valtetor.filter.BaseFilterTool;
import com.tencent.camera.CameraConfig;
import com.tencent.camera.CameraEventListener;
import com.tencent.camera.RoundProgressBar;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.common.AppUtils;
import com.tencent.common_sdk.LogUtil;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.utils.PhotoComposer;
import com.tencent.watermark.TraceLog;
import com.tencent.watermark.WaterMarkResourceManager;
import com.tencent.zebra.foundation.widget.FaceDetectorView;
import com.tencent.zebra.logic.mgr.AppManager;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base photo module. It owns the camera proxy and parameters, and the focus, sensor and save
 * callbacks. Subclasses supply the UI, resource release and capture mode.
 */
@TargetApi(9)
public abstract class PhotoModule implements Camera.PreviewCallback,
        SensorEventListener, SurfaceHolder.Callback, View.OnClickListener,
        CameraModule, CameraPreference.OnPreferenceChangedListener,
        FocusOverlayManager.Listener, LocationManager.Listener,
        PreviewFrameLayout.OnSizeChangedListener, PreviewGestures.Listener, ShutterButton.OnShutterButtonListener,
        CameraManager.StartPreviewCallback,
        PhotoModuleRender.PhotoModuleRenderListener, RoundProgressBar.OnProgressListener,
        CameraEventListener.CameraEventCallback {
    public static boolean debugEnabled = false;
    /**
     * The device counts as stable only after more than this many consecutive still samples.
     */
    private static int maxStableCount = 4;
    /**
     * Used only as the minimum nanosecond gap between sensor samples in onSensorChanged, which is
     * 50 ms.
     */
    private static long minStorageSpace = 50000000L;
    int focusMode;
    protected boolean autoFocusAllowed;
    boolean imageCaptureIntent;
    boolean fromWxRequest;
    String transaction;
    public long lastShotTime;
    public long lastFocusTime;
    public long lastPreviewTime;
    public long focusStartTime;
    FocusOverlayManager focusManager;
    CameraStartUpThread cameraStartUpThread;
    FaceDetectThread faceDetectThread;
    PreviewGestures previewGestures;
    BaseFilterTool filterTool;
    CameraActivity activity;
    private Uri outputUri;
    private View blockerView;
    private ImageSaver imageSaver;
    private JobThread jobThread;
    private CleanupThread cleanupThread;
    private int mDisplayRotation;
    private ContentResolver contentResolver;
    private ZoomRenderer zoomRenderer;
    int mScreenHeight;
    int previewSizeWidth;
    int previewSizeHeight;
    int focusAreaWidth;
    int focusAreaHeight;
    private boolean surfaceCreated;
    private int pendingFlags;
    private boolean focusAreaSupported;
    private boolean meteringAreaSupported;
    private boolean aeLockSupported;
    private boolean awbLockSupported;
    private ShutterButton shutterButton;
    private int picHeight;
    private int picWidth;
    private float picRatio;
    private FaceDetectorView faceDetectorView;
    View rootView;
    private PhotoModuleViewManager viewManager;
    private double aspectRatio;

    /** 手机振动监听 */
    private SensorManager sensorManager;
    private Bitmap thumbnail;
    private String photoPath;
    CameraManager.CameraProxy cameraProxy;
    int cameraId;
    Camera.Parameters cameraParameters;
    boolean paused;
    Camera.Parameters initialParameters;
    protected boolean continuousFocusSupported;
    ComboPreferences preferences;
    protected PreviewFrameLayout previewFrameLayout;
    int zoomValue;
    /**
     * -1 means no camera switch is pending.
     */
    protected int pendingSwitchCameraId = -1;
    private int captureCount = 0;
    boolean canSnap = true;
    int frameCount = 0;
    int cameraSetting = 0;
    private boolean initialized = false;
    private Runnable emptyRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    public boolean allowCapture = false;
    public boolean enabled = true;
    protected int cameraState = 0;

    /**
     * Created only when ApiHelper reports the move callback, otherwise null. It is typed as Object
     * and cast where it is used.
     */
    private final Object autoFocusMoveCallback =
            ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK
                    ? new AutoFocusMoveListener() : null;

    public final Handler mainHandler = new MainHandler();
    ConditionVariable startPreviewCondition = new ConditionVariable();
    boolean cameraState3 = false;

    private long lastSensorTime = 0L;
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    private float lastZ = 0.0f;
    private int stableCounter = 0;
    private boolean isStable = true;
    private boolean orientationLocked = false;

    private static class SaveRequest {
        byte[] data;
        Bitmap bitmap;
        Uri uri;
        String title;
        Location location;
        int width;
        int height;
        int orientation;
        Runnable callback;
    }

    @TargetApi(16)
    private final class AutoFocusMoveListener implements Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            focusManager.onAutoFocusMoving(start);
        }
    }

    private final class AutoFocusResultCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            if (paused) return;

            autoFocusTime = System.currentTimeMillis() - autoFocusStartTime;
            LogUtil.i("TencentModule", "mAutoFocusTime = " + autoFocusTime + "ms");

            //对焦耗时过短时延迟处理结果
            if (autoFocusTime < 500) {
                Message msg = new Message();
                msg.what = 28;
                msg.arg1 = focused ? 1 : 0;
                mainHandler.sendMessageDelayed(msg, 1500);
            } else {
                if (mainHandler.hasMessages(28)) {
                    mainHandler.removeMessages(28);
                }

                // Sets state 1, which canApplyParameters accepts outright, then forwards the
                // result with the shutter's pressed state.
                setCameraState(1);
                focusManager.onAutoFocus(focused, shutterButton.isPressed());
            }

        }
    }

    /**
     * A HandlerThread that starts itself in its constructor and runs save jobs off the main
     * thread.
     */
    private class JobThread extends HandlerThread {
        private Handler jobHandler;

        public JobThread() {
            super("jobThread");
            start();
        }

        @Override
        protected void onLooperPrepared() {
            // The handler is created on the job thread's looper, so jobHandler stays null until
            // onLooperPrepared has run.
            jobHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Logger.debug("TencentModule", "JobThread -> handleMessage(), msg.what = " + msg.what);

                    switch (msg.what) {
                        case 0: {
                            // Message 0 carries the JPEG bytes, written to a file named by the
                            // time of saving.
                            byte[] data = (byte[])msg.obj;
                            saveJpeg(data, PhotoModule.currentTimestamp());
                        }
                        break;
                    }

                }
            };
        }
    }

    private final class RawPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] rawData, android.hardware.Camera cam) {
            // Only records timing relative to the shutter callback.
            rawCallbackTime = System.currentTimeMillis();
            LogUtil.v("TencentModule", "mShutterToRawCallbackTime = "
                    + (rawCallbackTime - shutterCallbackTime) + "ms");
        }
    }

    private final class PostViewPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(
                byte[] data, android.hardware.Camera camera) {
            postViewCallbackTime = System.currentTimeMillis();
            LogUtil.v("TencentModule", "mShutterToPostViewCallbackTime = "
                    + (postViewCallbackTime - shutterCallbackTime) + "ms");
        }
    }

    @TargetApi(16)
    private void updateAutoFocusCallback() {
        if (cameraProxy == null) {
            return;
        }
        if (cameraParameters == null) {
            return;
        }

        // The move listener is attached only in continuous-picture focus mode and cleared
        // otherwise.
        if (cameraParameters.getFocusMode().equals(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraProxy.setAutoFocusMoveCallback(
                    (AutoFocusMoveListener) autoFocusMoveCallback);
        } else {
            cameraProxy.setAutoFocusMoveCallback(null);
        }
    }

    private void updateZoomRenderer(int updateSet) {
        // Only bit 2, the zoom flag, refreshes the zoom renderer.
        if ((updateSet & 2) != 0 && this.zoomRenderer != null && this.cameraParameters != null) {
            this.zoomRenderer.setZoom(this.cameraParameters.getZoom());
        }
    }

    private void postParametersApplied(int updateSet) {
        Message msg = new Message();
        msg.what = 26;
        msg.arg1 = updateSet;
        mainHandler.sendMessage(msg);
    }

    /**
     * 按标志位更新相机参数：1 初始化，2 缩放，4 偏好设置
     */
    protected void applyCameraParameters(int updateSet) {
        // Parameters are fetched lazily. Without them and without a camera, nothing is applied or
        // posted.
        if (cameraParameters == null) {
            if (cameraProxy == null) {
                return;
            }
            cameraParameters = cameraProxy.getParameters();
        }
        if (cameraParameters != null) {
            // Bits are 1 initial settings, 2 zoom and 4 preferences, and several may be set
            // together.
            if ((updateSet & 1) != 0) {
                applyInitialParameters();
            }
            if ((updateSet & 2) != 0) {
                applyZoomParameter();
            }
            if ((updateSet & 4) != 0) {
                applyPreferenceParameters();
            }
            ViewGroup appRoot = (ViewGroup) rootView.findViewById(com.tencent.ibg.camera.R.id.camera_app_root);
            int layoutWidth = WaterMarkResourceManager.getInstance().layoutWidth;
            float sizeHeight = previewSizeHeight;
            // Computed in float so the ratio is not truncated. For example, layoutWidth 1080 with
            // a 720x1280 preview gives 1080 / 720 * 1280 = 1920.
            int rootHeight = (int) ((float) layoutWidth / previewSizeWidth * sizeHeight);
            // The root is only ever enlarged, and only when that height exceeds the screen below
            // the status bar.
            if (rootHeight > mScreenHeight - CameraActivity.statusBarHeight) {
                ((FrameLayout.LayoutParams) appRoot.getLayoutParams()).height = rootHeight;
                Log.e("TencentModule", "update CameraAppRoot size........");
            }
            // Parameters are written before message 26 is posted with the same flags, so its
            // handler sees them already applied.
            if (cameraProxy != null) {
                cameraProxy.setParameters(cameraParameters);
            }
            postParametersApplied(updateSet);
        }
    }

    /**
     * 相机空闲时立即更新参数，否则合并标志位后延迟重试
     */
    private void requestParameterUpdate(int updateSet) {
        // Flags accumulate across calls until applied. With no camera open they are dropped. While
        // the camera is busy a single message 4 retries after 500 ms and is never queued twice.
        pendingFlags |= updateSet;
        if (cameraProxy == null) {
            pendingFlags = 0;
        } else if (canApplyParameters()) {
            applyCameraParameters(pendingFlags);
            pendingFlags = 0;
        } else if (!mainHandler.hasMessages(4)) {
            mainHandler.sendEmptyMessageDelayed(4, 500L);
        }
    }

    private boolean canApplyParameters() {
        // && binds tighter than ||, so state 1 alone allows an update. Otherwise focus must be
        // done and the state must not be 4.
        return cameraState == 1 || focusManager != null && focusManager.isFocusDone() && cameraState != 4;
    }

    private boolean isImageCaptureIntent() {
        String action = activity.getIntent().getAction();
        Bundle extras = activity.getIntent().getExtras();
        // On every call, picHeight and picWidth are reset from the extras, or to 0 if they are
        // absent.
        picHeight = extras != null ? extras.getInt("PicHeight", 0) : 0;
        picWidth = extras != null ? extras.getInt("PicWidth", 0) : 0;
        Log.d("PhotoModule", "PhotoModule isImageCaptureIntent mPicHeight=" + picHeight);
        Log.d("PhotoModule", "PhotoModule isImageCaptureIntent mPicWidth=" + picWidth);
        // The ratio changes only when both sizes are non-zero, so there is no division by zero;
        // otherwise it keeps its previous value. For example, 1080 by 1920 gives 0.5625.
        if (picHeight != 0 && picWidth != 0) {
            picRatio = (float) picWidth / picHeight;
        }
        Log.d("PhotoModule", "PhotoModule isImageCaptureIntent mPicRatio=" + picRatio);
        if (extras != null) {
            fromWxRequest = extras.getBoolean("fromWXReq");
            transaction = extras.getString("transaction");
        }
        // Both the standard and the secure capture actions count as capture intents.
        return "android.media.action.IMAGE_CAPTURE".equals(action)
                || "android.media.action.IMAGE_CAPTURE_SECURE".equals(action);
    }

    @Override
    public void onPreferenceChanged() {
        if (!paused) {
            RecordLocationPreference.updateState(preferences, contentResolver);
            requestParameterUpdate(4);
            updatePreviewAspectRatio();
        }
    }

    public void requestSwitchCamera(int newCameraId) {
        // Only one switch may be pending, and -1 means none. The request is ignored while paused
        // or while another switch is pending.
        if (!paused && this.pendingSwitchCameraId == -1) {
            frameCount = 0;
            this.pendingSwitchCameraId = newCameraId;
            // With a surface texture the switch waits for the preview texture copy.
            // onPreviewTextureCopied posts message 7 once the copy is done.
            if (ApiHelper.HAS_SURFACE_TEXTURE) {
                Log.v("TencentModule", "Start to copy texture. cameraId=" + newCameraId);
                ((CameraScreenNail) activity.screenNail).copyTexture();
                setCameraState(4);
            } else {
                switchCamera();
            }
        }
    }

    @SuppressLint("InlinedApi")
    private void switchCamera() {
        if (!paused) {
            Log.v("TencentModule", "Start to switch camera. id=" + pendingSwitchCameraId);
            TraceLog.write("PhotoModule Start to switch camera. id=" + pendingSwitchCameraId);
            // The pending id is consumed here, so a later request can be accepted.
            if (pendingSwitchCameraId != -1) {
                cameraId = pendingSwitchCameraId;
                pendingSwitchCameraId = -1;
            }
            // cameraId already holds the new id, so the rotation is chosen for the camera being
            // opened.
            rotateCamera(isFrontCamera() ? GlobalConfig.getFrontCameraRotate() : GlobalConfig.getBackCameraRotate());
            mainHandler.removeMessages(29);
            // The old camera is closed before the new one is opened.
            closeCamera();
            if (focusManager != null) {
                focusManager.resetFocus();
            }
            // Local preferences are bound to the new id before they are upgraded for it.
            preferences.setLocalId(activity, cameraId);
            CameraSettings.upgradeGlobalPreferences(preferences.getGlobal());
            CameraSettings.upgradeLocalPreferences(preferences.getLocal(), cameraId);
            try {
                cameraProxy = Util.openCamera(activity, cameraId);
                cameraParameters = cameraProxy.getParameters();
            } catch (CameraHardwareException e) {
                mainHandler.sendEmptyMessage(31);
                return;
            } catch (Exception e) {
                mainHandler.sendEmptyMessage(31);
                return;
            }
            initializeCapabilities();
            if (!ApiHelper.HAS_CAMERAINFO) {
                focusManager.setMirror(false);
            } else {
                Camera.CameraInfo info = CameraHolder.instance().getCameraInfo()[cameraId];
                if (PlatformUtil.version() >= 9) {
                    // 1 is the front-facing value of CameraInfo.facing, so only front cameras are
                    // mirrored. Below platform version 9 the mirror setting keeps its previous
                    // value.
                    boolean mirror = info.facing == 1;
                    focusManager.setMirror(mirror);
                }
            }
            focusManager.setParameters(initialParameters);
            startPreview();
            // Flash state is not refreshed for a front camera on phones where PhoneProperty flags
            // front-camera flash as closed.
            if (!CameraHolder.isFrontCamera(cameraId) || !PhoneProperty.instance().isFrontCameraCloseFlash()) {
                updateFlashState();
            }
            refreshSettingsUi();
            if (ApiHelper.HAS_SURFACE_TEXTURE) {
                mainHandler.sendEmptyMessageDelayed(8, 500L);
            }
        }
    }

    @Override
    public void onPreviewTextureCopied() {
        mainHandler.sendEmptyMessage(7);
    }

    @Override
    public void onCaptureTextureCopied() {
    }

    @Override
    public void onUserInteraction() {
        if (!activity.isFinishing()) {
            keepScreenOnAwhile();
        }
    }

    private void resetScreenOn() {
        mainHandler.removeMessages(3);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void keepScreenOnAwhile() {
        // Removing message 3 first keeps a single timer. Each interaction restarts the 120000 ms
        // (two minute) window.
        mainHandler.removeMessages(3);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainHandler.sendEmptyMessageDelayed(3, 120000L);
    }

    private void doNothing() {
    }

    private void initializeCapabilities() {
        initialParameters = cameraProxy.getParameters();
        focusAreaSupported = Util.isFocusAreaSupported(initialParameters)
                || PhoneProperty.instance().isForceAreaFocus();
        meteringAreaSupported = Util.isMeteringAreaSupported(initialParameters);
        aeLockSupported = Util.isAutoExposureLockSupported(initialParameters);
        awbLockSupported = Util.isAutoWhiteBalanceLockSupported(initialParameters);
        continuousFocusSupported = Util.isContinuousFocusSupported(initialParameters);
    }

    @Override
    public int onSizeChanged(int width, int height) {
        int screenHeight = AppUtils.getScreenHeight(activity);
        int topBarHeight = (int) activity.getResources()
                .getDimension(com.tencent.ibg.camera.R.dimen.camera_top_bar_min_height);
        RelativeLayout bottomBar = (RelativeLayout) activity.findViewById(com.tencent.ibg.camera.R.id.camera_bottom_bar);
        if (viewManager.getPreviewCover() != null) {
            viewManager.getPreviewCover().setVisibility(View.VISIBLE);
        }
        int offset;
        if (ApiHelper.HAS_SURFACE_TEXTURE) {
            ((CameraScreenNail) activity.screenNail).setTopOffset(topBarHeight);
            offset = 0;
        } else {
            // Without a surface texture the preview is centred vertically. For example, a
            // 1440-pixel preview on a 1920-pixel screen gives an offset of 240.
            offset = (screenHeight - height) / 2;
        }
        if (activity != null) {
            View switcherView = activity.getSwitcherView();
            if (switcherView != null) {
                switcherView.setSelected(false);
            }
        }
        canSnap = true;
        return offset;
    }

    void updatePreviewAspectRatio() {
        if (cameraParameters != null && activity != null && previewFrameLayout != null) {
            // The preview size is read now, and the UI-thread runnable uses this captured value.
            final Camera.Size size = cameraParameters.getPreviewSize();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    previewFrameLayout.setAspectRatio((double) size.width / size.height);
                }
            });
        }
    }

    @Override
    public boolean needsSwitcher() {
        return !imageCaptureIntent;
    }

    @Override
    public void onShowSwitcherPopup() {
    }

    @Override
    public void onSwitchCamera() {
        if (!isCameraBusy()) {
            int backCameraId = CameraHolder.instance().getBackCameraId();
            // Any camera other than the back one switches to the back camera.
            requestSwitchCamera(cameraId == CameraHolder.instance().getBackCameraId()
                    ? CameraHolder.instance().getFrontCameraId() : backCameraId);
        }
    }

    @Override
    public void onSnapBitmap(Bitmap bitmap) {
        imageSaver.addImage(null, bitmap, null, null, null, bitmap.getWidth(), bitmap.getHeight(), 0, new Runnable() {
            @Override
            public void run() {
                // outputUri is read under the module's lock. With no uri, nothing is broadcast.
                synchronized (PhotoModule.this) {
                    if (outputUri != null) {
                        AppUtils.broadcastNewPicture(activity, outputUri);
                    }
                }
            }
        });
        mainHandler.sendEmptyMessage(14);
    }

    @Override
    public void onFilterBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // A capture intent returns the bitmap and finishes the activity, unless fromWxRequest
            // is set or AppUtils declines. Saving below is decided separately, so both can happen.
            if (imageCaptureIntent && !fromWxRequest && AppUtils.shouldReturnResult(activity)) {
                returnCaptureResult(null, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.setResult(Activity.RESULT_OK);
                        Log.d("PhotoModule", "PhotoModule onActivityResult CameraActivity finish RESULT_OK 1");
                        activity.finish();
                    }
                });
            }
            if (needSaveBitmap()) {
                imageSaver.addImage(null, bitmap, null, null, null, bitmap.getWidth(), bitmap.getHeight(), 0,
                        new Runnable() {
                            @Override
                            public void run() {
                                synchronized (PhotoModule.this) {
                                    if (outputUri != null) {
                                        AppUtils.broadcastNewPicture(activity, outputUri);
                                    }
                                }
                            }
                        });
            }
        }
    }

    public void loadCameraSetting() {
        cameraSetting = (Integer) CameraConfig.getInstance().get(cameraId == CameraHolder.instance().getFrontCameraId()
                ? CameraConfig.KEY_FRONT_CAMERA : CameraConfig.KEY_BACK_CAMERA);
    }

    public void postStatusMessage(int value) {
        Message msg = new Message();
        msg.what = 21;
        msg.arg1 = value;
        mainHandler.sendMessage(msg);
    }

    @Override
    public boolean isFrontCamera() {
        if (cameraId == CameraHolder.instance().getFrontCameraId()) {
            // Also sets the static debugEnabled, shared by every instance, to the result.
            debugEnabled = true;
        } else {
            debugEnabled = false;
        }

        return debugEnabled;
    }

    @Override
    public void onFps(int fps) {
    }

    @Override
    public void onPictureCentered() {
        if (focusManager != null) {
            focusManager.setCameraCentered(false);
        }
    }

    @Override
    public void onCameraCentered() {
        if (focusManager != null) {
            focusManager.setCameraCentered(true);
        }
    }

    /**
     * 启动预览完毕后触发回调
     */
    @Override
    public void startPreviewEnd() {
        allowCapture = true;
        // Only the first preview after enabled is set waits 3000 ms before auto focus. Later
        // previews wait 2000 ms.
        if (enabled) {
            focusManager.autoFocusDelayed(3000);
            enabled = false;
        } else {
            focusManager.autoFocusDelayed(2000);
        }
        postFocusStatus(true);
    }

    public void updateFocusArea() {
        // Skipped while paused, without a camera, without autoFocusAllowed, or in states 0, 2, 3
        // and 4.
        if (!paused && cameraProxy != null && autoFocusAllowed && cameraState != 3 && cameraState != 4
                && cameraState != 0 && cameraState != 2
                && PhoneProperty.instance().isSupportAutoFocus()) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            // Focuses at the horizontal centre of the display, and at half the layout height plus
            // the status bar. For example, 1440 + 72 gives y = 756.
            int areaHeight = WaterMarkResourceManager.getInstance().layoutHeight + CameraActivity.statusBarHeight;
            focusManager.focusAt(display.getWidth() / 2, areaHeight / 2,
                    focusAreaWidth, focusAreaHeight);
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public boolean isContinuousFocusSupported() {
        return continuousFocusSupported;
    }

    public void postFocusStatus(boolean start) {
        Message msg = new Message();
        msg.what = 27;
        // Posted as message 27 after 200 ms, with arg1 1 for start.
        msg.arg1 = start ? 1 : 0;
        mainHandler.sendMessageDelayed(msg, 200);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final int type = event.sensor.getType();
        if (type == Sensor.TYPE_ACCELEROMETER || type == Sensor.TYPE_ORIENTATION) {
            // SensorEvent timestamps are nanoseconds, so minStorageSpace (50,000,000) spaces
            // evaluated samples at least 50 ms apart. lastX, lastY and lastZ are still updated on
            // every event, so the distance is always measured against the immediately preceding
            // event.
            if (event.timestamp - lastSensorTime >= minStorageSpace) {
                lastSensorTime = event.timestamp;
                // aspectRatio holds the squared distance between samples. A change of 1 on each
                // axis gives 3, which still counts as still.
                aspectRatio = Math.pow(event.values[0] - lastX, 2) + Math.pow(event.values[1] - lastY, 2) + Math.pow(event.values[2] - lastZ, 2);
                if (aspectRatio > 1000) {//变化过大时忽略本次数据
                    return;
                }
                if (aspectRatio <= 3) {
                    //处于静止期
                    if (!isStable) {
                        ++stableCounter;
                        // More than maxStableCount still samples are needed, so five with the
                        // value 4, before onDeviceStable fires once. Later still samples go to
                        // onStableHold.
                        if (stableCounter > maxStableCount) {
                            isStable = true;
                            onDeviceStable();
                        }
                    } else {
                        //已处于静止期
                        onStableHold();
                    }
                } else {
                    // Any movement above the threshold restarts the still run.
                    stableCounter = 0;
                    isStable = false;
                    if (isStable) {
                        isStable = false;
                        stableCounter = 0;
                        onMotionDetected();
                    } else {
                        onMotionCleared();
                    }
                }
            }
            lastX = event.values[0];
            lastY = event.values[1];
            lastZ = event.values[2];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void onMotionDetected() {
    }

    private void onMotionCleared() {
    }

    private void onDeviceStable() {
        LogUtil.d(" sensor ", "******************** deviceBecomeStable = ");
        // An immediate focus is triggered only after a preview has started.
        if (allowCapture) {
            focusManager.autoFocusDelayed(0);
        }
    }

    private void onStableHold() {
    }

    /**
     * 注册加速度传感器监听
     */
    public void registerSensors() {
        // orientationLocked records that the listener is registered, so repeated calls register
        // only once.
        if (orientationLocked) return;
        if (sensorManager == null) {
            sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
        }

        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

        orientationLocked = true;
    }

    /**
     * 移除传感器监听
     */
    public void releaseHandlers() {
        // Does nothing unless registerSensors ran. The manager is dropped here and fetched again
        // on the next registration.
        if (!orientationLocked) return;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        orientationLocked = false;
    }

    @Override
    public void rotateCamera(int degree) {
        // The degree is only stored in focusMode.
        focusMode = degree;
    }

    public void saveJpeg(byte[] data, final String time) {
        String path = Storage.buildFilePath(time);
        final File file = new File(path);

        try {
            // A failure here is only logged, and the write below is still attempted.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }


        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data, 0, data.length);
            fileOutputStream.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // For front-camera shots, the saved file is passed to PhotoComposer with the current mark
        // info and template.
        if (CameraHolder.isFrontCamera(cameraId)) {
            try {
                PhotoComposer.compose(photoPath, path, AppManager.getInstance().getMarkInfo(),
                        AppManager.getInstance().getMarkTemplate());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        AppManager.getInstance().lastPhotoPath = path;

        Util.scanFile(activity, path);
    }

    public static String currentTimestamp() {
        // kk gives hours 1 to 24. Colons and spaces become underscores, giving the file-name form
        // yyyy_MM_dd_kk_mm_ss.
        return DateFormat.format("yyyy:MM:dd kk:mm:ss",
                System.currentTimeMillis()).toString()
                .replace(":", "_").replace(" ", "_");
    }

    abstract void initializeUi();

    abstract void releaseResources();

    abstract int getCaptureMode();

    abstract void updateUi(boolean visible);

    private final class AutoFocusCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            if (paused) return;

            autoFocusTime = System.currentTimeMillis() - autoFocusStartTime;
            LogUtil.i("TencentModule", "mAutoFocusTime = " + autoFocusTime + "ms");

            //对焦耗时过短时延迟处理结果
            if (autoFocusTime < 500) {
                Message msg = new Message();
                msg.what = 28;
                msg.arg1 = focused ? 1 : 0;
                mainHandler.sendMessageDelayed(msg, 1500);
            } else {
                if (mainHandler.hasMessages(28)) {
                    mainHandler.removeMessages(28);
                }

                setCameraState(1);
                focusManager.onAutoFocus(focused, shutterButton.isPressed());
            }

        }
    }
}
