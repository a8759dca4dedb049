package com.android.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.CameraProfile;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import com.android.camera.ui.ZoomRenderer;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.CameraManager;
import com.android.camera_sdk.PhotoModuleRender;
import com.valtetor.filter.GLSLRender;
import com.tencent.camera.CameraEventListener;
import com.tencent.camera.RoundProgressBar;
import com.tencent.camera.Setting;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.common_sdk.LogUtil;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.util.ScreenUtil;
import com.tencent.zebra.util.logging.Logger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@TargetApi(9)
public abstract class PhotoModule implements Camera.PreviewCallback, SensorEventListener, SurfaceHolder.Callback,
        View.OnClickListener, CameraModule, CameraPreference.OnPreferenceChangedListener, FocusOverlayManager.Listener,
        LocationManager.Listener, PreviewFrameLayout.OnSizeChangedListener, PreviewGestures.Listener,
        ShutterButton.OnShutterButtonListener, CameraManager.StartPreviewCallback,
        PhotoModuleRender.PhotoModuleRenderListener, RoundProgressBar.Listener, CameraEventListener.CameraEventCallback {
    static long lastFaceDetectTime;
    protected boolean autoFocusAllowed;
    boolean imageCaptureIntent;
    public long autoFocusTime;
    public long captureStartTime;
    public long jpegCallbackTime;
    public long lastShotTime;
    FocusOverlayManager focusManager;
    CameraOpenThread cameraOpenThread;
    PreviewGestures previewGestures;
    int screenWidth;
    CameraActivity activity;
    private int mDisplayRotation;
    private long autoFocusStartTime;
    private ZoomRenderer zoomRenderer;
    private String sceneMode;
    int screenHeight;
    int mPreviewDisplayWidth;
    int mPreviewDisplayHeight;
    int cropHeight;
    int focusAreaHeight;
    private int mZoomValue;
    private int zoomMax;
    private List<Integer> zoomRatios;
    private boolean focusAreaSupported;
    private boolean meteringAreaSupported;
    private boolean aeLockSupported;
    private boolean mAutoWhiteBalanceLockEnabled;
    private ContentProviderClient mediaProviderClient;
    private ShutterButton shutterButton;
    private int orientation;
    private int orientationCompensation;
    private float screenRatio;
    private boolean mSkipNextTap;
    private PhotoModuleViewManager viewManager;
    private byte[] previewCallbackBuffer;
    CameraManager.CameraProxy cameraProxy;
    int cameraId;
    Camera.Parameters cameraParameters;
    boolean paused;
    Camera.Parameters cachedParameters;
    protected boolean continuousFocusSupported;
    ComboPreferences preferences;
    protected PreviewFrameLayout previewFrame; // The frame that includes the previews.
    int cameraDisplayOrientation;
    int displayOrientation;
    private int pendingCaptureCount = 0;
    private int savingCount = 0;
    private int savedCount = 0;
    Rect previewRect = new Rect();
    boolean needUpdatePreviewRect = true;
    boolean mFocusAvailable = false;
    boolean mMeteringAvailable = false;
    private boolean fullScreenVisible = false;
    public boolean allowCapture = false;
    // 0: preview stopped, 1: idle, 2: focusing, 3: snapshot in progress, 4: switching camera
    protected int cameraState = 0;
    private boolean mContinuousFocusStarted = false;
    private final AutoFocusResultCallback autoFocusCallback = new AutoFocusResultCallback();
    public final Handler mainHandler = new MainHandler();
    protected boolean hasPreview = true;

    @TargetApi(16)
    private final class AutoFocusMoveListener implements Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            focusManager.onAutoFocusMoving(start);
        }
    }

    private final class AutoFocusResultCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Results that arrive after pausing are dropped.
            if (paused)
                return;
            autoFocusTime = System.currentTimeMillis() - autoFocusStartTime;
            LogUtil.i("TencentModule", "mAutoFocusTime = " + autoFocusTime + "ms");
            // A focus result that comes in under 500 ms is held back as message 28 for 1500 ms.
            // This keeps the focus indicator from flickering, and the camera state stays as it is
            // until then.
            if (autoFocusTime < 500L) {
                // Focusing finished too fast; show the result later so the focus indicator does not flicker.
                Message msg = new Message();
                msg.what = 28;
                msg.arg1 = success ? 1 : 0;
                mainHandler.sendMessageDelayed(msg, 1500L);
            } else {
                // A slow result drops any quick result still pending, so an older outcome is never
                // shown after this one.
                if (mainHandler.hasMessages(28)) {
                    mainHandler.removeMessages(28);
                }
                setCameraState(1);
                focusManager.onAutoFocus(success, shutterButton.isPressed());
            }
        }
    }

    private class JobThread extends HandlerThread {
        private Handler jobHandler;

        /**
         * The thread starts itself. jobHandler stays null until its looper is ready.
         */
        public JobThread() {
            super("jobThread");
            start();
        }

        @Override
        protected void onLooperPrepared() {
            jobHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Logger.debug("TencentModule", "JobThread -> handleMessage(), msg.what = " + msg.what);
                    // Message 0 carries JPEG bytes that are saved under a fresh title. Other
                    // messages are ignored.
                    switch (msg.what) {
                        case 0: {
                            byte[] data = (byte[]) msg.obj;
                            saveJpeg(data, PhotoModule.getSaveTitle());
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
        }
    }

    private final class RawPictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            rawCallbackTime = System.currentTimeMillis();
            LogUtil.v("TencentModule", "mShutterToRawCallbackTime = "
                    + (rawCallbackTime - shutterCallbackTime) + "ms");
        }

    }

    private final class PostViewPictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            postViewCallbackTime = System.currentTimeMillis();
            LogUtil.v("TencentModule", "mShutterToPostViewCallbackTime = "
                    + (postViewCallbackTime - shutterCallbackTime) + "ms");
        }

    }

    private class ZoomChangeListener implements ZoomRenderer.OnZoomChangedListener {

        @Override
        public void onZoomValueChanged(int index) {
            if (paused)
                return;
            // The index is kept even without a camera, so applyZoom can use it later.
            PhotoModule.this.mZoomValue = index;

            if (cameraParameters != null && cameraProxy != null) {
                queueUpdate(2);
            }
        }

        @Override
        public void onZoomStart() {
        }

        @Override
        public void onZoomEnd() {
        }

    }

    private void resetFocus() {
        setCameraState(1);
        applyParameters(4);
    }

    @Override
    public void autoFocus() {
        autoFocusStartTime = System.currentTimeMillis();
        cameraProxy.autoFocus(autoFocusCallback);
        setCameraState(2);
    }

    @Override
    public void cancelAutoFocus() {
        if (cameraProxy != null) {
            cameraProxy.cancelAutoFocus();
            cancelFocusState();
        }
    }

    @Override
    public void cancelFocusState() {
        resetFocus();
    }

    @Override
    public void scheduleDelayedFocus(int delay) {
        // A negative delay updates the focus area at once. Any other delay replaces a pending
        // message 29, so only the latest request fires.
        if (delay <= -1) {
            updateFocusArea();
        } else {
            mainHandler.removeMessages(29);
            mainHandler.sendEmptyMessageDelayed(29, delay);
        }
    }

    @Override
    public void onSingleTapUp(View view, int x, int y) {
        viewManager.closePopup(null, false);
        // The hit rectangle is worked out once. It is reused until needUpdatePreviewRect is set to
        // true again.
        if (needUpdatePreviewRect) {
            needUpdatePreviewRect = false;
            previewFrame.getHitRect(previewRect);
            int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
            // The tappable area ends above the bottom bar and below the status bar.
            previewRect.bottom = heightPixels - activity.findViewById(com.tencent.ibg.camera.R.id.camera_bottom_bar).getHeight();
            previewRect.top += CameraActivity.statusBarHeight;
            if (zoomRenderer != null) {
                previewRect.right -= zoomRenderer.getZoomRenderWidth();
            }
        }
        // Taps count only in state 1 (idle) or 2 (focusing), and only inside the cached preview
        // rectangle.
        if (!paused && cameraProxy != null && autoFocusAllowed && cameraState != 3 && cameraState != 4
                && cameraState != 0 && previewRect.contains(x, y)) {
            // The skip flag uses up exactly one qualifying tap. Taps that fail the checks above
            // leave it set.
            if (mSkipNextTap) {
                mSkipNextTap = false;
            } else {
                if (activity != null) {
                    if (activity.getWaterMarkView().getVisibility() != View.GONE) {
                        activity.getWaterMarkView().setVisibility(View.GONE);
                    }
                    activity.collapseWaterMarkList();
                    activity.hideWaterMarkScroller();
                }
                focusManager.onSingleTapUp(x, y, cropHeight, focusAreaHeight);
                focusManager.setTouchFocusActive(true);
            }
        } else if (activity != null) {
            activity.hideWaterMarkScroller();
        }
    }

    public void skipNextTap() {
        mSkipNextTap = true;
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        // Back closes full screen first, then cancels a capture intent, then closes a popup. When
        // none of these applies, the key is still reported as handled.
        if (fullScreenVisible) {
            sendDisplayMessage(0);
        } else if (imageCaptureIntent) {
            finishWithCanceled();
        } else if (canApplyNow()) {
            handled = viewManager.closePopup(null, true);
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // A repeat count of 0 makes a held key act only once.
                if (autoFocusAllowed && event.getRepeatCount() == 0) {
                    setShutterHeld(true);
                    if (shutterButton.isInTouchMode()) {
                        shutterButton.requestFocusFromTouch();
                    } else {
                        shutterButton.requestFocus();
                    }
                    shutterButton.setPressed(true);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                if (autoFocusAllowed && event.getRepeatCount() == 0 && activity.isPhotoMode()) {
                    setVolumeKeyHeld(false);
                }
                break;
            case KeyEvent.KEYCODE_FOCUS:
                if (autoFocusAllowed && event.getRepeatCount() == 0) {
                    setShutterHeld(true);
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the focus key's release is reported as handled.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
                if (autoFocusAllowed) {
                    setShutterHeld(false);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }

    @TargetApi(14)
    void releaseCamera() {
        // Callbacks are cleared before the camera is released, so none of them reach a released
        // camera. The whole method does nothing when no camera is held.
        if (cameraProxy != null) {
            // Some devices need the autofocus cancelled before release. This is flagged in
            // PhoneProperty.
            if (PhoneProperty.instance().isCloseAutoFocusBeforeRelease()) {
                cameraProxy.cancelAutoFocus();
            }
            cameraProxy.setPreviewCallback(null);
            cameraProxy.setZoomChangeListener(null);
            if (ApiHelper.HAS_FACE_DETECTION)
                cameraProxy.setFaceDetectionListener(null);
            cameraProxy.setErrorCallback(null);
            cameraProxy.setPreviewCallbackWithBuffer(null);
            CameraHolder.instance().release();
            cameraProxy = null;
            setCameraState(0);
            if (focusManager != null)
                focusManager.onCameraReleased();
        }
    }

    private void setDisplayOrientation() {
        mDisplayRotation = Util.getDisplayRotation(activity);
        int fixedOrientation = Util.getFixedDisplayOrientation(cameraId);
        // A non-zero fixed orientation replaces the computed one, reduced modulo 360, so 450
        // becomes 90.
        if (fixedOrientation != 0)
            displayOrientation = fixedOrientation % 360;
        else
            displayOrientation = Util.getDisplayOrientation(mDisplayRotation, cameraId);
        // This value is computed for display rotation 0, whatever the current display rotation is.
        cameraDisplayOrientation = Util.getDisplayOrientation(0, cameraId);

        Logger.debug("TencentModule", "setDisplayOrientation(), mDisplayOrientation = " + displayOrientation
                + ", mCameraDisplayOrientation = " + cameraDisplayOrientation);
        if (focusManager != null)
            focusManager.setDisplayOrientation(displayOrientation);
        if (activity.getCameraAppView() != null) {
            activity.getCameraAppView().requestLayoutContentPane();
        }
    }

    private void restartPreview() {
        // Touch focus is reset before the preview starts unless focus and metering areas are both
        // available.
        if (!mFocusAvailable || !mMeteringAvailable) {
            focusManager.resetTouchFocus();
        }
        startPreview();
        // The state becomes idle only after startPreview returns.
        setCameraState(1);
    }

    private void startPreview() {
        if (cameraProxy == null) {
            return;
        }
        cameraProxy.setErrorCallback(errorCallback);
        // A running preview is stopped before orientation and parameters are applied again.
        if (cameraState != 0) {
            stopPreview();
        }

        setDisplayOrientation();

        // Before continuous focus has started, a running continuous-picture focus is cancelled and
        // the AE/AWB lock is released, so the new preview starts unlocked.
        if (!mContinuousFocusStarted) {
            if ("continuous-picture".equals(focusManager.getFocusMode()))
                cameraProxy.cancelAutoFocus();
            focusManager.setAeAwbLock(false);
        }

        applyParameters(-1);

        // The size is read back from the camera after applyParameters, so the buffer matches the
        // preview size the driver actually uses.
        Camera.Parameters params = cameraProxy.getCamera().getParameters();
        Camera.Size previewSize = params.getPreviewSize();
        int pixelFormat = params.getPreviewFormat();
        int bitsPerPixel = ImageFormat.getBitsPerPixel(pixelFormat);
        // The buffer holds one full frame, bits per pixel times pixel count divided by 8. For
        // example, NV21 at 12 bits per pixel and 1280x720 needs 12 * 921600 / 8 = 1382400 bytes.
        int bufferSize = bitsPerPixel * (previewSize.width * previewSize.height) / 8;
        previewCallbackBuffer = new byte[bufferSize];
        // Only one buffer is queued. With setPreviewCallbackWithBuffer, frames arrive only while a
        // buffer is queued, so each callback has to hand this buffer back to keep frames coming.
        cameraProxy.addCallbackBuffer(previewCallbackBuffer);

        cameraProxy.setPreviewCallbackWithBuffer(this);
        initView();

        Log.v("TencentModule", "startPreview");
        try {
            if (PhoneProperty.instance().isStartPreviewSync()) {
                cameraProxy.startPreviewSync(this);
            } else {
                cameraProxy.startPreviewAsync(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mainHandler.sendEmptyMessage(31);
        }

        focusManager.onPreviewStarted();

        // Focus status is posted only when focus and metering areas are both available.
        if (mFocusAvailable && mMeteringAvailable) {
            postFocusStatus(false);
        }
    }

    private void stopPreview() {
        // The hardware is stopped only when there is a preview to stop. The state is set to 0 in
        // every case.
        if (cameraProxy != null && cameraState != 0) {
            Log.v("TencentModule", "stopPreview");
            cameraProxy.stopPreview();
            allowCapture = false;
        }
        setCameraState(0);
        if (focusManager != null) {
            focusManager.onPreviewStopped();
        }
    }

    private void applyPreviewFrameRate() {
        List<Integer> frameRates = cameraParameters.getSupportedPreviewFrameRates();
        if (frameRates != null) {
            // A non-null list must not be empty, because Collections.max throws
            // NoSuchElementException on an empty one. The highest rate is used.
            Integer max = Collections.max(frameRates);
            cameraParameters.setPreviewFrameRate(max);
        }
        cameraParameters.set("recording-hint", "false");
        // Stabilization is turned off only when the camera reports that it supports it.
        if ("true".equals(cameraParameters.get("video-stabilization-supported"))) {
            cameraParameters.set("video-stabilization", "false");
        }
    }

    private void applyZoom() {
        if (cameraParameters.isZoomSupported()) {
            cameraParameters.setZoom(mZoomValue);
        }
    }

    @TargetApi(16)
    private void applyAutoExposureLock() {
        if (aeLockSupported)
            cameraParameters.setAutoExposureLock(focusManager.getAeAwbLock());
    }

    @TargetApi(16)
    private void applyAutoWhiteBalanceLock() {
        if (mAutoWhiteBalanceLockEnabled)
            cameraParameters.setAutoWhiteBalanceLock(focusManager.getAeAwbLock());
    }

    @TargetApi(14)
    void applyFocusAreas() {
        if (focusAreaSupported)
            cameraParameters.setFocusAreas(focusManager.getFocusAreas());
    }

    @TargetApi(14)
    private void applyMeteringAreas() {
        if (meteringAreaSupported)
            cameraParameters.setMeteringAreas(focusManager.getMeteringAreas());
    }

    /**
     * This returns the first size, in list order, whose aspect ratio is within 1e-9 of the given
     * one, or null if there is none. For example, 640x480 matches 4000x3000, since both are 1.333.
     */
    private Camera.Size findSizeWithSameRatio(Camera.Size size, List<Camera.Size> sizeList) {
        Camera.Size ret = null;
        for (final Iterator<Camera.Size> iterator = sizeList.iterator(); iterator.hasNext(); ) {
            final Camera.Size listSize = iterator.next();
            double size1 = (double) listSize.width / listSize.height;
            double size2 = (double) size.width / size.height;
            if (Math.abs(size1 - size2) < 1e-09) {
                ret = listSize;
                break;
            }
        }
        return ret;
    }

    /**
     * @param o1 picture size
     * @param o2 preview size
     * @return true if the width of the picture size equal to the preview
     */
    private boolean hasSameWidth(Camera.Size o1, Camera.Size o2) {
        return o1.width == o2.width;
    }

    @SuppressLint("InlinedApi")
    private void updateCameraParametersPreference() {
        applyAutoExposureLock();
        applyAutoWhiteBalanceLock();
        applyFocusAreas();
        applyMeteringAreas();
        Setting.setSupportedPictureSizes(this.cameraParameters.getSupportedPictureSizes());
        Setting.setSupportedPreviewSizes(this.cameraParameters.getSupportedPreviewSizes());
        if (this.cameraParameters.getSupportedPreviewSizes() == null && this.cameraParameters.getPreviewSize() != null) {
            List<Camera.Size> list = new ArrayList<>();
            list.add(this.cameraParameters.getPreviewSize());
            Setting.setSupportedPreviewSizes(list);
        }
        Logger.debug("TencentModule", "updateCameraParametersPreference() mCameraId=" + cameraId);
        Logger.debug("TencentModule",
                "updateCameraParametersPreference() getBackCameraId=" + CameraHolder.instance().getBackCameraId());
        if (cameraId == CameraHolder.instance().getBackCameraId()) {
            Setting.getInstance().init(ScreenUtil.getScreenWidth(activity), ScreenUtil.getScreenHeight(activity), screenRatio);
            int index = (Integer) Setting.getInstance().get(Setting.KEY_PICTURE_SIZE);
            Logger.debug("TencentModule",
                    "updateCameraParametersPreference() 1 index=" + index + ";Setting.mPictureSize.size()="
                    + Setting.mPictureSize.size());
            // The stored index is used only if it falls inside the list. Otherwise the camera
            // keeps its current picture size.
            if (Setting.mPictureSize.size() > 0 && index < Setting.mPictureSize.size()) {
                this.cameraParameters.setPictureSize(Setting.mPictureSize.get(index).width,
                        Setting.mPictureSize.get(index).height);
            }
            Logger.debug("TencentModule",
                    "updateCameraParametersPreference() 1 mParameter.getPictureSize=" + this.cameraParameters.getPictureSize());
        } else {
            List<Camera.Size> supportedPictureSizes = this.cameraParameters.getSupportedPictureSizes();
            List<Camera.Size> supportedPreviewSizes = this.cameraParameters.getSupportedPreviewSizes();
            // Largest picture size first.
            Collections.sort(supportedPictureSizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    // The areas are compared as long values so the product cannot overflow int.
                    // The result sorts the sizes by area, largest first.
                    return (long) lhs.height * lhs.width < (long) rhs.height * rhs.width ? 1
                            : (long) lhs.height * lhs.width == (long) rhs.height * rhs.width ? 0 : -1;
                }
            });
            if (supportedPictureSizes != null) {
                int count = supportedPictureSizes.size();
                Camera.Size selectedSize = null;
                for (int index = 0; index < count; index++) {
                    Camera.Size sameRatioPreviewSize = findSizeWithSameRatio(supportedPictureSizes.get(index),
                            supportedPreviewSizes);
                    if (sameRatioPreviewSize != null && (supportedPictureSizes.size() <= 1
                            || supportedPictureSizes.get(index).height / supportedPictureSizes.get(index).width != 1)) {
                        // If the device needs no equal sizes, the first size that matches, which
                        // is also the largest, wins. Otherwise the loop keeps going, and each
                        // later match whose width equals its preview width replaces the earlier
                        // one, so the smallest such size is kept.
                        if (!PhoneProperty.instance().isEqualPicAndPreviewSize()) {
                            selectedSize = supportedPictureSizes.get(index);
                            break;
                        }
                        selectedSize = hasSameWidth(supportedPictureSizes.get(index), sameRatioPreviewSize)
                                ? supportedPictureSizes.get(index) : selectedSize;
                    }
                }
                if (selectedSize != null) {
                    this.cameraParameters.setPictureSize(selectedSize.width, selectedSize.height);
                }
            }
        }
        // Settings views are refreshed 300 ms later on the main handler, after the sizes above
        // have been chosen.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PhotoModule.this.viewManager.updateSettingViews();
            }
        }, 300L);
        Camera.Size pictureSize = this.cameraParameters.getPictureSize();
        List<Camera.Size> supportedPreviewSizes = this.cameraParameters.getSupportedPreviewSizes();
        // The preview size follows the picture's aspect ratio. When no size fits, the current
        // preview size is kept.
        Camera.Size optimalSize = Util.getOptimalPreviewSize(activity, supportedPreviewSizes,
                (double) pictureSize.width / pictureSize.height);
        if (optimalSize == null) {
            Log.d("PhotoModule",
                    "PhotoModule updateCameraParametersPreference optimalSize is null with method Util.getOptimalPreviewSize()");
            optimalSize = this.cameraParameters.getPreviewSize();
        }
        Log.d("PhotoModule", "PhotoModule updateCameraParametersPreference optimalSize.w=" + optimalSize.width);
        Log.d("PhotoModule", "PhotoModule updateCameraParametersPreference optimalSize.h=" + optimalSize.height);
        if (cameraId == CameraHolder.instance().getFrontCameraId()) {
            // A device may force the front preview size as "width*height".
            String frontPreviewSize = PhoneProperty.instance().getFrontPreviewSize();
            if (frontPreviewSize != null && frontPreviewSize.length() > 0) {
                // The "*" is escaped because split takes a regex. For example, "1280*720" gives
                // 1280 and 720. A part that is not a number throws NumberFormatException.
                String[] parts = frontPreviewSize.split("\\*");
                if (parts != null && parts.length == 2) {
                    optimalSize.width = Integer.valueOf(parts[0]);
                    optimalSize.height = Integer.valueOf(parts[1]);
                }
            }
        }
        // Parameters go to the camera here only when the preview size actually changes.
        if (!this.cameraParameters.getPreviewSize().equals(optimalSize)) {
            this.cameraParameters.setPreviewSize(optimalSize.width, optimalSize.height);
            // After setParameters the parameters are read back, so later steps see what the driver
            // accepted. The old object is kept if the read returns null.
            Camera.Parameters previousParameters = this.cameraParameters;
            cameraProxy.setParameters(this.cameraParameters);
            this.cameraParameters = cameraProxy.getParameters();
            if (this.cameraParameters == null) {
                this.cameraParameters = previousParameters;
            }
        }
        Logger.info("TencentModule",
                "updateCameraParametersPreference(), preview w = " + optimalSize.width + ", h = " + optimalSize.height);
        Camera.Size previewSize = this.cameraParameters.getPreviewSize();
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        cropHeight = 0;
        focusAreaHeight = 0;
        if (hasPreview || ApiHelper.HAS_SURFACE_TEXTURE) {
            GLSLRender.nativeScreenAspectRatio(0.0);
        }
        previewFrame.setFullScreenType(0);
        updatePreviewLayout();
        // Fit the preview to the screen, keeping the preview's aspect ratio.
        mPreviewDisplayHeight = screenHeight;
        // The preview is fitted to the screen, keeping its aspect ratio, with the sensor's width
        // running along the screen's height. For a 1080x1920 screen and a 1280x720 preview, the
        // width is 1920 * 720 / 1280 = 1080, so it fills the screen. A 1440x1080 preview gives
        // 1440, which is wider than the screen, so it becomes 1080 x (1080 * 1440 / 1080) =
        // 1080x1440.
        mPreviewDisplayWidth = screenHeight * previewSize.height / previewSize.width;
        if (screenWidth < mPreviewDisplayWidth) {
            mPreviewDisplayWidth = screenWidth;
            mPreviewDisplayHeight = screenWidth * previewSize.width / previewSize.height;
        }
        focusManager.setPreviewSize(mPreviewDisplayWidth, mPreviewDisplayHeight, previewSize.width, previewSize.height);
        String hdr = preferences.getString("pref_camera_hdr_key",
                activity.getString(com.tencent.ibg.camera.R.string.pref_camera_hdr_default));
        if (activity.getString(com.tencent.ibg.camera.R.string.setting_on_value).equals(hdr)) {
            sceneMode = "hdr";
        } else {
            sceneMode = preferences.getString("pref_camera_scenemode_key",
                    activity.getString(com.tencent.ibg.camera.R.string.pref_camera_scenemode_default));
        }
        if (Util.isSupported(sceneMode, this.cameraParameters.getSupportedSceneModes())) {
            if (!this.cameraParameters.getSceneMode().equals(sceneMode)) {
                this.cameraParameters.setSceneMode(sceneMode);
                Camera.Parameters previousParameters = this.cameraParameters;
                cameraProxy.setParameters(this.cameraParameters);
                this.cameraParameters = cameraProxy.getParameters();
                if (this.cameraParameters == null) {
                    this.cameraParameters = previousParameters;
                }
            }
        } else {
            sceneMode = this.cameraParameters.getSceneMode();
            // An unsupported scene mode falls back to the camera's current mode, or to "auto" when
            // the camera reports none on platform version 8 or higher.
            if (sceneMode == null && PlatformUtil.version() >= 8) {
                sceneMode = "auto";
            }
        }
        if (ApiHelper.HAS_CAMERAINFO) {
            try {
                if (PlatformUtil.version() >= 8) {
                    int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(cameraId, CameraProfile.QUALITY_HIGH);
                    // Only a positive quality is applied. Any exception here is ignored, so the
                    // rest of the parameters still get set.
                    if (jpegQuality > 0) {
                        this.cameraParameters.setJpegQuality(jpegQuality);
                    }
                }
            } catch (Exception e) {
            }
        }
        int exposure = CameraSettings.readExposure(preferences);
        int maxExposure = this.cameraParameters.getMaxExposureCompensation();
        // Exposure outside the camera's [min, max] range is not applied, and the current value
        // stays.
        if (exposure >= this.cameraParameters.getMinExposureCompensation() && exposure <= maxExposure) {
            this.cameraParameters.setExposureCompensation(exposure);
        } else {
            Log.w("TencentModule", "invalid exposure range: " + exposure);
        }
        // Flash and white balance from preferences are applied only in the "auto" scene mode.
        // Other scene modes leave them to the driver.
        if ("auto".equals(sceneMode)) {
            String flashMode = preferences.getString("pref_camera_flashmode_key",
                    activity.getString(com.tencent.ibg.camera.R.string.pref_camera_flashmode_default));
            if (Util.isSupported(flashMode, this.cameraParameters.getSupportedFlashModes())) {
                this.cameraParameters.setFlashMode(flashMode);
            } else if (this.cameraParameters.getFlashMode() == null) {
                activity.getString(com.tencent.ibg.camera.R.string.pref_camera_flashmode_no_flash);
            }
            String whiteBalance = preferences.getString("pref_camera_whitebalance_key",
                    activity.getString(com.tencent.ibg.camera.R.string.pref_camera_whitebalance_default));
            if (Util.isSupported(whiteBalance, this.cameraParameters.getSupportedWhiteBalance())) {
                this.cameraParameters.setWhiteBalance(whiteBalance);
            } else if (this.cameraParameters.getWhiteBalance() == null && PlatformUtil.version() >= 8) {
            }
            // With both focus and metering areas available, the focus mode is forced to "auto" so
            // touch focus can drive it.
            if (mFocusAvailable && mMeteringAvailable) {
                focusManager.overrideFocusMode((String) null);
                if (PlatformUtil.version() >= 8) {
                    this.cameraParameters.setFocusMode("auto");
                }
            } else {
                focusManager.overrideFocusMode((String) null);
                this.cameraParameters.setFocusMode(focusManager.getFocusMode());
            }
        } else if (mFocusAvailable && mMeteringAvailable) {
            focusManager.overrideFocusMode((String) null);
            if (PlatformUtil.version() >= 8) {
                this.cameraParameters.setFocusMode("auto");
            }
        } else {
            // Outside the "auto" scene without touch areas, the focus manager follows the camera's
            // own focus mode.
            focusManager.overrideFocusMode(this.cameraParameters.getFocusMode());
        }
        // The focus-move callback is set only when touch areas are not both available and
        // continuous focus is supported.
        if ((!mFocusAvailable || !mMeteringAvailable) && continuousFocusSupported
                && ApiHelper.HAS_AUTO_FOCUS_MOVE_CALLBACK) {
            updateAutoFocusCallback();
        }
    }
}
