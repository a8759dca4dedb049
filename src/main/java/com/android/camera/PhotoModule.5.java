/*
 * Runs the photo camera screen: a startup thread opens the camera, applies parameters and starts
 * the preview, and reports each stage to mHandler as messages. Auto-focus callbacks pass focus
 * results to the focus manager, either at once or through a delayed main-handler message. A
 * background HandlerThread works through messages that carry preview frames or captured photos.
 * For frames it converts, shrinks and rotates the image, detects faces and maps them onto
 * preview-surface coordinates; for photos it runs face analysis or makeup. Results go out through
 * the shared DataManager, WatermarkDataManager and WatermarkDataObserver singletons, and detection
 * reads mParameters, which the startup thread sets.
 */
package com.android.camera;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import com.android.camera_sdk.CameraHardwareException;
import com.android.camera_sdk.CameraManager;
import com.android.camera_sdk.PhotoModuleRender;
import com.tencent.camera.CameraEventListener;
import com.tencent.camera.RoundProgressBar;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.watermark.PixDpUtil;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.utils.WatermarkXMLUtils;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.qqface.QQFace;
import com.tencent.zebra.util.qqface.QQFaceInfo;
import com.tencent.zebra.util.qqface.QQFaceNode;
import java.util.Iterator;
import java.util.Set;

/**
 * Abstract camera module that acts as listener for preview frames, sensors, the surface, clicks,
 * preferences, focus, location, gestures, the shutter, rendering and progress. State written by
 * the startup thread, such as mCameraDevice and mParameters, is read later by the detector thread.
 */
