package com.android.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.android.camera.ui.FocusRenderer;
import com.android.camera.ui.RenderOverlay;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.CameraManager;
import com.android.camera_sdk.PhotoModuleRender;
import com.valtetor.filter.BaseFilterTool;
import com.tencent.camera.CameraEventListener;
import com.tencent.camera.RoundProgressBar;
import com.tencent.common_sdk.LogUtil;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.ibg.camera.R;
import com.tencent.watermark.WaterMarkManager;
import com.tencent.watermark.WaterMarkResourceManager;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.foundation.widget.FaceDetectorView;
import com.tencent.zebra.logic.cache.CacheManager2;
import com.tencent.zebra.logic.mgr.LaunchTracker;
import com.tencent.zebra.logic.session.LogicManager;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.qqface.QQFaceNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

@TargetApi(value = 9)
public abstract class PhotoModule implements Camera.PreviewCallback, SensorEventListener, SurfaceHolder.Callback, View.OnClickListener, CameraModule, CameraPreference.OnPreferenceChangedListener, FocusOverlayManager.Listener, LocationManager.Listener, PreviewFrameLayout.OnSizeChangedListener, PreviewGestures.Listener, ShutterButton.OnShutterButtonListener, CameraManager.StartPreviewCallback, PhotoModuleRender.PhotoModuleRenderListener, RoundProgressBar.OnProgressListener, CameraEventListener.CameraEventCallback
{
    /**
     * Static, so the face-detect throttle is shared by every instance.
     */
    static long lastFaceDetectTime = 0;

    static int maxBurstCount = 50;

    @SuppressLint(value = { "InlinedApi" })
    static String[] flashModes = {"auto", "on", "off"};
    
    private static boolean autoFocusEnabled = false;

    protected int backCameraId = -1;

    protected boolean autoFocusAllowed;

    private boolean mContinuousFocusStarted = false;

    public final Handler mainHandler = new MainHandler();

    ConditionVariable cameraOpenedCondition = new ConditionVariable();

    BaseFilterTool filterTool;

    private View blockerView;

    /**
     * 显示检测到的人脸
     */
    private FaceDetectorView faceDetectorView;

    public long lastShotTime;

    public long lastPreviewTime;

    boolean imageCaptureIntent;

    private int focusState = 0;

    private int lastOrientation = 0;

    private long frameCaptureTime;

    int focusMode;

    private PhotoModuleViewManager viewManager;

    FocusOverlayManager focusManager;

    /**
     * 取景器
     */
    protected PreviewFrameLayout previewFrame;

    RenderOverlay renderOverlay;

    private FocusRenderer focusRenderer;

    /**
     * Volatile, so a holder written by the surface callbacks is seen by threads that read it.
     */
    volatile SurfaceHolder surfaceHolder;

    private PreviewThread filterThread;

    private ImageSaveThread saveThread;

    private JobThread jobThread;

    boolean canSnap = true;

    /**
     * Cleared on pause, so data held from before the pause is never used after resume.
     */
    private byte[] pendingData;

    protected int cameraState = 0;

    int cameraState2 = 0;

    private int pendingFlags;

    FaceDetectThread faceDetectThread;

    private ContentProviderClient clientProvider;

    private ContentResolver contentResolver;

    ComboPreferences preferences;

    int cameraId2;

    private boolean cameraDisabled;

    private boolean cannotConnectCamera;

    private int mPreviewDisplayWidth;

    int cropWidth;

    int cropHeight;

    private byte[] jpegBuffer;

    CameraManager.CameraProxy cameraProxy;

    /**
     * Non-null while a camera open is in progress. The surface and resume paths check it before
     * touching the camera.
     */
    private CameraOpenThread cameraOpenThread;

    private List<Integer> zoomRatios;

    private int mZoomValue;

    Camera.Parameters cameraParameters;

    boolean paused;

    private boolean focusAreaSupported;

    private boolean autoWhiteBalanceSupported;

    private boolean fullScreenVisible = false;

    Camera.Parameters cameraParameters2;

    /**
     * 获取照片使用的Uri
     */
    private Uri outputUri;

