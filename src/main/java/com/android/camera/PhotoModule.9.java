package com.android.camera;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import com.android.camera.ui.ZoomRenderer;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.CameraManager;
import com.android.camera_sdk.PhotoModuleRender;
import com.tencent.camera.CameraEventListener;
import com.tencent.camera.RoundProgressBar;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.common_sdk.BitmapUtils;
import com.tencent.common_sdk.LogUtil;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.jpeg.JpegInfo;
import com.tencent.utils.SquarePhotoSaver;
import com.tencent.watermark.FilePathResolver;
import com.tencent.watermark.WaterMarkManager;
import com.tencent.zebra.logic.mgr.AppManager;
import com.tencent.zebra.logic.mgr.LaunchTracker;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.log.QZLog;
import com.tencent.zebra.util.logging.Logger;

import java.io.File;
import java.util.ArrayList;

/** Camera module which can preview and take pictures. */
@TargetApi(9)
public abstract class PhotoModule
    implements Camera.PreviewCallback,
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
        RoundProgressBar.ProgressListener,
        CameraEventListener.CameraEventCallback {

    private static final String TAG = "TencentModule";

    /*
     * message for activity
     */
    protected static final int MSG_SAVE_PICTURE = 0X1e;

    /*
     * message for thread to handle
     */
    private static final int MSG_JOB_PHOTO_SAVE_JPEG = 0X00;

    public long autoFocusTime;
    public long shutterDelay;
    public long lastFocusTime;
    public long lastPreviewTime;
    public long focusStartTime;
    public long captureStartTime;

    FocusOverlayManager focusManager;

    // touch focus
    PreviewGestures previewGestures;

    CameraActivity activity;

    private Uri outputUri;

    private JobThread jobThread;

    private ContentResolver contentResolver;

    private long autoFocusStartTime;
    private long shutterCallbackTime;
    private long postViewCallbackTime;
    private long rawCallbackTime;
    private long frameCaptureTime;

    private String sceneMode;

    private boolean hasAlreadyDoAction;

    // camera
    private ShutterButton shutterButton;

    private int mPendingState; //保存图片的高
    private int mFrameCount;  //保存图片的宽
    private float mAspectRatio;

    private PhotoModuleViewManager viewManager;

    private Bitmap thumbnail;

    private String photoPath;

    int cameraId2;

    boolean paused;

    Camera.Parameters cameraParameters2;

    protected boolean cameraBusy;

    ComboPreferences preferences;

    protected PreviewFrameLayout previewFrame;

    volatile SurfaceHolder surfaceHolder;

    int mDisplayOrientation;
    int mDisplayRotation;

    private int mErrorCount = 0;

    boolean canStartPreview = true;

    boolean canSnap = false;

    int cameraState2 = 0;

    int frameCount = 0;

    public boolean enabled = true;

    public final Handler mainHandler = new MainHandler();

    /**
     * Closed at the shutter and opened when the picture is handled or the capture is abandoned.
     */
    private ConditionVariable captureDone = new ConditionVariable();

    @TargetApi(16)
    private final class AutoFocusMoveCallback implements
            Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean moving, Camera camera) {
            mFocusManager.onAutoFocusMoving(moving);
        }
    }

    private final class ShutterCallback implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
            mActivity.changeToPreviewUIAfterShutter();
            mShutterCallbackTime = System.currentTimeMillis();
            mShutterLag = mShutterCallbackTime - mCaptureStartTime;
            QZLog.v(TAG, "onShutter(), after capture, time cost = "
                    + mShutterLag);
            mCaptureDone.close();
            setProcessingPic(true);
            if (!ApiHelper.HAS_SURFACE_TEXTURE) {
            }
        }
    }

    private class PreviewThread extends Thread {
        private boolean stopRequested;
        private Runnable finalTask;
        private ArrayList<SaveRequest> pendingRequests = new ArrayList<SaveRequest>();

        /**
         * Starts the saver thread as soon as it is constructed. The pending list is already
         * initialised by then because field initialisers run before the constructor body.
         */
        public PreviewThread() {
            start();
        }

        public void queueSave(byte[] data, Bitmap bitmap, Uri uri, String title, Location loc,
                int width, int height, int orientation, Runnable callback) {
            SaveRequest request = new SaveRequest();
            request.bitmap = bitmap;
            request.data = data;
            request.uri = uri;
            request.title = title;
            // Copied so that later changes to the caller's Location do not reach the queued
            // request.
            request.loc = (loc == null) ? null : new Location(loc); // make a
                                                                    // copy
            request.width = width;
            request.height = height;
            request.orientation = orientation;
            request.callback = callback;

            synchronized (this) {
                // Blocks the calling thread while six requests are pending. Interrupts are
                // swallowed, so the only way out is the saver removing a finished request.
                while (pendingRequests.size() >= 6) {
                    try {
                        wait();
                    } catch (InterruptedException ie) {
                        // ignore
                    }
                }

                pendingRequests.add(request);
                notifyAll(); // Tell saving thread about it.
            }
        }

        @Override
        public void run() {
            // Runs until a stop is requested, but only exits once the queue is empty. Each time
            // the queue runs dry, any final task is posted once to the main handler and
            // waitForQueueEmpty() is woken.
            while (true) {
                SaveRequest request;
                synchronized (this) {
                    if (pendingRequests.isEmpty()) {
                        if (finalTask != null) {
                            mainHandler.post(finalTask);
                            finalTask = null;
                        }
                        notifyAll(); // notify pending waitForQueueEmpty()
                        if (stopRequested) {
                            return;
                        }

                        try {
                            wait();
                        } catch (InterruptedException ie) {
                            // ignore. Check for stopRequest at the top of loop.
                        }
                        continue;
                    }
                    // The request is only looked at here and stays in the list while it is
                    // written. The queue-size limit and waitForQueueEmpty() therefore count the
                    // image still being stored.
                    request = pendingRequests.get(0);
                }

                storeImage2(request.data, request.bitmap, request.uri,
                        request.title, request.loc, request.width,
                        request.height, request.orientation);

                if (request.callback != null) {
                    mainHandler.post(request.callback);
                }
                // Removal happens after the store and its callback post, then waiters in
                // queueSave() and waitForQueueEmpty() are woken.
                synchronized (this) { // remove after storeImage()
                    pendingRequests.remove(0);
                    notifyAll();
                }
            }
        }

        public void waitForQueueEmpty() {
            synchronized (this) {
                while (!pendingRequests.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        // ignore
                    }
                }
            }
        }

        /**
         * Drains the queue before setting the stop flag, so no queued image is dropped. It must
         * not be called on the saver thread itself, because join() on the current thread never
         * returns.
         */
        public void shutdown() {
            waitForQueueEmpty();
            synchronized (this) {
                stopRequested = true;
                notifyAll();
            }
            try {
                join();
            } catch (InterruptedException ex) {
                // ignore
            }
        }

        /**
         * Stores one request. A null title gets a name built from the current time.
         */
        private void storeImage2(byte[] data, Bitmap bitmap, Uri uri, String title, Location loc,
                int width, int height, int orientation) {

            if (title == null) {
                title = Util.createJpegName(System.currentTimeMillis());
            }

            // A bitmap is produced only when one was passed in, or when the aspect ratio is
            // non-zero and the given size differs from the target size. Otherwise nothing is
            // stored and message 32 is sent.
            Bitmap savedBitmap = null;
            if (bitmap != null) {
                if (mAspectRatio != 0) {
                    savedBitmap = BitmapUtils.resizeBitmap(bitmap, mFrameCount, mPendingState);
                } else {
                    savedBitmap = bitmap;
                }
            } else if (mAspectRatio != 0
                    && (width != mFrameCount || height != mPendingState)) {
                bitmap = BitmapUtils.makeFitBitmap(data, orientation,
                        PhoneProperty.instance().isUseSmallPicture());
                savedBitmap = BitmapUtils.resizeBitmap(bitmap, mFrameCount, mPendingState);
            }

            if (savedBitmap == null) {
                // Nothing to store
                mainHandler.sendEmptyMessage(32);
            } else {

                Uri contentUri = uri;
                // With no target Uri a new entry is created. Its size comes from the bitmap, or
                // from the JPEG header only, since inJustDecodeBounds decodes no pixels. With
                // neither, the size is 0 x 0.
                if (uri == null) {
                    int w = 0;
                    int h = 0;
                    if (bitmap != null) {
                        w = bitmap.getWidth();
                        h = bitmap.getHeight();
                    } else if (data != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        w = options.outWidth;
                        h = options.outHeight;
                    }
                    contentUri = Storage.newImage(contentResolver,
                            title, System.currentTimeMillis(),
                            w, h);
                }

                if (savedBitmap != null) {
                    if (Storage
                            .updateImage(contentResolver, contentUri, title, loc, orientation, null,
                                    savedBitmap, savedBitmap.getWidth(), savedBitmap.getHeight())) {
                        Util.broadcastNewPicture(activity, contentUri);
                        // outputUri is written under the module's lock, so readers must hold the
                        // same lock. Removing before sending leaves at most one pending
                        // MSG_SAVE_PICTURE.
                        synchronized (PhotoModule.this) {
                            outputUri = contentUri;
                            mainHandler.removeMessages(MSG_SAVE_PICTURE);
                            mainHandler.sendEmptyMessage(MSG_SAVE_PICTURE);
                        }

                    } else {

                        // On a failed update the entry is deleted, along with any file found
                        // behind it. Errors during this cleanup are only printed.
                        Storage.deleteImage(contentResolver, contentUri);

                        try {

                            String photoPath = FilePathResolver.getPath(
                                    activity, contentUri);
                            Log.d("PhotoModule","PhotoModule storeImage fail photopath="+photoPath);
                            if (photoPath != null) {
                                File photoFile = new File(photoPath);
                                if (photoFile.exists()) {
                                    photoFile.delete();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }

    /**
     * Holds one pending store. Either bitmap or data supplies the pixels, uri may be null, and
     * callback may be null.
     */
    private static class SaveRequest {
        byte[] data;
        Bitmap bitmap;
        Uri uri;
        String title;
        Location loc;
        int width, height;
        int orientation;
        Runnable callback;
    }

    @TargetApi(16)
    private final class FocusMoveCallback implements
            Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean moving, Camera camera) {
            focusManager.setAutoFocusMoving(moving);
        }
    }

    private final class AutoFocusResultCallback implements
            Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {

            // Focus results that arrive while paused are dropped.
            if (!paused) {

                autoFocusTime = System.currentTimeMillis() - autoFocusStartTime;
                LogUtil.i(TAG, "mAutoFocusTime = " + autoFocusTime + "ms");

                // A result in under 500 ms is delivered as message 28 after 1500 ms, with arg1 set
                // to 1 for focused and 0 otherwise. A slower result cancels any pending message 28
                // and is passed to the focus manager at once.
                if (autoFocusTime < 500) {

                    Message msg = new Message();
                    msg.what = 28;
                    msg.arg1 = (focused ? 1 : 0);
                    mainHandler.sendMessageDelayed(msg, 1500);
                } else {
                    if (mainHandler.hasMessages(28))
                        mainHandler.removeMessages(28);
                    setCameraState(1);
                    focusManager.onAutoFocus(focused, shutterButton.isPressed());
                }
            }
        }
    }

    /**
     * jobHandler is assigned on the new thread only once its looper is prepared, and it stays null
     * until then.
     */
    private class JobThread extends HandlerThread {
        private Handler jobHandler;

        public JobThread() {
            super("jobThread");
            start();
        }

        @Override
        protected void onLooperPrepared() {
            // Created inside onLooperPrepared(), so the Handler binds to this thread's looper and
            // not the caller's.
            jobHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Logger.debug(TAG,
                            "JobThread -> handleMessage(), msg.what = "
                                    + msg.what);
                    switch (msg.what) {
                        case MSG_JOB_PHOTO_SAVE_JPEG:
                            // msg.obj must be the JPEG byte array.
                            byte[] jpegData = (byte[]) msg.obj;
                            saveJpeg(jpegData, getFileTitle());
                        default:
                            break;
                    }
                }
            };
        }
    }

    private final class JpegCallback implements Camera.PictureCallback {

        Location location;

        public JpegCallback(Location loc) {
            location = loc;
        }

        @Override
        public void onPictureTaken(final byte[] originalJpegData,
                final Camera camera) {

            // While paused, captureDone is opened and the in-progress flag cleared, so nothing
            // waiting on the capture stays blocked.
            if (paused) {
                captureDone.open();
                setPhotoInProgress(false);
                return;
            }
            long start = System.currentTimeMillis();
            Logger.info(TAG, "onPictureTaken(), [1], after capture, time cost = "
                    + (System.currentTimeMillis() - captureStartTime));
            LaunchTracker.getInstance().end("take_photo_time");
            LaunchTracker.getInstance().start("pic_show_time");
            Logger.debug(
                    TAG,
                    "onPictureTaken(), [2], totalTakePhotoTime = "
                            + (System.currentTimeMillis() - LaunchTracker
                                    .getInstance().getStartTime("total_photo_time")));

            canSnap = true;
            viewManager.getFramePartView().setVisibility(View.GONE);
            onPauseHook();
            cameraState2 = 0;
            if (sceneMode == "hdr") {
                activity.showCameraControls();
                activity.setCameraControlsEnabled(true);
            }

            focusManager.onCaptureCompleted(true);

            frameCaptureTime = System.currentTimeMillis();
            // The postview time is used when that callback has fired (non-zero), and the raw
            // callback time otherwise. For example, with shutter at 1000, postview at 1300 and
            // frame capture at 1450, the focus time is 300 and the preview time is 150.
            if (postViewCallbackTime != 0) {
                lastFocusTime = postViewCallbackTime - shutterCallbackTime;
                lastPreviewTime = frameCaptureTime - postViewCallbackTime;
            } else {
                lastFocusTime = rawCallbackTime - shutterCallbackTime;
                lastPreviewTime = frameCaptureTime - rawCallbackTime;
            }
            LogUtil.v(TAG, "mPictureDisplayedToJpegCallbackTime = "
                    + lastPreviewTime + "ms");

            Logger.debug(TAG, "onPictureTaken(), [1], time cost = "
                    + DateUtils.calcTimeCost(start));

            long step2Start = System.currentTimeMillis();

            // Null data ends the capture here, after opening captureDone and clearing the
            // in-progress flag.
            if (originalJpegData == null) {
                LogUtil.e(this, "onPictureTaken jpegData is null");
                setPhotoInProgress(false);
                captureDone.open();
                return;
            }

            final byte[] jpegData = originalJpegData;
            // The square copy is saved on the job thread from its own clone of the bytes. An
            // OutOfMemoryError is swallowed, leaving photoPath unassigned by this run.
            Runnable saveSquare = new Runnable() {
                
                @Override
                public void run() {
                    try {
                        photoPath = SquarePhotoSaver
                                .save(jpegData.clone(), activity);
                        AppManager.getInstance().photoPath = photoPath;
                        AppManager.getInstance().setPhotoSaved(false);
                    } catch (OutOfMemoryError e) {
                    }
                }
            };
            postToJobThread(saveSquare);

            // The value passed in is reduced modulo 360, for example 450 becomes 90. The rotation
            // is reduced again before rotating, and data with zero rotation is used as is.
            int orietation = Util.getJpegRotation(cameraId2, mErrorCount % 360);
            byte[] orientedJpegData = jpegData;
            if (orietation != 0) {
                orientedJpegData = Util.rotateJpeg(
                        jpegData, orietation % 360);
                if (orientedJpegData == null) {
                    LogUtil.e(this, "onPictureTaken1 jpegData is null");
                    return;
                }
            }
            Logger.debug(
                    TAG,
                    "onPictureTaken(), [2], time cost = "
                            + DateUtils.calcTimeCost(step2Start));

            long step3Start = System.currentTimeMillis();

            // Front-camera images are mirrored only when the phone property asks for it and the
            // preview is ready. The mirror axis follows the EXIF orientation of the already
            // rotated data.
            if (CameraHolder.isFrontCamera(cameraId2)) {
                if (PhoneProperty.instance().getFrontNeedFlip()) {
                    if (isPreviewReady()) {
                        orientedJpegData = Util.mirrorJpeg(orientedJpegData,
                                JpegInfo.getOrientation(orientedJpegData));
                        if (orientedJpegData == null) {
                            LogUtil.e(this, "onPictureTaken1 jpegData is null");
                            setPhotoInProgress(false);
                            captureDone.open();
                            return;
                        }
                    }
                }
            }
            Logger.debug(
                    TAG,
                    "onPictureTaken(), [3], time cost = "
                            + DateUtils.calcTimeCost(step3Start));

            long step4Start = System.currentTimeMillis();
            // The same array is shared by the watermark manager, the job thread message and the
            // MSG_SAVE_PICTURE message. None of these holders may change it in place.
            WaterMarkManager.getInstance().jpegData = orientedJpegData;

            // The separate JPEG save happens only when the origin-picture code is 1 and the data
            // is non-empty.
            if (GlobalConfig.getOriginPicCode() == 1) {
                if (orientedJpegData == null || orientedJpegData.length <= 0)
                    ;
                else {
                    Message msg = jobThread.jobHandler
                            .obtainMessage(MSG_JOB_PHOTO_SAVE_JPEG);
                    msg.obj = orientedJpegData;
                    msg.sendToTarget();
                }
            }

            Logger.debug(
                    TAG,
                    "onPictureTaken(), [4], time cost = "
                            + DateUtils.calcTimeCost(step4Start));

            long step5Start = System.currentTimeMillis();

            activity.onCaptureFinished();
            activity.onSwitchStateChanged(false);
            long now = System.currentTimeMillis();
            focusStartTime = now - frameCaptureTime;
            LogUtil.v(TAG, "mJpegCallbackFinishTime = " + focusStartTime + "ms");

            Logger.debug(TAG, "onPictureTaken(), [5], time cost = "
                    + DateUtils.calcTimeCost(step5Start));

            long step6Start = System.currentTimeMillis();

            Logger.debug(
                    TAG,
                    "onPictureTaken(), [3], totalTakePhotoTime = "
                            + (System.currentTimeMillis() - LaunchTracker
                                    .getInstance().getStartTime("total_photo_time")));
            Logger.info(TAG, "onPictureTaken(), [2], after capture, time cost = "
                    + (System.currentTimeMillis() - captureStartTime));


            // Any earlier unhandled MSG_SAVE_PICTURE is dropped, so only the newest data is
            // delivered.
            mainHandler.removeMessages(MSG_SAVE_PICTURE);
            Message msg = mainHandler.obtainMessage(MSG_SAVE_PICTURE);
            msg.obj = orientedJpegData;
            msg.sendToTarget();

            Logger.debug(TAG, "onPictureTaken(), [6], time cost = "
                    + DateUtils.calcTimeCost(step6Start));
        }
    }

    private final class RawPictureCallback implements Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] rawData, Camera camera) {
            rawCallbackTime = System.currentTimeMillis();
            LogUtil.v(TAG, "mShutterToRawCallbackTime = "
                    + (rawCallbackTime - shutterCallbackTime) + "ms");
        }
    }

    private final class PostViewPictureCallback implements
            Camera.PictureCallback {
        @Override
        public void onPictureTaken(byte[] rawData, Camera camera) {
            postViewCallbackTime = System.currentTimeMillis();
            LogUtil.v(TAG, "mShutterToPostViewCallbackTime = "
                    + (postViewCallbackTime - shutterCallbackTime) + "ms");
        }
    }

    /**
     * Closing captureDone makes waiters block until the picture callback opens it again.
     * shutterDelay is the time from capture start to the shutter, for example 1120 − 1000 = 120
     * ms.
     */
    private final class CaptureShutterCallback implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
            activity.handleShutter();
            shutterCallbackTime = System.currentTimeMillis();
            shutterDelay = shutterCallbackTime - captureStartTime;
            Logger.info(TAG, "onShutter(), after capture, time cost = "
                    + shutterDelay);
            captureDone.close();
            setPhotoInProgress(true);
            if (!ApiHelper.HAS_SURFACE_TEXTURE) {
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

        /**
         * Zoom changes are ignored while paused. The new index is applied through queueUpdate(2)
         * only when both parameters and proxy exist.
         */
        @Override
        public void onZoomValueChanged(int index) {
            if (paused) {
                return;
            }
            mZoomValue = index;

            // Set zoom parameters asynchronously
            if (cameraParameters != null && cameraProxy != null) {
                queueUpdate(2);
            }

        }

    }
}
