/*
 * Holds preview display state as flags that the module sets and the camera screen reads. Every
 * method is synchronized on the instance, so a write made on one thread is seen by a read on
 * another. refresh resets the frame and copy flags together.
 */
package com.android.camera;

/**
 * The preview drawn from a SurfaceTexture, as the SurfaceTexture path of the camera screen uses it.
 * It keeps the state the module sets; the camera screen draws it.
 */
public class CameraScreenNail {
    /**
     * Defaults to full screen until the module says otherwise.
     */
    private boolean mFullScreen = true;
    private boolean mSnapshotMode;
    private int mTopOffset;
    /**
     * Starts at -1 until animateCapture stores a display rotation here.
     */
    private int mAnimCaptureRotation = -1;
    private boolean mTextureCopyRequested;
    private boolean mFrameAvailable;

    public synchronized void setFullScreen(boolean full) {
        mFullScreen = full;
    }

    public synchronized boolean isFullScreen() {
        return mFullScreen;
    }

    public synchronized void setSnapshotMode(boolean enabled) {
        mSnapshotMode = enabled;
    }

    public synchronized void setTopOffset(int offset) {
        mTopOffset = offset;
    }

    /**
     * Starts the capture animation for a picture taken at the given display rotation.
     */
    public synchronized void animateCapture(int displayRotation) {
        mAnimCaptureRotation = displayRotation;
    }

    /**
     * Asks for a copy of the next preview frame, used for the camera switch animation.
     */
    public synchronized void copyTexture() {
        mTextureCopyRequested = true;
    }

    /**
     * Drops the current frame: the next one from the camera is shown.
     */
    public synchronized void refresh() {
        // Clears both the frame and any pending copy request, so a copyTexture call made before
        // refresh is dropped.
        mFrameAvailable = false;
        mTextureCopyRequested = false;
    }
}