    private String sceneMode;

    PhotoModuleRender photoModuleRender;

    private ShutterButton shutterButton;

    private Message pendingFaceMessage;

    boolean cameraReady;

    String cameraId;

    private Bitmap thumbnail;

    CameraActivity activity;

    private Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    protected boolean faceDetectEnabled = false;

    View rootView;

    boolean isPreviewing = false;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e("TencentModule", "surfaceChanged:" + holder + " width=" + width + ". height=" + height);
        surfaceHolder = holder;
        // The display is attached only once a camera is open and the open thread has finished. If
        // attaching fails, message 31 is posted to the main handler.
        if (cameraProxy != null && cameraOpenThread == null) {
            try {
                cameraProxy.setPreviewDisplayAsync(holder);
            } catch (Exception ex) {
                mainHandler.sendEmptyMessage(31);
            }
            // State 0 means the preview is not running, so it is restarted for the new surface.
            if (cameraState == 0) {
                restartPreview();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("TencentModule", "surfaceCreated: " + holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v("TencentModule", "surfaceDestroyed: " + holder);
        // The holder is cleared before the preview closes, so code reading surfaceHolder does not
        // reuse the dead surface.
        surfaceHolder = null;
        closePreview();
    }

    public void setFaceNodes(final QQFaceNode[] nodes) {
        // Nothing is posted once the activity has stopped running. The view update runs on the UI
        // thread because the view may only be touched there.
        if (!activity.isRunning()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                faceDetectorView.setFaceNodes3(nodes);
            }
        });
    }

    @Override
    public void faceAnalysis(Bitmap bitmap, float faceScale) {
        if (faceDetectThread == null) {
            return;
        }
        faceDetectThread.handler.removeMessages(1);
        Message msg = faceDetectThread.handler.obtainMessage(1);
        Bundle bundle = new Bundle();
        bundle.putFloat("faceScale", faceScale);
        msg.obj = bitmap;
        msg.setData(bundle);
        // Any bitmap parked by an earlier call is recycled before this message replaces it, so
        // only one parked bitmap exists at a time.
        recyclePendingBitmap();
        // In beauty mode the frame is analysed right away. In other modes it is parked until
        // resendPendingMessage sends it, or a later call or recyclePendingBitmap discards it.
        if ("beauty".equals(WaterMarkManager.getInstance().getCurrentMode())) {
            sendToFaceAnalysis2(msg);
        } else {
            pendingFaceMessage = msg;
        }
    }

    @Override
    public void faceCosmetic(Bitmap bitmap, float faceScale, int value) {
        if (faceDetectThread == null) {
            return;
        }
        // Only the newest cosmetic request stays queued. It is sent in every mode, unlike analysis
        // requests.
        faceDetectThread.handler.removeMessages(2);
        Message msg = faceDetectThread.handler.obtainMessage(2);
        Bundle bundle = new Bundle();
        bundle.putFloat("faceScale", faceScale);
        bundle.putInt("cosmeticDegree", value);
        msg.obj = bitmap;
        msg.setData(bundle);
        Logger.d("TencentModule", "faceCosmetic(), msg.what = " + msg.what);
        msg.sendToTarget();
        activity.showBeautyDialog();
    }

    public void recyclePendingBitmap() {
        if (pendingFaceMessage == null) {
            return;
        }
        Logger.d("TencentModule", "recyclePendingMessage()");
        Bitmap bitmap = (Bitmap) pendingFaceMessage.obj;
        // The isRecycled test makes a repeated call harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        pendingFaceMessage = null;
    }

    public void resendPendingMessage() {
        if (pendingFaceMessage == null) {
            return;
        }
        sendToFaceAnalysis2(pendingFaceMessage);
    }

    /**
     * Clearing the pending reference after sending means a message is sent at most once. It also
     * keeps recyclePendingBitmap from recycling a bitmap that the face thread now owns.
     */
    private void sendToFaceAnalysis2(Message msg) {
        Logger.d("TencentModule", "sendToFaceAnalysis(), msg.what = " + msg.what);
        msg.sendToTarget();
        activity.showFaceDetectingDialog();
        pendingFaceMessage = null;
    }

