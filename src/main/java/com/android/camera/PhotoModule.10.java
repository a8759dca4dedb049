package com.android.camera;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.android.camera.ui.FocusRenderer;
import com.android.camera.ui.ZoomRenderer;
import com.android.camera_sdk.CameraHardwareException;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.CameraManager;
import com.android.camera_sdk.PhotoModuleRender;
import com.valtetor.filter.BaseFilterTool;
import com.tencent.camera.RoundProgressBar;
import com.tencent.camera.event.CameraEventCallback;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.common_sdk.LogUtil;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.zebra.foundation.widget.FaceDetectorView;
import com.tencent.zebra.util.log.Logger;
import java.util.List;

/**
 * Base camera module that handles camera opening, focus, shutter and zoom callbacks. Cross-thread
 * work is routed through mainHandler as numbered messages.
 */
@TargetApi(9)
public abstract class PhotoModule
    implements
    Camera.PreviewCallback,
    SensorEventListener,
    CameraPreference.OnPreferenceChangedListener,
    FocusOverlayManager.Listener,
    LocationManager.Listener,
    ShutterButton.OnShutterButtonListener,
    SurfaceHolder.Callback,
    CameraModule,
    View.OnClickListener,
    PreviewFrameLayout.OnSizeChangedListener,
    CameraManager.StartPreviewCallback,
    PreviewGestures.Listener,
    PhotoModuleRender.PhotoModuleRenderListener,
    RoundProgressBar.ProgressListener,
    CameraEventCallback {

    private static class SaveRequest {
        byte[] data;
        Bitmap bitmap;
        Uri uri;
        String title;
        Location location;
        int width, height;
        int orientation;
        Runnable callback;
    }

    private class JobThread extends HandlerThread {
        private Handler jobHandler;

        /**
         * The thread starts here, so creating a JobThread also starts it.
         */
        public JobThread() {
            super("jobThread");
            this.start();
        }

        @Override
        protected void onLooperPrepared() {
            // The no-arg Handler binds to the current thread's looper, which here is the job
            // thread. jobHandler stays null until the looper is prepared, so a message cannot be
            // posted right after construction.
            jobHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Logger.debug("TencentModule", "JobThread -> handleMessage(), msg.what = " + msg.what);
                    switch (msg.what) {

                        // what 0 carries the JPEG bytes in obj and saves them to
                        // getSaveFilePath(). Every other value is ignored.
                        case 0: {
                            byte[] data = (byte[]) msg.obj;
                            saveJpeg(data, getSaveFilePath());
                            break;
                        }

                        default:
                            break;
                    }
                }
            };
        }

    }

    private class CameraOpenThread extends Thread {
        private volatile boolean cancelled;

        public void cancel2() {
            cancelled = true;
        }

        /**
         * The open sequence runs off the UI thread. The cancelled flag is rechecked between the
         * slow steps, so a cancel stops the next step but never undoes one already done. Any
         * exception posts message 31, which finishes the activity with result 102.
         */
        @Override
        public void run() {
            try {
                if (!cancelled) {
                    cameraProxy = Util.openCamera(activity, cameraId2);
                    cameraParameters = cameraProxy.getParameters();
                    // Blocks this thread until cameraOpenedCondition is opened. Parameters are
                    // read and applied only after that point.
                    cameraOpenedCondition.block();
                    readCameraParameters();
                    if (focusManager == null) {
                        initFocusManager();
                    }
                    if (!cancelled) {
                        // Messages are posted in the order 9, 10, 5. Overlays are set up before
                        // the preview is reported ready, and rotation polling starts only after
                        // startPreview returns.
                        applyParameters(-1);
                        // camera open done
                        mainHandler.sendEmptyMessage(9);
                        if (!cancelled) {
                            startPreview();
                            // preview ready
                            mainHandler.sendEmptyMessage(10);
                            // Must be set before message 5 is posted, because the poll loop
                            // measures its 5000 ms window from this time.
                            pollStartTime = SystemClock.uptimeMillis();
                            // start polling the display rotation
                            mainHandler.sendEmptyMessage(5);
                        }
                    }
                }
            } catch (CameraHardwareException e) {
                mainHandler.sendEmptyMessage(31);
            } catch (Exception ex) {
                mainHandler.sendEmptyMessage(31);
            }
        }
    }

    @TargetApi(16)
    private final class AutoFocusMoveListener
        implements Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean start, Camera camera) {
            focusManager.onAutoFocusMoving(start);
        }
    }

    private final class AutoFocusResultCallback
        implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(
            boolean success, Camera camera) {
            // While paused, the result is dropped without any state change.
            if (paused) {
                return;
            }

            // Wall-clock duration of this focus pass, measured from autoFocusStartTime.
            autoFocusTime = System.currentTimeMillis()
                - autoFocusStartTime;

            LogUtil.i("TencentModule", "mAutoFocusTime = " + autoFocusTime + "ms");
            // A slow focus is reported at once. Any pending delayed result (message 28) is dropped
            // first, so an older result cannot arrive after this one.
            if (autoFocusTime >= 500L) {
                if (mainHandler.hasMessages(28)) {
                    mainHandler.removeMessages(28);
                }

                setCameraState(1);
                focusManager.onAutoFocus(success,
                    shutterButton.isPressed());
            } else {
                // Very fast focus: report the result later.
                Message msg = new Message();
                // A focus that finishes in under 500 ms is reported 1500 ms later. arg1 carries
                // success as 1 or 0, and message 28 restores camera state 1 before reporting it.
                msg.what = 28;
                msg.arg1 = success ? 1 : 0;
                mainHandler.sendMessageDelayed(msg,
                    1500L);
            }
        }
    }

    private final class PostViewPictureCallback
        implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            postViewCallbackTime = System.currentTimeMillis();
            LogUtil.v("TencentModule", "mShutterToPostViewCallbackTime = "
                + (postViewCallbackTime - shutterCallbackTime)
                + "ms");
        }
    }

    private final class ShutterListener
        implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
            activity.refreshViewState();
            shutterCallbackTime = System.currentTimeMillis();
            // Time from capture start to the shutter callback, in milliseconds.
            lastShotTime = shutterCallbackTime - captureStartTime;

            Logger.info("TencentModule", "onShutter(), after capture, time cost = " + lastShotTime);
            captureDone.close();
            setPhotoInProgress(true);

            if (!ApiHelper.HAS_SURFACE_TEXTURE) {
            }
        }
    }

    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    initializeFirstTime2();
                    break;
                }
                case 2: {
                    restartPreview();
                    break;
                }

                case 3: {
                    // Allows the screen to turn off again.
                    activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }

                case 4: {
                    queueUpdate(0);
                    break;
                }

                case 5: {
                    // Focus needs to be cleared when the rotation is changed.
                    if (Util.getDisplayRotation(activity)
                        != mDisplayRotation) {
                        clearFocusState();
                    }
                    // Re-posts itself every 100 ms for 5000 ms after pollStartTime, which gives
                    // about 50 rotation checks. After that no further message 5 is scheduled.
                    if (SystemClock.uptimeMillis() - pollStartTime
                        < 5000L) {
                        mainHandler.sendEmptyMessageDelayed(
                            5, 100L);
                    }
                    break;
                }

                case 6: {
                    cancelOrientationUpdate();
                    break;
                }

                case 7: {
                    switchCamera();
                    break;
                }

                case 8: {
                    ((CameraScreenNail) activity.screenNail).refresh();
                    break;
                }

                case 9: {
                    Logger.debug("TencentModule", "MainHandler got msg = CAMERA_OPEN_DONE");

                    setupOverlays();
                    activity.handler
                        .sendEmptyMessage(20005);
                    break;
                }

                case 10: {
                    // The open thread has finished, so its reference is cleared. Later code can
                    // then tell that no open is still in progress.
                    cameraOpenThread = null;
                    setCameraState(1);
                    if (!ApiHelper.HAS_SURFACE_TEXTURE) {
                        // Without SurfaceTexture the preview is attached to the SurfaceHolder. If
                        // that fails, the activity finishes through message 31.
                        try {
                            cameraProxy.setPreviewDisplayAsync(surfaceHolder);
                        } catch (Exception e) {
                            mainHandler.sendEmptyMessage(31);
                        }
                    }
                    recordLocationIfEnabled();
                    if (!ApiHelper.HAS_SURFACE_TEXTURE) {
                        if (!PhoneProperty.instance().isCloseFrontFilter()) {
                        }
                        viewManager.onPreviewStarted();
                    }
                    break;
                }

                case 11: {
                    // Clearing the thread reference and setting the flag record that opening
                    // failed, and the toast tells the user.
                    cameraOpenThread = null;
                    cannotConnectCamera = true;
                    Util.showToast(activity, com.tencent.ibg.camera.R.string.cannot_connect_camera);
                    break;
                }

                case 12: {
                    cameraOpenThread = null;
                    cameraDisabled = true;
                    Util.showToast(activity, com.tencent.ibg.camera.R.string.camera_disabled);
                    break;
                }

                case 13: {
                    enterBurstMode();
                    break;
                }

                case 14: {
                    takeBurstShot();
                    break;
                }

                case 15: {
                    switchCamera();
                    break;
                }

                case 16: {
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onDialogConfirmed();
                        }
                    };
                    break;
                }

                // switch to the front camera if needed
                case 22: {
                    viewManager.setOverlay(null, false);
                    // Switches only when the current camera is not the front one. A repeated
                    // message 22 therefore does not flip back.
                    if (cameraId2 != CameraHolder.instance().getFrontCameraId()) {
                        onSwitchCamera();
                    }
                    viewManager.getPreviewLayout().setVisibility(View.VISIBLE);
                    activity.getCoverView().setVisibility(View.GONE);
                    viewManager.resetControls();
                    refreshPreviewUi();
                    break;
                }

                // switch to the back camera if needed
                case 23: {
                    viewManager.setOverlay(null, false);
                    // Switches only when the current camera is the front one, so message 23 always
                    // ends on a non-front camera.
                    if (cameraId2 == CameraHolder.instance().getFrontCameraId()) {
                        onSwitchCamera();
                    }
                    viewManager.getPreviewLayout().setVisibility(View.VISIBLE);
                    activity.getCoverView().setVisibility(View.GONE);
                    viewManager.resetControls();
                    refreshPreviewUi();
                    break;
                }

                case 26: {
                    applyZoom(msg.arg1);
                    break;
                }

                case 27: {
                    if (focusRenderer != null) {
                        // Focus blocking is always released. The focus-area indicator is updated
                        // only while cameraBusy is set, with arg1 1 showing it and any other value
                        // hiding it.
                        focusRenderer.setBlockFocus(false);

                        if (!cameraBusy) {
                            break;
                        }
                        if (msg.arg1 == 1) {
                            focusRenderer.setShowFocusArea(true);
                        } else {
                            focusRenderer.setShowFocusArea(false);
                        }
                    }
                    break;
                }

                // delayed auto focus result
                case 28: {
                    setCameraState(1);
                    if (msg.arg1 == 1) {
                        focusManager.onAutoFocus(true, shutterButton.isPressed());
                    } else {
                        focusManager.onAutoFocus(false,
                            shutterButton.isPressed());

                    }
                    break;
                }

                case 29: {
                    updateFocusArea();
                    break;
                }

                case 30: {
                    activity.changeToPreviewState2();

                    final String SHUTTER = "[Shutter]";
                    Logger.debug("TencentModule", "observe time cost  " + SHUTTER + " + End time: "
                        + String.valueOf(System.currentTimeMillis()));
                    break;
                }

                case 31: {
                    Log.d("PhotoModule", "PhotoModule CameraActivity finish CAMERA_ERROR 1");
                    // Result code 102 marks a camera error.
                    activity.finishWithResult(102, null);
                    break;
                }

                case 32: {
                    Log.d("PhotoModule", "PhotoModule CameraActivity finish CAMERA_CREATE_PHOTO_FAIL 1");
                    // Result code 101 marks a failed photo creation.
                    activity.finishWithResult(101, null);
                    break;
                }

                default:
                    break;
            }

        }
    }

    private class ZoomChangeListener implements ZoomRenderer.OnZoomChangedListener {
        @Override
        public void onZoomStart() {
        }

        @Override
        public void onZoomEnd() {
        }

        @Override
        public void onZoomValueChanged(int value) {
            if (paused)
                return;

            // The value is kept even before the camera is ready. It is applied only once both the
            // parameters and the proxy exist.
            mZoomValue = value;

            if (cameraParameters != null && cameraProxy != null) {
                queueUpdate(2);
            }
        }
    }

    FocusOverlayManager focusManager;
    private FocusRenderer focusRenderer;
    public long lastPreviewTime;
    private int mDisplayRotation;

    private ShutterButton shutterButton;
    boolean paused;
    private boolean cameraDisabled;
    private boolean cannotConnectCamera;

    boolean cameraReady;
    PreviewGestures previewGestures;
    private List<Integer> zoomRatios;
    private boolean focusAreaSupported;
    private boolean currentPreviewSurface_OK;

    private long pollStartTime;

    protected int cameraState = 0;
    protected boolean cameraBusy;

    BaseFilterTool filterTool;
    int displayRotation;

    CameraActivity activity;
    ComboPreferences preferences;
    private PhotoModuleViewManager viewManager;
    private View rootView;

    CameraManager.CameraProxy cameraProxy;

    int cameraId2;
    private FaceDetectorView faceDetectorView;
    Camera.Parameters cameraParameters;
    Camera.Parameters cameraParameters2;

    CameraOpenThread cameraOpenThread;
    ConditionVariable cameraOpenedCondition = new ConditionVariable();

    /**
     * Written and read from different threads, so it is declared volatile.
     */
    volatile SurfaceHolder surfaceHolder;
    Rect previewRect = new Rect();
    int cameraState2 = 0;
    private Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * The no-arg Handler binds to the looper of the thread that constructs the module.
     * Construction on a thread without a looper throws.
     */
    public final Handler mainHandler = new MainHandler();

    int burstCount = 0;

}
