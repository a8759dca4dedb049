/*
 * Keeps a single process-wide camera open and lets a release be delayed by a keep window. open
 * reuses the held camera by reconnecting when the id matches, and replaces it otherwise. release
 * either closes the camera or, inside the window set by keep, only stops the preview and schedules
 * a RELEASE_CAMERA message. That message is handled on a private thread under the same lock as
 * open and release, so a camera reopened before it fires is not closed.
 */
package com.android.camera_sdk;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

/**
 * Holds the one opened camera of the process. A camera that is released while "kept" stays open
 * until the keep time is over, so that reopening the same camera right away is cheap.
 */
public class CameraHolder {
    private static final String TAG = "CameraHolder";

    private static final int RELEASE_CAMERA = 1;

    private static CameraHolder sHolder;

    private CameraManager.CameraProxy mCameraDevice;
    private long mKeepBeforeTime;
    private final Handler mHandler;
    private boolean mCameraOpened;
    private final int mNumberOfCameras;
    private int mCameraId = -1;
    private int mBackCameraId = -1;
    private int mFrontCameraId = -1;
    /**
     * Camera info for every id, read once in the constructor; getCameraInfo returns this same
     * array.
     */
    private final CameraInfo[] mInfo;

    public static synchronized CameraHolder instance() {
        if (sHolder == null) {
            sHolder = new CameraHolder();
        }
        return sHolder;
    }

    private CameraHolder() {
        HandlerThread ht = new HandlerThread("CameraHolder");
        ht.start();
        mHandler = new Handler(ht.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RELEASE_CAMERA:
                        synchronized (CameraHolder.this) {
                            // The camera may have been opened again in the meantime.
                            if (!mCameraOpened) {
                                release();
                            }
                        }
                        break;
                }
            }
        };
        mNumberOfCameras = Camera.getNumberOfCameras();
        mInfo = new CameraInfo[mNumberOfCameras];
        for (int i = 0; i < mNumberOfCameras; i++) {
            mInfo[i] = new CameraInfo();
            Camera.getCameraInfo(i, mInfo[i]);
            // Records the first back-facing id and the first front-facing id; either stays -1 when
            // the device has none.
            if (mBackCameraId == -1 && mInfo[i].facing == CameraInfo.CAMERA_FACING_BACK) {
                mBackCameraId = i;
            } else if (mFrontCameraId == -1 && mInfo[i].facing == CameraInfo.CAMERA_FACING_FRONT) {
                mFrontCameraId = i;
            }
        }
    }

    public int getNumberOfCameras() {
        return mNumberOfCameras;
    }

    public CameraInfo[] getCameraInfo() {
        return mInfo;
    }

    public synchronized CameraManager.CameraProxy open(int cameraId) throws CameraHardwareException {
        // A camera with a different id is closed first, since only one camera is held at a time.
        if (mCameraDevice != null && mCameraId != cameraId) {
            mCameraDevice.release();
            mCameraDevice = null;
            mCameraId = -1;
        }
        if (mCameraDevice == null) {
            try {
                Log.v(TAG, "open camera " + cameraId);
                mCameraDevice = CameraManager.instance().cameraOpen(cameraId);
                mCameraId = cameraId;
            } catch (RuntimeException e) {
                Log.e(TAG, "fail to connect Camera", e);
                throw new CameraHardwareException(e);
            }
        } else {
            // The same id is reused by reconnecting to the held camera instead of opening it
            // again.
            try {
                mCameraDevice.reconnect();
            } catch (java.io.IOException e) {
                Log.e(TAG, "reconnect failed.");
                throw new CameraHardwareException(e);
            }
        }
        mCameraOpened = true;
        // Opening cancels any pending delayed release and clears the keep window, so a keep
        // applies to a single release.
        mHandler.removeMessages(RELEASE_CAMERA);
        mKeepBeforeTime = 0;
        return mCameraDevice;
    }

    public synchronized void release() {
        if (mCameraDevice == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Example: keep(3000) followed by release one second later stops the preview and schedules
        // RELEASE_CAMERA in 2000 ms. The handler then calls release again, now past the window,
        // and the camera is closed.
        if (now < mKeepBeforeTime) {
            // stopPreview runs only on the first release inside the window; later calls just
            // schedule another message.
            if (mCameraOpened) {
                mCameraOpened = false;
                mCameraDevice.stopPreview();
            }
            mHandler.sendEmptyMessageDelayed(RELEASE_CAMERA, mKeepBeforeTime - now);
            return;
        }
        mCameraOpened = false;
        mCameraDevice.release();
        mCameraDevice = null;
        mCameraId = -1;
    }

    public void keep(int time) {
        // Keep the camera open for the given milliseconds after the next release.
        mKeepBeforeTime = System.currentTimeMillis() + time;
    }

    public int getBackCameraId() {
        return mBackCameraId;
    }

    public int getFrontCameraId() {
        return mFrontCameraId;
    }

    public static boolean isFrontCamera(int cameraId) {
        // Ids outside the info array give false. Calling this creates the holder if it does not
        // exist yet.
        CameraInfo[] info = instance().mInfo;
        return cameraId >= 0 && cameraId < info.length
                && info[cameraId].facing == CameraInfo.CAMERA_FACING_FRONT;
    }
}