    @Override
    public void toggleFaceDetector(final boolean enabled) {
        faceDetectEnabled = enabled;
        if (faceDetectorView == null) {
            return;
        }
        // Disabling the detector drops any frame still queued. The flag is stored before the view
        // check, so it holds even before the view exists.
        if (faceDetectThread != null && !enabled) {
            faceDetectThread.handler.removeMessages(0);
        }
        if (faceDetectThread != null) {
            faceDetectThread.running = enabled;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                faceDetectorView.setShowFaces(enabled);
            }
        });
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // The buffer goes back to the camera before anything else, whether or not this frame is
        // analysed. A frame that returns early still hands its buffer back.
        camera.addCallbackBuffer(jpegBuffer);
        if (faceDetectEnabled && data != null) {
            long timeCost = DateUtils.calcTimeCost(lastFaceDetectTime);
            // Face detection runs at most about once every 80 ms, measured from
            // lastFaceDetectTime. Frames inside that window are skipped.
            if (timeCost < 80L) {
                Logger.d("TencentModule", "onPreviewFrame(), time not great than 80 skip cal face detector");
            } else if(data.length > 0) {
                Camera.Size size = cameraParameters.getPreviewSize();
                Logger.d("TencentModule", "onPreviewFrame(), preview width = " + size.width + ", preview height = " + size.height + ", camera width = " + WaterMarkResourceManager.getInstance().cameraWidth + ", camera height = " + WaterMarkResourceManager.getInstance().cameraHeight + ", screen w = " + WaterMarkResourceManager.getInstance().screenWidth + ", screen h = " + WaterMarkResourceManager.getInstance().screenHeight);
                if (faceDetectThread == null) {
                    return;
                }
                // Only the newest preview frame stays queued for face detection. An older frame
                // still waiting is dropped, so a slow detector never falls behind.
                faceDetectThread.handler.removeMessages(0);
                Message msg = faceDetectThread.handler.obtainMessage(0);
                msg.obj = data;
                msg.sendToTarget();
            }
        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        long t1 = System.currentTimeMillis();
        Logger.d("TencentModule", "onOrientationChanged(), orientation = " + orientation);
        if (orientation == -1) {
            return;
        }
        focusState = orientation;
        Logger.d("TencentModule", "onOrientationChanged(), 1, mOrientation = " + focusState);
        // Device tilt plus display rotation, wrapped to 0..359. For example, 270 + 90 = 360
        // becomes 0.
        int orientationCompensation = (focusState + Util.getDisplayRotation(activity)) % 360;
        Logger.d("TencentModule", "onOrientationChanged(), orientationCompensation = " + orientationCompensation + ", mOrientationCompensation = " + lastOrientation);
        // The change test uses the unmapped compensation. The UI is touched only when that raw
        // value differs from the last one.
        if (lastOrientation != orientationCompensation) {
            lastOrientation = orientationCompensation;
            // The value passed to the UI is remapped: 180 becomes 0 and 90 becomes 270.
            // lastOrientation keeps the raw value, such as 90, while the widgets receive 270.
            if (orientationCompensation == 180) {
                orientationCompensation = 0;
            } else if (orientationCompensation == 90) {
                orientationCompensation = 270;
            }
            if (shutterButton != null) {
                shutterButton.setOrientation(orientationCompensation, true);
            }
            activity.applyOrientation(orientationCompensation);
            if (focusRenderer != null) {
                focusRenderer.setDegree(orientationCompensation);
            }
            clearFocusState();
            if (faceDetectorView != null) {
                faceDetectorView.setOrientation(orientationCompensation);
            }
        }
        if (mainHandler.hasMessages(6)) {
            mainHandler.removeMessages(6);
            cancelOrientationUpdate();
        }
        Logger.d("TencentModule", "onOrientationChanged(), time cost = " + DateUtils.calcTimeCost(t1));
    }

    @Override
    public void onStop() {
        // The provider client is released once and cleared, so a second onStop does nothing.
        if (clientProvider != null) {
            clientProvider.release();
            clientProvider = null;
        }
    }

    @Override
    public void onDestroy() {
        if (faceDetectThread != null) {
            faceDetectThread.quit();
        }
        // jobThread is set to null after quitting. faceDetectThread keeps its reference.
        if (jobThread != null) {
            jobThread.quit();
            jobThread = null;
        }
    }

    private void saveImage(byte[] jpeg, Bitmap bitmap) {
        if (paused) {
            return;
        }
        OutputStream outputStream = null;
        // When an output Uri is set, jpeg is written as is when present. Otherwise the bitmap is
        // compressed at quality 90.
        if (outputUri != null) {
            try {
                outputStream = contentResolver.openOutputStream(outputUri);
                if (jpeg != null) {
                    outputStream.write(jpeg);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
                outputStream.close();
            } catch (IOException ex) {
                return;
            } finally {
                Util.closeSilently(outputStream);
            }
        } else {
            // Without an output Uri, jpeg must be non-null; the bitmap is not used here. The data
            // goes to the private file "crop-temp", which is deleted first so no stale content
            // remains. That file then becomes outputUri.
            try {
                File outFile = activity.getFileStreamPath("crop-temp");
                outFile.delete();
                FileOutputStream out = activity.openFileOutput("crop-temp", 0);
                outputStream = out;
                out.write(jpeg);
                out.close();
                outputUri = Uri.fromFile(outFile);
            } catch (FileNotFoundException ex) {
                activity.setResultCode(0);
                Log.d("PhotoModule", "PhotoModule CameraActivity finish RESULT_CANCELED 1");
                activity.finish();
            } catch (IOException ex) {
                activity.setResultCode(0);
                Log.d("PhotoModule", "PhotoModule CameraActivity finish RESULT_CANCELED 2");
                activity.finish();
            } finally {
                Util.closeSilently(outputStream);
            }
            return;
        }
    }

    /**
     * Finishes with result code 0 and an empty Intent.
     */
    private void finishWithCanceled() {
        activity.finishWithResult(0, new Intent());
        Log.d("PhotoModule", "PhotoModule CameraActivity finish RESULT_CANCELED 3");
        activity.finish();
    }

    @Override
    public void onShutterButtonFocus(boolean first) {
        if (paused) {
            return;
        }
        // Half-presses are ignored in states 3 and 0. The storage check runs only on the press,
        // not on the release.
        if (cameraState == 3 || cameraState == 0) {
            return;
        }
        if (first && !hasEnoughStorage()) {
            return;
        }
        if (first) {
            if (sceneMode == "hdr") {
                activity.hideSwitcher();
                activity.setSwipingEnabled(false);
            }
        } else {
            // Releasing the shutter clears isPreviewing, which lets onShutterButtonClick accept
            // clicks again.
            isPreviewing = false;
        }
    }

    private boolean hasEnoughStorage() {
        // 10485760 bytes is 10 × 1024 × 1024, that is 10 MiB of free space.
        return canApplyNow() && activity.getStorageSpace() > 10485760L;
    }

    @Override
    public void onShutterButtonLongPressed() {
    }

    private boolean isPreviewReady() {
        return true;
    }

    @Override
    public void cancelAutoFocus() {
        mainHandler.removeMessages(13);
        cancelFocus();
    }

    @Override
    public void onShutterButtonClick(boolean homeClick) {
        LaunchTracker.getInstance().markStart("take_photo_time");
        LaunchTracker.getInstance().markStart("total_photo_time");
        LaunchTracker.getInstance().markStart("switch_view_time");
        long t1 = System.currentTimeMillis();
        String id = WaterMarkManager.getInstance().getCurrentWaterMarkId();
        WaterMarkDomData data = CacheManager2.getInstance().getWaterMarkCache().findById(id);
        if (data != null) {
            LogicManager.getInstance().watermarkType = data.mWatermarkType;
        }
        // When the cache has no watermark type, the watermark id itself is used as the type.
        if (TextUtils.isEmpty(LogicManager.getInstance().watermarkType)) {
            LogicManager.getInstance().watermarkType = id;
        }

        Logger.d("TencentModule", "onShutterButtonClick(), [1], time cost = " + (System.currentTimeMillis() - t1));
        t1 = System.currentTimeMillis();
        Logger.d("TencentModule", "[onShutterButtonClick] in mCameraState = " + cameraState);
        Logger.d("TencentModule", "[onShutterButtonClick] in mSnapped = " + isPreviewing);
        Logger.d("TencentModule", "[onShutterButtonClick] in mPaused = " + paused);
        // Clicks are ignored after one was accepted (isPreviewing), while paused, and in states 4
        // and 0.
        if (isPreviewing || paused || cameraState == 4 || cameraState == 0) {
            Logger.e("TencentModule", "[onShutterButtonClick] parameter wrong, do return");
            return;
        } else if (!StorageUtil.isSdcardCanTakePhoto(activity)) {
            Logger.e("TencentModule", "[onShutterButtonClick] Sdcard Status Not OK, do return");
            return;
        } 

        Logger.d("TencentModule", "onShutterButtonClick(), [2], time cost = " + (System.currentTimeMillis() - t1));
        t1 = System.currentTimeMillis();
        // A click during a focus that snaps on finish, or while in state 3, is swallowed outside
        // capture-intent mode. The click only records mContinuousFocusStarted.
        if ((focusManager.isFocusingSnapOnFinish() || cameraState == 3) && !imageCaptureIntent) {
            mContinuousFocusStarted = true;
            Logger.e("TencentModule", "[onShutterButtonClick] Snapshot in progress, do return");
            return;
        }

        Logger.d("TencentModule", "onShutterButtonClick(), [3], time cost = " + (System.currentTimeMillis() - t1));
        t1 = System.currentTimeMillis();
        LogicManager.getInstance().beginCapture();
        LogicManager.getInstance().updateCaptureInfo();

        Logger.d("TencentModule", "onShutterButtonClick(), [4], time cost = " + (System.currentTimeMillis() - t1));
        t1 = System.currentTimeMillis();
        activity.handler.sendEmptyMessage(80001);
        // The flag is reset before doSnap, so a click that was held back earlier does not carry
        // over into this snap.
        mContinuousFocusStarted = false;
        focusManager.doSnap(homeClick);

        Logger.d("TencentModule", "onShutterButtonClick(), [5], time cost = " + (System.currentTimeMillis() - t1));
        Logger.d("TencentModule", "onShutterButtonClick(), [1], totalTakePhotoTime = " + (System.currentTimeMillis() - LaunchTracker.getInstance().getStartTime("total_photo_time").longValue()));
    }

    @Override
    public void installIntentFilter() {
    }

    @Override
    public boolean updateStorageHintOnResume() {
        return autoFocusAllowed;
    }

    @Override
    public void updateCameraAppView() {
    }

    @Override
    public void onResumeBeforeSuper() {
        paused = false;
    }

    @Override
    public void onResumeAfterSuper() {
        if (autoFocusEnabled) {
            registerSensors();
        }
        if (cameraDisabled || cannotConnectCamera) {
            return;
        }
        cameraState2 = 0;
        frameCaptureTime = 0;
        pendingFlags = 0;
        // && binds tighter than ||. A new open thread starts only when none is running and either
        // the state is 0 or there is no camera proxy.
        if (cameraState == 0 && cameraOpenThread == null || cameraProxy == null && cameraOpenThread == null) {
            initCameraThread();
            cameraOpenThread = new CameraOpenThread();
            cameraOpenThread.start();
        }
        // Without autoFocusAllowed, resuming is deferred to message 2 on the main handler.
        // Otherwise the camera resumes right here.
        if (!autoFocusAllowed) {
            mainHandler.sendEmptyMessage(2);
        } else {
            resumeCamera();
        }
        setKeepScreenOn();
    }

    void waitForCameraOpenThread() {
        try {
            if (cameraOpenThread != null) {
                // This blocks the calling thread until the open thread finishes. If the join is
                // interrupted, the thread reference stays set and the state is left unchanged.
                cameraOpenThread.cancel2();
                cameraOpenThread.join();
                cameraOpenThread = null;
                setCameraState(1);
            }
        } catch (InterruptedException ex) {
        }
    }

    @Override
    public void onPauseBeforeSuper() {
        paused = true;
    }

    @Override
    public void onPauseAfterSuper() {
        // The open thread is cancelled and joined before anything is released. This stops it from
        // setting a camera after releaseCamera has run.
        waitForCameraOpenThread();
        if (cameraProxy != null && activity.isSecureCamera() && ActivityBase.isFirstStartAfterScreenOn()) {
            ActivityBase.resetFirstStartAfterScreenOn();
            // For a secure camera on the first start after screen-on, CameraHolder keeps the
            // camera for 1000 ms instead of releasing it at once.
            CameraHolder.instance().keep(1000);
        }
        // Autofocus is cancelled only when the camera is not in state 0.
        if (cameraProxy != null && cameraState != 0) {
            cameraProxy.cancelAutoFocus();
        }
        closePreview();
        releaseCamera();
        releaseCamera2();
        clearKeepScreenOn();
        // The filter and save threads are shut down only when autoFocusAllowed is set. Both
        // references are cleared, so the next resume can recreate them.
        if (autoFocusAllowed && filterThread != null) {
            filterThread.shutdown();
            filterThread = null;
            saveThread.quit();
            saveThread = null;
        }
        pendingData = null;
        mainHandler.removeMessages(1);
        mainHandler.removeMessages(2);
        mainHandler.removeMessages(5);
        mainHandler.removeMessages(7);
        mainHandler.removeMessages(8);
        mainHandler.removeMessages(9);
        mainHandler.removeMessages(10);
        mainHandler.removeMessages(11);
        mainHandler.removeMessages(12);
        backCameraId = -1;
        if (focusManager != null) {
            focusManager.removeMessages();
        }
        releaseHandlers();
    }

    private void initBlockerView() {
        blockerView = rootView.findViewById(R.id.blocker);
        if (imageCaptureIntent) {
            activity.setupCaptureIntentUi();
            createOutputUri();
        }
    }

    @SuppressLint(value = { "InlinedApi" })
    protected void initFocusManager() {
        renderOverlay = (RenderOverlay) rootView.findViewById(R.id.render_overlay);
        // An existing focus manager is reused, with only its queued messages cleared. A new
        // manager is built only when none exists.
        if (focusManager != null) {
            focusManager.removeMessages();
        } else if (!ApiHelper.HAS_CAMERAINFO) {
            String defaultFocusModes[] = activity.getResources().getStringArray(R.array.pref_camera_focusmode_default_array);
            focusManager = new FocusOverlayManager(preferences, defaultFocusModes, cameraParameters2, this, false, activity.getMainLooper(), activity.getFocusUi());
        } else if (PlatformUtil.version() >= 9) {
            // Facing 1 is the front camera, whose focus overlay is mirrored.
            boolean mirror = (CameraHolder.instance().getCameraInfo()[cameraId2].facing == 1 ? true : false);
            String defaultFocusModes[] = activity.getResources().getStringArray(R.array.pref_camera_focusmode_default_array);
            focusManager = new FocusOverlayManager(preferences, defaultFocusModes, cameraParameters2, this, mirror, activity.getMainLooper(), activity.getFocusUi());
        }
    }

    private void updateSettingsUi() {
        if (viewManager != null) {
            viewManager.reset();
            viewManager.setImageCaptureIntent(imageCaptureIntent);
            viewManager.refresh();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v("TencentModule", "onConfigurationChanged");
        clearFocusState();
        ((ViewGroup) rootView).removeAllViews();
        activity.getLayoutInflater().inflate(R.layout.photo_module, (ViewGroup) rootView);
        initBlockerView();
        initFocusManager();
        initPreviewFrame();
        shutterButton = activity.getShutterButton();
        shutterButton.setOnShutterButtonListener(this);
        setupZoom();
        attachRenderers();
        onFullScreenChanged(activity.isFullScreen());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // The result and extras are forwarded, the activity finishes, and the temporary
        // "crop-temp" file is removed.
        case 1000:
            Intent intent = new Intent();
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
            }
            activity.finishWithResult(resultCode, intent);
            Log.d("PhotoModule", "PhotoModule onActivityResult CameraActivity finish setResultEx 1");
            activity.finish();
            File outFile = activity.getFileStreamPath("crop-temp");
            outFile.delete();
            break;
        case 2000:
            // Result code 0 is a cancel, so the camera stays open.
            if (resultCode == 0) {
                return;
            }
            if (cameraReady) {
            }
            intent = new Intent();
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
            }
            activity.setResult(resultCode);
            Log.d("PhotoModule", "PhotoModule onActivityResult CameraActivity finish setResultEx 2");
            activity.finish();
            break;
        }
    }
    

    private final class ShutterListener implements Camera.ShutterCallback
    {
        @Override
        public void onShutter()
        {
            activity.refreshViewState();

            shutterCallbackTime = System.currentTimeMillis();
            // lastShotTime is the delay from the start of capture to the shutter callback, in
            // milliseconds.
            lastShotTime = shutterCallbackTime - PhotoModule.this.captureStartTime;
            Logger.i("TencentModule", "onShutter(), after capture, time cost = " + lastShotTime);

            captureDone.close();
            setPhotoInProgress(true);
            if (!ApiHelper.HAS_SURFACE_TEXTURE)
            {

            }
        }
    }

    private final class RawPictureCallback implements Camera.PictureCallback
    {
        @Override
        public void onPictureTaken(byte[] rawData, Camera camera)
        {
            rawCallbackTime = System.currentTimeMillis();
            LogUtil.v("TencentModule", "mShutterToRawCallbackTime = " + (rawCallbackTime - shutterCallbackTime) + "ms");
        }
    }

    private final class PostViewPictureCallback
    implements Camera.PictureCallback
{
@Override
public void onPictureTaken(byte[] data, Camera camera)
{
        postViewCallbackTime = System.currentTimeMillis();
        LogUtil.v("TencentModule", "mShutterToPostViewCallbackTime = " + (postViewCallbackTime - shutterCallbackTime) + "ms");
}
}

    @TargetApi(16)
    private final class AutoFocusMoveListener implements Camera.AutoFocusMoveCallback {

        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            PhotoModule.this.focusManager.onAutoFocusMoving(start);
        }
    }

    private final class AutoFocusResultCallback implements Camera.AutoFocusCallback {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Results that arrive after pause are dropped, so no focus state changes once the
            // camera is being released.
            if (paused) {
                return;
            }

            autoFocusTime = System.currentTimeMillis() - autoFocusStartTime;
            LogUtil.i("TencentModule", "mAutoFocusTime = " + autoFocusTime + "ms");

            // A result that arrives less than 500 ms after focusing began is held back for 1500 ms
            // as message 28, with arg1 carrying success as 1 or 0. A slower result cancels any
            // held message and is delivered at once.
            if (autoFocusTime < 500L) {
                Message msg = new Message();
                msg.what = 28;
                msg.arg1 = success ? 1 : 0;
                mainHandler.sendMessageDelayed(msg, 1500L);
            } else {
                if (mainHandler.hasMessages(28)) {
                    mainHandler.removeMessages(28);
                }
                setCameraState(1);
                PhotoModule.this.focusManager.onAutoFocus(success, shutterButton.isPressed());
            }
        }
    }

    /**
     * The thread starts in its constructor. jobHandler stays null until onLooperPrepared runs on
     * the new thread, and the handler built there uses that thread's looper.
     */
    private class JobThread extends HandlerThread {

        private Handler jobHandler;

        public JobThread() {
            super("jobThread");
            start();
        }

        @Override
        protected void onLooperPrepared() {
            jobHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    Logger.d("TencentModule", "JobThread -> handleMessage(), msg.what = " + message.what);
                    switch(message.what) {
                    // Message 0 carries JPEG bytes, which are saved under a newly generated file
                    // name.
                    case 0:
                        byte[] data = (byte[])message.obj;
                        PhotoModule.this.saveJpeg(data, PhotoModule.generateFileName());
                        break;
                    default:
                        break;
                    }
                }
            };
        }
    }
}
