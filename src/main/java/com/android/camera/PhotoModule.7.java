/*
 * Adapts camera hardware callbacks and UI-thread messages into the state of an abstract
 * photo-capture module. Its nested callback classes turn zoom, raw, post-view, focus-movement,
 * focus-result and shutter events into updates of shared fields (timestamps, camera state) and
 * calls on the focus manager. MainHandler runs on the thread it is bound to and maps integer
 * message codes to preview, parameter, orientation, focus, camera-switch and error handling.
 * Autofocus results that arrive quickly are deferred through message 28 and finished in the
 * handler, so that code and the focus callback must stay in step.
 */
package com.android.camera;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import com.android.camera.ui.ZoomRenderer;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.CameraManager;
import com.android.camera_sdk.PhotoModuleRender;
import com.tencent.camera.RoundProgressBar;
import com.tencent.camera.callback.CameraCallback;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.gallery.common_sdk.ApiHelper;

/**
 * One instance is registered as the listener for camera, sensor, surface, click, preference,
 * gesture and shutter events, so every callback below reads and writes the same outer-class
 * fields.
 */
@TargetApi(9)
public abstract class PhotoModule implements
    Camera.PreviewCallback,
    SensorEventListener,
    SurfaceHolder.Callback,
    View.OnClickListener,
    CameraModule,
    CameraPreference.OnPreferenceChangedListener,
    FocusOverlayManager.Listener,
    LocationManager.Listener,
    PreviewFrameLayout.OnSizeChangedListener,
    PreviewGestures.Listener,
    ShutterButton.OnShutterButtonListener,
    CameraManager.StartPreviewCallback,
    PhotoModuleRender.PhotoModuleRenderListener,
    RoundProgressBar.OnProgressListener,
    CameraCallback
{
    PreviewGestures gestures;
    int countOrientationChangedNum = 0;

    /**
     * Groups a capture's image bytes or bitmap with its location, title, target uri, size,
     * orientation and completion callback, so a save can be passed around as one object.
     */
    private static class SaveRequest
    {
        byte[] data;
        Location loc;
        Bitmap bitmap;
        String title;
        Uri uri;
        int width;
        int height;
        int orientation;
        Runnable callback;
    }

    /**
     * Only index changes have an effect; zoom start and end are ignored.
     */
    private class ZoomChangeListener
        implements ZoomRenderer.OnZoomChangedListener
    {
        @Override
        public void onZoomStart()
        {
        }

        @Override
        public void onZoomEnd()
        {
        }

        @Override
        public void onZoomValueChanged(int index)
        {
            // While paused the new index is not even recorded.
            if (mPaused)
                return;
            // The index is stored before the null check, so a later parameter update can still
            // pick it up if the camera is not ready yet.
            zoomIndex = index;
            if ((mParameters == null) || (mCameraDevice == null))
                return;
            updateCameraParameters(2);
        }
    }

    /**
     * Records only when raw data arrives; the bytes themselves are ignored.
     */
    private final class RawPictureCallback
        implements Camera.PictureCallback
    {
        @Override
        public void onPictureTaken(byte[] rawData, Camera camera)
        {
            rawTime = System.currentTimeMillis();
            // Latency is measured from the shutter moment, e.g. shutter at 1000 ms and raw at 1250
            // ms logs 250ms.
            Logger.v("TencentModule", "mShutterToRawCallbackTime = " + (rawTime - shutterTime) + "ms");
        }
    }

    /**
     * Records when the post-view image arrives, for the same latency logging as the raw callback.
     */
    private final class PostViewPictureCallback
        implements Camera.PictureCallback
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            postViewTime = System.currentTimeMillis();
            Logger.v("TencentModule", "mShutterToPostViewCallbackTime = " + (postViewTime - shutterTime) + "ms");
        }
    }

    /**
     * Camera.AutoFocusMoveCallback exists only from API level 16, hence the narrower target than
     * the class.
     */
    @TargetApi(16)
    private final class AutoFocusMoveListener
        implements Camera.AutoFocusMoveCallback
    {
        @Override
        public void onAutoFocusMoving(boolean moving, Camera camera)
        {
            focusManager.onAutoFocusMoving(moving);
        }
    }

    /**
     * Decides whether a focus result is applied now or replayed later through message 28.
     */
    private final class AutoFocusResultCallback
        implements Camera.AutoFocusCallback
    {
        @Override
        public void onAutoFocus(boolean success, Camera camera)
        {
            // Results arriving while paused are dropped.
            if (!paused)
            {
                // autoFocusStartTime must have been set when focus started; the difference is the
                // focus duration.
                autoFocusTime = (System.currentTimeMillis() - autoFocusStartTime);
                Logger.i("TencentModule", "mAutoFocusTime = " + autoFocusTime + "ms");
                // A focus result that arrives too quickly is reported later through the handler
                if (autoFocusTime < 500L)
                {
                    // Success is encoded in arg1 as 1 or 0 and decoded by handler case 28; e.g. a
                    // 300 ms focus is applied about 1500 ms later, roughly 1800 ms after the
                    // start.
                    Message message = new Message();
                    message.what = 28;
                    message.arg1 = (success ? 1 : 0);
                    mainHandler.sendMessageDelayed(message, 1500L);
                }
                else
                {
                    // A slow result cancels any still-pending deferred result, so an earlier quick
                    // result cannot later override it.
                    if (mainHandler.hasMessages(28))
                        mainHandler.removeMessages(28);
                    // Camera state is updated before the focus manager sees the result and the
                    // shutter button's pressed state.
                    setCameraState(1);
                    focusManager.handleAutoFocus(success, shutterButton.isPressed());
                }
            }
        }
    }

    /**
     * Fires at the moment of exposure and starts post-capture handling.
     */
    private final class ShutterCallback
        implements Camera.ShutterCallback
    {
        @Override
        public void onShutter()
        {
            mActivity.changeToPreviewUIAfterShutter();
            shutterTime = System.currentTimeMillis();
            // Shutter lag is the time from capture start to this callback, e.g. 1200 - 1000 = 200
            // ms.
            mShutterLag = (shutterTime - mCaptureStartTime);
            Logger.v("TencentModule", "onShutter(), after capture, time cost = " + mShutterLag);
            mShutterSound.close();
            PhotoModule.this.setProcessingPic(true);
            if (!ApiHelper.HAS_SURFACE_TEXTURE)
            {
            }
        }
    }

    /**
     * Unlisted codes fall through to default and are ignored; every case runs on the handler's
     * thread.
     */
    private class MainHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                default:
                    return;
                case 1:
                    refreshPreview();
                    return;
                case 2:
                    startCameraPreview();
                    return;
                case 3:
                    // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, so the screen may
                    // turn off again.
                    mActivity.getWindow().clearFlags(128);
                    return;
                case 9:
                    Logger.d("TencentModule", "MainHandler got msg = CAMERA_OPEN_DONE");
                    // Initialisation runs first, then the activity's own handler is told with code
                    // 20005.
                    initializeAfterCameraOpen();
                    mActivity.mHandler.sendEmptyMessage(20005);
                    return;
                case 12:
                    // Both failure cases drop the start-up thread reference and set a flag before
                    // showing the error and finishing.
                    mCameraStartUpThread = null;
                    cameraDisabled = true;
                    Util.showErrorAndFinish(mActivity, com.tencent.ibg.camera.R.string.camera_disabled);
                    return;
                case 11:
                    mCameraStartUpThread = null;
                    cameraStartFailed = true;
                    Util.showErrorAndFinish(mActivity, com.tencent.ibg.camera.R.string.cannot_connect_camera);
                    return;
                case 5:
                    // Rotation is polled: a change triggers handling, and the message re-posts
                    // itself every 100 ms while the last sensor event is under 5000 ms old; e.g. a
                    // sensor event at 10000 keeps polling until about 15000.
                    if (Util.getDisplayRotation(mActivity) != lastOrientation)
                        handleRotationChanged();
                    if (SystemClock.uptimeMillis() - lastSensorTime < 5000L)
                        mHandler.sendEmptyMessageDelayed(5, 100L);
                    return;
                case 4:
                    updateCameraParameters(0);
                    return;
                case 6:
                    updateOrientationState();
                    return;
                case 30:
                    mActivity.changeToPreviewState();
                    long endTime = System.currentTimeMillis();
                    Logger.d("TencentModule", "observe time cost  [Shutter] + End time: " + String.valueOf(endTime));
                    return;
                case 10:
                    mCameraStartUpThread = null;
                    // Start-up finished: the thread reference is cleared and preview is enabled
                    // before the surface is wired.
                    setPreviewEnabled(1);
                    if (!ApiHelper.HAS_SURFACE_TEXTURE)
                    {
                        try
                        {
                            // Without SurfaceTexture the preview goes straight to the surface
                            // holder; a failure becomes message 31, which finishes the activity
                            // with flag 102.
                            mCameraDevice.setPreviewDisplayAsync(mCameraSurfaceHolder);
                        }
                        catch (Exception e1)
                        {
                            mHandler.sendEmptyMessage(31);
                        }
                    }
                    initPreviewSurface();
                    if (!ApiHelper.HAS_SURFACE_TEXTURE)
                    {
                        if (!PhoneProperty.instance().isCloseFrontFilter())
                        {
                        }
                        getPreviewUi().showUI2_3();
                    }
                    return;
                case 8:
                    ((CameraScreenNail)mActivity.mCameraScreenNail).animateSwitchCamera();
                    return;
                case 31:
                    Log.d("PhotoModule", "PhotoModule CameraActivity finish CAMERA_ERROR 1");
                    mActivity.finishWithFlag(102, null);
                    return;
                case 27:
                    // Focus input is unblocked, and the focus area is shown only when continuous
                    // focus is supported and arg1 is 1.
                    if (getFocusOverlay() != null)
                    {
                        getFocusOverlay().setBlockFocus(false);
                        if (mContinousFocusSupported)
                        {
                            if (msg.arg1 == 1)
                            {
                                getFocusOverlay().setShowFocusArea(true);
                                return;
                            }
                            getFocusOverlay().setShowFocusArea(false);
                            return;
                        }
                    }
                    return;
                case 28:
                    // Replays a focus result that AutoFocusResultCallback deferred, with arg1 1
                    // meaning success.
                    setPreviewEnabled(1);
                    if (msg.arg1 == 1)
                    {
                        mFocusManager.onAutoFocus(true, shutterButton.isPressed());
                        return;
                    }
                    mFocusManager.onAutoFocus(false, shutterButton.isPressed());
                    return;
                case 13:
                    startSnapping();
                    return;
                case 15:
                    onResumeFocus();
                    return;
                case 7:
                    onResumeFocus();
                    return;
                case 32:
                    Log.d("PhotoModule", "PhotoModule CameraActivity finish CAMERA_CREATE_PHOTO_FAIL 1");
                    mActivity.finishWithFlag(101, null);
                    return;
                case 29:
                    startAutoFocus();
                    return;
                case 14:
                    snapShot();
                    return;
                case 16:
                    DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            retryOpenCamera();
                        }
                    };
                    return;
                case 22:
                    // Cases 22 and 23 differ only in the switch test: 22 ends on the front camera,
                    // 23 on a non-front one.
                    getPreviewUi().hiddenAllControl(null, false);
                    if (mCameraId != CameraHolder.instance().getFrontCameraId())
                        onSwitchCamera();
                    // Visibility 0 is View.VISIBLE and 8 is View.GONE: the direction hint is shown
                    // and the shutter switcher hidden.
                    getPreviewUi().getPreviewDirection().setVisibility(0);
                    mActivity.getShutterSwitcher().setVisibility(8);
                    getPreviewUi().startSlideHelper();
                    startRotation();
                    break;

                case 23:
                    getPreviewUi().hiddenAllControl(null, false);
                    if (mCameraId == CameraHolder.instance().getFrontCameraId())
                        onSwitchCamera();
                    getPreviewUi().getPreviewDirection().setVisibility(0);
                    mActivity.getShutterSwitcher().setVisibility(8);
                    getPreviewUi().startSlideHelper();
                    startRotation();
                    break;

                case 26:
                    // arg1 carries the zoom value to apply.
                    applyPendingZoom(msg.arg1);
                    break;
            }
        }
    }
}
