/*
 * Opens cameras through android.hardware.Camera and wraps each one in a CameraProxy. The proxy's
 * methods pass straight to the camera on the calling thread, except startPreviewAsync, which posts
 * the start to a dedicated handler thread. The manager is a single instance created with the
 * class, and its thread is started once in the constructor. CameraHolder calls cameraOpen and
 * turns its RuntimeException into CameraHardwareException.
 */
package com.android.camera_sdk;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.AutoFocusMoveCallback;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.FaceDetectionListener;
import android.hardware.Camera.OnZoomChangeListener;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens android.hardware.Camera and hands it out wrapped in a CameraProxy. Slow calls that the
 * module wants off the UI thread (starting the preview asynchronously) run on the camera thread.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";

    private static CameraManager sCameraManager = new CameraManager();

    /**
     * Handler on the thread started in the constructor; startPreviewAsync posts its work here.
     */
    private final Handler mCameraHandler;

    public static CameraManager instance() {
        return sCameraManager;
    }

    private CameraManager() {
        HandlerThread ht = new HandlerThread("Camera Handler Thread");
        ht.start();
        mCameraHandler = new Handler(ht.getLooper());
    }

    CameraProxy cameraOpen(int cameraId) {
        Camera camera = Camera.open(cameraId);
        // A null camera is turned into an exception, so callers see one failure path for both
        // cases.
        if (camera == null) {
            throw new RuntimeException("Camera.open returned null for camera " + cameraId);
        }
        return new CameraProxy(camera);
    }

    /**
     * Told when the preview has been started.
     */
    public interface StartPreviewCallback {
        public void startPreviewEnd();
    }

    public class CameraProxy {
        /**
         * The wrapped camera; every proxy method forwards to it.
         */
        private final Camera mCamera;

        private CameraProxy(Camera camera) {
            mCamera = camera;
        }

        public Camera getCamera() {
            return mCamera;
        }

        public void release() {
            mCamera.release();
        }

        public void reconnect() throws IOException {
            mCamera.reconnect();
        }

        public void setPreviewDisplayAsync(final SurfaceHolder surfaceHolder) {
            // Runs on the calling thread; an IOException from setPreviewDisplay is rethrown as a
            // RuntimeException.
            try {
                mCamera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public void startPreviewSync(StartPreviewCallback callback) {
            mCamera.startPreview();
            // The callback runs on the thread that started the preview, which is the camera thread
            // when reached through startPreviewAsync.
            if (callback != null) {
                callback.startPreviewEnd();
            }
        }

        public void startPreviewAsync(final StartPreviewCallback callback) {
            mCameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A failing startPreview is logged and swallowed here, so the callback is not
                    // called and the caller gets no error.
                    try {
                        startPreviewSync(callback);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "startPreview failed", e);
                    }
                }
            });
        }

        public void stopPreview() {
            mCamera.stopPreview();
        }

        public void setPreviewCallback(PreviewCallback cb) {
            mCamera.setPreviewCallback(cb);
        }

        public void setPreviewCallbackWithBuffer(PreviewCallback cb) {
            mCamera.setPreviewCallbackWithBuffer(cb);
        }

        /**
         * Buffers queued here are filled only when a callback was set with
         * setPreviewCallbackWithBuffer.
         */
        public void addCallbackBuffer(byte[] callbackBuffer) {
            mCamera.addCallbackBuffer(callbackBuffer);
        }

        public void autoFocus(AutoFocusCallback cb) {
            mCamera.autoFocus(cb);
        }

        public void cancelAutoFocus() {
            mCamera.cancelAutoFocus();
        }

        /**
         * setAutoFocusMoveCallback exists from API 16. The annotation only quiets the lint check,
         * so callers must check the API level.
         */
        @TargetApi(16)
        public void setAutoFocusMoveCallback(AutoFocusMoveCallback cb) {
            mCamera.setAutoFocusMoveCallback(cb);
        }

        /**
         * Takes the picture. The camera state and focus state of the module are only logged;
         * the post-view callback is not handed to the camera, whose three-argument form delivers
         * shutter, raw and JPEG on every host.
         */
        public void takePicture2(ShutterCallback shutter, PictureCallback raw, PictureCallback postview,
                PictureCallback jpeg, int cameraState, int focusState) {
            Log.v(TAG, "takePicture cameraState=" + cameraState + " focusState=" + focusState);
            mCamera.takePicture(shutter, raw, jpeg);
        }

        public void setZoomChangeListener(OnZoomChangeListener listener) {
            mCamera.setZoomChangeListener(listener);
        }

        public void setFaceDetectionListener(FaceDetectionListener listener) {
            mCamera.setFaceDetectionListener(listener);
        }

        public void setErrorCallback(ErrorCallback cb) {
            mCamera.setErrorCallback(cb);
        }

        public void setParameters(Parameters params) {
            mCamera.setParameters(params);
        }

        public Parameters getParameters() {
            return mCamera.getParameters();
        }
    }
}