@TargetApi(9)
public abstract class PhotoModule
        implements android.hardware.Camera.PreviewCallback,
        SensorEventListener,
        SurfaceHolder.Callback,
        View.OnClickListener,
        CameraModule,
        CameraPreference.OnPreferenceChangedListener,
        FocusOverlayManager.Listener,
        LocationManager.Listener, PreviewFrameLayout.OnSizeChangedListener,
        PreviewGestures.Listener, ShutterButton.OnShutterButtonListener,
        CameraManager.StartPreviewCallback, PhotoModuleRender.PhotoModuleRenderListener,
        RoundProgressBar.ProgressListener,
        CameraEventListener.CameraEventCallback {

    private static final String TAG = "TencentModule";

    private PhotoModuleViewManager viewManager;
    Camera.Parameters cameraParameters;
    int mode;
    int count = 0;
    public boolean pending = false;
    public boolean enabled = true;
    /**
     * Uptime in milliseconds, taken from SystemClock.uptimeMillis right after the preview starts.
     * It uses a different clock from lastDetectTime, so the two must not be compared.
     */
    long mCameraStartTime;
    /**
     * Full-size ARGB_8888 target for converted preview frames, used only by the detector thread.
     * It is reused across frames and replaced, with the old one recycled, only when the preview
     * size changes.
     */
    Bitmap mSrcBitmap;
    /**
     * Wall-clock time in milliseconds when the last preview face detection finished, set after the
     * detector view has been updated.
     */
    long lastDetectTime;
    /**
     * Set by CameraStartUpThread through Util.openCamera and stays null until that call returns.
     */
    CameraManager.CameraProxy mCameraDevice;
    /**
     * Read from the device on the startup thread; the detector takes the preview size from it on
     * every accepted frame.
     */
    Camera.Parameters mParameters;

    // Forwards focus movement to the focus overlay.
    @TargetApi(16)
    private final class OverlayAutoFocusMoveCallback implements Camera.AutoFocusMoveCallback {
        @Override
        public void onAutoFocusMoving(boolean moving, Camera camera) {
            focusManager.setFocusMoving(moving);
        }
    }

    // Auto focus callback that defers results arriving within 500 ms to the main handler.
    private final class TimedAutoFocusCallback implements Camera.AutoFocusCallback {
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            // Results that arrive while the module is paused are dropped entirely: no state change
            // and no message.
            if (!paused) {
                // Time since autoFocusStartTime, which has to be set when focus is requested for
                // this figure to mean anything.
                autoFocusTime = System.currentTimeMillis() - autoFocusStartTime;
                Logger.i(TAG, "mAutoFocusTime = " + autoFocusTime + "ms");
                // Fast results are held back. A focus that ends in 200 ms is sent as message 28,
                // with arg1 set to 1 or 0, after another 1500 ms, so about 1700 ms after the
                // request. Camera state and the focus manager stay untouched until then.
                if (autoFocusTime < 500L) {
                    Message message = new Message();
                    message.what = 28;
                    message.arg1 = focused ? 1 : 0;
                    mainHandler.sendMessageDelayed(message, 1500L);
                } else {
                    // A slow result cancels any fast result still queued, so only this outcome is
                    // reported. For example, a 300 ms result followed by an 800 ms one delivers
                    // just the 800 ms one.
                    if (mainHandler.hasMessages(28)) {
                        mainHandler.removeMessages(28);
                    }
                    // Camera state is set to 1 before the result is passed on, along with whether
                    // the shutter button is held at this moment.
                    setCameraState(1);
                    focusManager.onFocusResult(focused, shutterButton.isPressed());
                }
            }
        }
    }

    @TargetApi(16)
    private final class AutoFocusMoveCallback implements Camera.AutoFocusMoveCallback {
        /**
         * Forwards continuous-focus movement to mFocusManager.onAutoFocusMoving, while
         * OverlayAutoFocusMoveCallback calls focusManager.setFocusMoving instead.
         */
        @Override
        public void onAutoFocusMoving(boolean moving, Camera camera) {
            mFocusManager.onAutoFocusMoving(moving);
        }
    }

    /**
     * Opens and configures the camera off the UI thread. Each stage is reported to mHandler as
     * message 9, 10 or 5, and any failure as 31; cancel() stops the work only at the checks
     * between stages.
     */
    private class CameraStartUpThread extends Thread {
        /**
         * Declared volatile so that a cancel() from another thread is seen by the running thread
         * without locking.
         */
        private volatile boolean mCancelled;

        public void cancel() {
            mCancelled = true;
        }

        @Override
        public void run() {
            try {
                // Cancellation is checked before opening, after focus setup and after parameters
                // are applied. Once startPreview begins, the remaining messages are sent in every
                // case.
                if (mCancelled) {
                    return;
                }
                mCameraDevice = Util.openCamera(mActivity, mCameraId);
                mParameters = mCameraDevice.getParameters();
                // Waits on mStartPreviewPrerequisiteReady, so capabilities and parameters are
                // applied only after that prerequisite. The camera is already open during the
                // wait.
                mStartPreviewPrerequisiteReady.block();

                initializeCapabilities();
                // The focus manager is created only when absent, so an existing one is reused and
                // keeps its state.
                if (mFocusManager == null) initializeFocusManager();
                if (mCancelled)
                {
                    return;
                }
                // Parameters are applied with -1 before the preview starts, and message 9 is
                // posted only after they are set.
                setCameraParameters(-1);
                mHandler.sendEmptyMessage(9);
                if (mCancelled)
                {
                    return;
                }
                // No cancellation check follows, so a cancel that arrives during startPreview
                // still lets messages 10 and 5 go out, with the start time stamped between them.
                startPreview();
                mHandler.sendEmptyMessage(10);
                mCameraStartTime = SystemClock.uptimeMillis();
                mHandler.sendEmptyMessage(5);
            } catch (CameraHardwareException e) {
                mHandler.sendEmptyMessage(31);
            } catch (Exception e) {
                mHandler.sendEmptyMessage(31);
            }
        }
    }

    // Background thread that runs QQFace detection, analysis and makeup.
    class FaceDetectorThread extends HandlerThread
    {
        /**
         * Created in onLooperPrepared, so it is null until this thread's looper is running;
         * callers must wait for it before posting.
         */
        Handler handler;
        /**
         * Gate for preview detection: message 0 is ignored while this is false.
         */
        boolean detectable;
        public FaceDetectorThread()
        {
            super("faceDetectorThread");
        }

        @Override
        protected void onLooperPrepared()
        {
            // The no-argument Handler binds to the looper of the thread that creates it, which is
            // this thread, so the three cases run one at a time off the UI thread.
            handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    DataManager dm = DataManager.getInstance();

                    // Preview frames are downscaled by this factor before detection.
                    float scale = 4;
                    // Rotation from Util.getJpegRotation for this camera and mOrientation. It
                    // drives the bitmap rotation, the choice of scale axes and the front-camera
                    // mirroring below.
                    final int jpegOrient = Util.getJpegRotation(mCameraId, mOrientation);
                    // Stays 0 unless the message bundle supplies faceScale; Bundle.getFloat also
                    // returns 0 when the key is missing.
                    float faceScale = 0.0f;
                    // The current watermark id sets the isDetectBigFace flag passed to DetectFace:
                    // it is false only for "faceTwin".
                    final String currentWs = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
                    Logger.d(TAG, "FaceDetectorThread -> handleMessage(), jpeg orient = " + jpegOrient);
                    switch(msg.what)
                    {
                        case 0: // face detection on a preview frame
                            Logger.d(TAG, "FaceDetectorThread -> handleMessage(), msg.what = MSG_FACE_DETECT");
                            // Frames are dropped while the activity reports preview state or
                            // detection is switched off; recyclePendingMessage is not called then.
                            if (mActivity.isPreviewState() || !detectable)
                            {
                                break;
                            }

                            // Runs on every accepted frame, before the frame data is read.
                            recyclePendingMessage();
                            byte[] data = (byte[])msg.obj;

                            if (data == null || data.length <= 0)
                            {
                                Logger.e(TAG, "MSG_FACE_DETECT data is null");
                                break;
                            }

                            final int previewWidth = mParameters.getPreviewSize().width;
                            final int previewHeight = mParameters.getPreviewSize().height;
                            Logger.d(TAG, "MSG_FACE_DETECT preview width = " + previewWidth + ", height = " + previewHeight);
                            {
                                try
                                {
                                    // The bitmap is rebuilt only when it is missing or its size no
                                    // longer matches the preview, for example after a switch from
                                    // 1280x720 to 1920x1080. Otherwise the same bitmap is
                                    // overwritten each frame.
                                    if (mSrcBitmap == null
                                            || mSrcBitmap.getWidth() != previewWidth
                                            || mSrcBitmap.getHeight() != previewHeight)
                                    {
                                        if (mSrcBitmap != null && !mSrcBitmap.isRecycled())
                                        {
                                            mSrcBitmap.recycle();
                                        }
                                        Logger.d(TAG, "MSG_FACE_DETECT create bitmap with width = " + previewWidth +
                                                ", height = " + previewHeight);
                                        mSrcBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Config.ARGB_8888);
                                    }
                                    // Converts the YUV frame into mSrcBitmap in place. Any
                                    // exception abandons this frame with no face update and no
                                    // change to lastDetectTime.
                                    QQFace.YUV2Bitmap(data, mSrcBitmap);
                                }
                                catch (Exception exception)
                                {
                                    Log.e("org.opencv.samples.puzzle15", "Utils.matToBitmap() throws an exception: " + exception.getMessage());
                                    break;
                                }

                                // The frame is shrunk by a factor of 4 before detection, so
                                // 1280x720 becomes 320x180. The int cast drops fractions when a
                                // size is not divisible by 4.
                                final int scaleWidth = (int)(mSrcBitmap.getWidth() / scale);
                                final int scaleHeight = (int)(mSrcBitmap.getHeight() / scale);
                                Logger.d(TAG, "MSG_FACE_DETECT source bitmap = " + mSrcBitmap + ", source bitmap.width = " + mSrcBitmap.getWidth()
                                        + ", height = " + mSrcBitmap.getHeight());
                                Logger.d(TAG, "MSG_FACE_DETECT request parameter: scale rate = " + scale
                                        + ", scale width = " + scaleWidth + ", scale height = " + scaleHeight);

                                Bitmap bitmap = Bitmap.createScaledBitmap(mSrcBitmap, scaleWidth, scaleHeight,
                                        false);

                                Logger.d(TAG, "MSG_FACE_DETECT after scale, dstBitmap = " + bitmap
                                        + ", dstBitmap width = " + bitmap.getWidth() + ", dstBitmap height = " + bitmap.getHeight());
                                // When rotation is needed, the rotated copy replaces the scaled
                                // bitmap and the scaled one is recycled at once, so only one small
                                // bitmap stays alive.
                                if (jpegOrient != 0)
                                {
                                    Bitmap bitSrc = bitmap;
                                    bitmap = PixDpUtil.rotateBitmap(bitmap, jpegOrient);
                                    if (bitSrc != null && !bitSrc.isRecycled())
                                    {
                                        bitSrc.recycle();
                                    }
                                }
                                // Sizes are read after rotation, so width and height are swapped
                                // for 90 or 270 degrees.
                                final int width = bitmap.getWidth();
                                final int height = bitmap.getHeight();
                                boolean isDetectBigFace = (!"faceTwin".equals(currentWs));
                                Logger.d(TAG,"MSG_FACE_DETECT isDetectBigFace = " + isDetectBigFace);
                                // Detection runs on the small bitmap, which is recycled right
                                // afterwards. Node coordinates are in small-bitmap space until
                                // they are scaled below.
                                QQFaceNode nodes[] = QQFace.DetectFace(bitmap, isDetectBigFace);

                                if (bitmap != null && !bitmap.isRecycled())
                                {
                                    Logger.d(TAG, "MSG_FACE_DETECT recycle bitmap = " + bitmap);
                                    bitmap.recycle();
                                }

                                final int previewSurfaceWidth = mPreviewSurfaceView.getWidth();
                                final int previewSurfaceHeight = mPreviewSurfaceView.getHeight();
                                // Maps small-bitmap coordinates to the surface. With jpegOrient 0
                                // the axes cross (surface width over bitmap height); with rotation
                                // they match. For a 720x1280 surface, an unrotated 320x180 bitmap
                                // gives scaleW 720/180 = 4 and scaleH 1280/320 = 4. After a
                                // 90-degree rotation the bitmap is 180x320, and both are again 4.
                                final float scaleW = previewSurfaceWidth * 1.0f / (jpegOrient == 0 ? height:width);
                                final float scaleH = previewSurfaceHeight * 1.0f / (jpegOrient == 0 ? width:height);
                                Logger.d(TAG, "MSG_FACE_DETECT scaleW = " + scaleW
                                        + ", scaleH = " + scaleH
                                        + ", preview w = " + previewSurfaceWidth + ", preview h = " + previewSurfaceHeight
                                        + ", dst width = " + bitmap.getWidth() + ", dst height = " + bitmap.getHeight());

                                Logger.d(TAG, "MSG_FACE_DETECT camera preview size: ["
                                        + previewWidth + ", " + previewHeight
                                        + "], preview surface view size: ["
                                        + previewSurfaceWidth + ", " + previewHeight
                                        + "], scaleW = " + scaleW + ", scaleH = " + scaleH);
                                boolean isFrontCamera = Util.isFrontCamera(mCameraId);
                                Logger.d(TAG, "MSG_FACE_DETECT isFrontCamera = " + isFrontCamera);
                                // The face count reaches the observer before the nodes are
                                // transformed, and is 0 for both null and empty results.
                                final int faceCount = (nodes == null || nodes.length == 0) ? 0 : nodes.length;
                                WatermarkDataObserver.getInstance().onFaceDetectorUpdateInCamera(faceCount);
                                if (nodes != null)
                                {
                                    for (QQFaceNode node : nodes)
                                    {
                                        // Scales each node in place; this same array is later
                                        // passed to updateFaceDetectorView.
                                        node.scale(scaleW, scaleH);
                                        // For a compensation of 90 or 270 the rectangle is
                                        // recomputed in landscape surface coordinates; for any
                                        // other value the coordinates are left as they are.
                                        if (mOrientationCompensation == 270 || mOrientationCompensation == 90)
                                        {
                                            int[] xywh = new int[]{node.x, node.y, node.w, node.h};
                                            xywh = WatermarkXMLUtils.transformXYWHToLand(xywh, previewSurfaceWidth,
                                                    previewSurfaceHeight, mOrientationCompensation);
                                            node.x = xywh[0];
                                            node.y = xywh[1];
                                            node.w = xywh[2];
                                            node.h = xywh[3];
                                        }

                                        if (isFrontCamera)
                                        {
                                            // Mirror the face for the front camera: y at 0 degrees, x at 270 degrees.
                                            switch(jpegOrient)
                                            {
                                                case 0:
                                                    Logger.d(TAG, "MSG_FACE_DETECT old y = " + (node.y + node.h));
                                                    // Reflects about the horizontal centre, so the new y
                                                    // = H - (y + h). With H 1280, y 100 and h 200: dy =
                                                    // 640 - 300 = 340, so y becomes 980.
                                                    int dy = previewSurfaceHeight / 2 - (node.y + node.h);
                                                    node.y = previewSurfaceHeight / 2 + dy;
                                                    Logger.d(TAG, "MSG_FACE_DETECT new y = " + node.y);
                                                    break;

                                                case 270:
                                                    Logger.d(TAG, "MSG_FACE_DETECT old x = " + (node.x + node.w));
                                                    // The same reflection on x, so the new x = W - (x +
                                                    // w). With W 720, x 60 and w 180: dx = 360 - 240 =
                                                    // 120, so x becomes 480.
                                                    int dx =  previewSurfaceWidth / 2 - (node.x + node.w);
                                                    node.x = previewSurfaceWidth / 2 + dx;
                                                    Logger.d(TAG, "MSG_FACE_DETECT new x = " + node.x);
                                                    break;

                                                // At any other rotation, front-camera faces are left
                                                // unmirrored.
                                                default:
                                                    break;
                                            }
                                        }
                                    }
                                }
                                // Also called with null when nothing was detected.
                                updateFaceDetectorView(nodes);
                                lastDetectTime = System.currentTimeMillis();
                            }
                            break;

                        case 1: // face analysis on a photo
                            // Queued preview detections are removed first, so frames already
                            // waiting do not run after this photo work.
                            mFaceDetectorThread.handler.removeMessages(0);
                            Logger.d(TAG, "FaceDetectorThread -> handleMessage(), msg.what = MSG_FACE_ANALYSIS");

                            Bitmap originBitmap = (Bitmap)msg.obj;
                            Logger.d(TAG, "MSG_FACE_ANALYSIS originBitmap = " + originBitmap);
                            Bundle bundle = msg.getData();
                            if (bundle != null)
                            {
                                faceScale = bundle.getFloat("faceScale");
                            }
                            Logger.d(TAG, "MSG_FACE_ANALYSIS orient = " + jpegOrient + ", facePicScale = " + faceScale);
                            if (originBitmap == null)
                            {
                                break;
                            }
                            // Face nodes already stored for the photo are reused; FaceAttribute
                            // runs only when none exist.
                            QQFaceNode[] faceNodes = DataManager.getInstance().getPhotoFaceNodes();

                            if (faceNodes == null)
                            {
                                Logger.d(TAG, "MSG_FACE_ANALYSIS FaceAttribute originBitmap = " + originBitmap);
                                QQFaceInfo faceInfo;
                                // FaceAttribute is always given an ARGB_8888 bitmap; any other
                                // config is first copied into a mutable ARGB_8888 copy.
                                if (originBitmap.getConfig().equals(Config.ARGB_8888))
                                {
                                    faceInfo = QQFace.FaceAttribute(originBitmap);
                                }
                                else
                                {
                                    Logger.e("TencentModule", "MSG_FACE_ANALYSIS Abnormal Case:The origin bitmap is not ARGB_8888, need do copy");
                                    Bitmap argb8888Bitmap = originBitmap.copy(Config.ARGB_8888, true);
                                    faceInfo =  QQFace.FaceAttribute(argb8888Bitmap);
                                }

                                if (faceInfo != null)
                                {
                                    dm.setFaceInfo(faceInfo);

                                    // Each node goes through the QQFaceNode copy constructor
                                    // before scaling by faceScale. Only these scaled copies are
                                    // stored and preserved as photo face nodes, while faceInfo
                                    // keeps its own array.
                                    if (faceInfo.faceNodes != null)
                                    {
                                        faceNodes = new QQFaceNode[faceInfo.faceNodes.length];
                                        for (int k = 0; k < faceNodes.length; k++)
                                        {
                                            faceNodes[k] = new QQFaceNode(faceInfo.faceNodes[k]);
                                            faceNodes[k].scale((float)faceScale, (float)faceScale);
                                        }
                                        DataManager.getInstance().setPhotoFaceNodes(faceNodes);
                                        DataManager.getInstance().savePreservedPhotoFaceNodes();
                                    }
                                }

                                Logger.d(TAG, "MSG_FACE_ANALYSIS faceNodes length = " + (faceNodes == null ? "null" : faceNodes.length));
                            }

                            // The dialog is dismissed and observers are told even when analysis
                            // found nothing, in which case faceNodes is null.
                            mActivity.dismissFaceAnalysisDialog();
                            Logger.d(TAG, "MSG_FACE_ANALYSIS, onFaceUpdate before");
                            WatermarkDataObserver.getInstance().onFaceUpdate(true, faceNodes);
                            Logger.d(TAG,"MSG_FACE_ANALYSIS, onFaceUpdate after");
                            // Mark the text of the beauty watermarks for update.
                            Set<String> beauty_sids = DataManager.getInstance().getSidsByTid("beauty");
                            if (beauty_sids != null)
                            {
                                Iterator<String> iterator = beauty_sids.iterator();
                                while (iterator.hasNext())
                                {
                                    String beauty_sid = iterator.next();
                                    WatermarkDataManager.getInstance().setTextUpdateMark(beauty_sid,true);
                                }
                            }
                            break;

                        case 2: // face makeup on a photo
                            Logger.d(TAG, "FaceDetectorThread -> handleMessage(), msg.what = MSG_FACE_COSMETIC");
                            originBitmap = (Bitmap)msg.obj;
                            Logger.d(TAG, "MSG_FACE_COSMETIC originBitmap = " + originBitmap);
                            // The degree defaults to 0 when no bundle is attached and is turned
                            // into a makeup degree by faceMakeupDegreeFromInt.
                            int cosmeticDegree = 0;
                            bundle = msg.getData();
                            if (bundle != null)
                            {
                                faceScale = bundle.getFloat("faceScale");
                                cosmeticDegree = bundle.getInt("cosmeticDegree");
                                Logger.d(TAG, "MSG_FACE_COSMETIC cosmeticDegree = " + cosmeticDegree);
                            }
                            // A missing bitmap still dismisses the cosmetic dialog before leaving.
                            if (originBitmap == null)
                            {
                                mActivity.dismissCosmeticDialog();
                                break;
                            }

                            QQFaceInfo oFaceInfo = DataManager.getInstance().getFaceInfo();

                            // When analysis results already exist, makeup reuses them; otherwise
                            // attributes are worked out in the else branch first.
                            if (oFaceInfo != null && oFaceInfo.faceNodes != null)
                            {
                                // Makeup reads originBitmap and writes into a mutable ARGB_8888
                                // copy, and that copy becomes the result image.
                                Bitmap argb8888Bitmap = originBitmap.copy(Config.ARGB_8888, true);
                                QQFace.FaceMakeup(originBitmap, argb8888Bitmap, oFaceInfo,
                                        QQFace.FaceMakeupDegree.faceMakeupDegreeFromInt(cosmeticDegree));
                                // The same info object given to FaceMakeup is stored again after
                                // the call.
                                DataManager.getInstance().setFaceInfo(oFaceInfo);

                                QQFaceNode[] faceNodes1 = null;
                                if (oFaceInfo.faceNodes != null)
                                {
                                    faceNodes1 = new QQFaceNode[oFaceInfo.faceNodes.length];
                                    for (int i = 0; i < faceNodes1.length; i++)
                                    {
                                        faceNodes1[i] = new QQFaceNode(oFaceInfo.faceNodes[i]);
                                        faceNodes1[i].scale((float)faceScale, (float)faceScale);

                                    }
                                    WatermarkDataObserver.getInstance().onFaceUpdate(true, faceNodes1);
                                    DataManager.getInstance().setPhotoFaceNodes(faceNodes1);
                                    DataManager.getInstance().savePreservedPhotoFaceNodes();
                                }
                                mActivity.dismissCosmeticDialog();
                                originBitmap = argb8888Bitmap;
                            }
                            else
                            {
                                // With no stored info, the photo is analysed here. When its config
                                // differs, originBitmap is switched to the ARGB_8888 copy, so
                                // makeup below reads the same pixels that were analysed.
                                if (originBitmap.getConfig().equals(Config.ARGB_8888))
                                {
                                    oFaceInfo = QQFace.FaceAttribute(originBitmap);
                                }
                                else
                                {
                                    Logger.e("TencentModule", "MSG_FACE_COSMETIC Abnormal Case:The origin bitmap is not ARGB_8888, need do copy");
                                    Bitmap srcBitmap = originBitmap.copy(Config.ARGB_8888, true);
                                    oFaceInfo = QQFace.FaceAttribute(srcBitmap);
                                    originBitmap = srcBitmap;
                                }
                                QQFaceNode[] faceNodes1 = null;
                                if (oFaceInfo != null && oFaceInfo.faceNodes != null)
                                {
                                    faceNodes1 = new QQFaceNode[oFaceInfo.faceNodes.length];
                                    for (int i = 0; i < faceNodes1.length; i++)
                                    {
                                        faceNodes1[i] = new QQFaceNode(oFaceInfo.faceNodes[i]);
                                        faceNodes1[i].scale((float)faceScale, (float)faceScale);
                                    }
                                }

                                Logger.d(TAG, "MSG_FACE_COSMETIC faceNodes length = " + (faceNodes1 == null ? "null" : faceNodes1.length));
                                // Stored even when null, which replaces any earlier face info.
                                DataManager.getInstance().setFaceInfo(oFaceInfo);

                                // The makeup target is a further ARGB_8888 copy, and it replaces
                                // originBitmap as the result.
                                Bitmap bitmap = originBitmap.copy(Config.ARGB_8888, true);
                                QQFace.FaceMakeup(originBitmap, bitmap, oFaceInfo, QQFace.FaceMakeupDegree.faceMakeupDegreeFromInt(cosmeticDegree));
                                originBitmap = bitmap;
                                WatermarkDataObserver.getInstance().onFaceUpdate(true, faceNodes1);
                                DataManager.getInstance().setPhotoFaceNodes(faceNodes1);
                                DataManager.getInstance().savePreservedPhotoFaceNodes();
                                mActivity.dismissCosmeticDialog();
                            }
                            Logger.d(TAG, "MSG_FACE_COSMETIC, onPreviewImageUpdate before");
                            // The made-up image is published from this thread, after the dialog
                            // has been dismissed in either branch.
                            WatermarkDataObserver.getInstance().onPreviewImageUpdate(originBitmap);
                            Logger.d(TAG,"MSG_FACE_COSMETIC, onPreviewImageUpdate after");
                            // As after analysis, every beauty watermark id has its text marked for
                            // update, so these watermarks are redrawn with the new face data.
                            Set<String> beauty_sids1 = DataManager.getInstance().getSidsByTid("beauty");
                            if (beauty_sids1 != null)
                            {
                                Iterator<String> iterator = beauty_sids1.iterator();
                                while (iterator.hasNext())
                                {
                                    String beauty_sid = iterator.next();
                                    WatermarkDataManager.getInstance().setTextUpdateMark(beauty_sid,true);
                                }
                            }
                            break;

                    }
                }
            };
        }

    }
}
