package com.android.camera;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera.Area;
import android.hardware.Camera.Parameters;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.android.camera.ui.FocusIndicator;
import com.android.camera.ui.FocusRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Focus and metering for still pictures: automatic focus, tap to focus, and focus before the
 * shot.
 */
@TargetApi(14)
public class FocusOverlayManager {
    private static final String TAG = "CAM_FocusManager";

    private static final int RESET_TOUCH_FOCUS = 0;
    private static final int AUTO_FOCUS = 1;
    private static final int RESET_TOUCH_FOCUS_DELAY = 3000;

    public static final int STATE_IDLE = 0; // Focus is not active.
    public static final int STATE_FOCUSING = 1; // Focus is in progress.
    // Focus is in progress and the camera should take a picture after focus finishes.
    public static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    public static final int STATE_SUCCESS = 3; // Focus finishes and succeeds.
    public static final int STATE_FAIL = 4; // Focus finishes and fails.

    private int mState = STATE_IDLE;
    private boolean mInitialized;
    private boolean mFocusAreaSupported;
    private boolean mMeteringAreaSupported;
    private boolean mLockAeAwbNeeded;
    private boolean mAeAwbLock;
    private boolean mTouchFocusActive;
    private boolean mCameraCentered = true;
    private boolean mFocusIndicatorVisible = true;
    private Matrix mMatrix;

    private int mPreviewWidth; // The width of the preview frame layout.
    private int mPreviewHeight; // The height of the preview frame layout.
    private boolean mMirror; // true if the camera is front-facing.
    private int mDisplayOrientation;
    private List<Area> mFocusArea; // focus area in driver format
    private List<Area> mMeteringArea; // metering area in driver format
    private String mFocusMode;
    private String[] mDefaultFocusModes;
    private String mOverrideFocusMode;
    private Parameters mParameters;
    private Handler mHandler;
    private Listener mListener;
    private FocusIndicator mFocusUi;
    private FocusRenderer mFocusRenderer;

    public interface Listener {
        public void autoFocus();

        public void cancelAutoFocus();

        public boolean isSnapshot();

        public void resumeFocus();

        public void onReset();

        public void cancelFocusState();

        public void scheduleDelayedFocus(int delay);

        public boolean isContinuousFocusSupported();
    }

    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESET_TOUCH_FOCUS: {
                    cancelAutoFocus();
                    // Back to the centre: the module focuses there again after the delay.
                    mListener.scheduleDelayedFocus(RESET_TOUCH_FOCUS_DELAY);
                    break;
                }
                case AUTO_FOCUS: {
                    if (mState == STATE_IDLE && !mTouchFocusActive && mCameraCentered) {
                        autoFocus();
                    }
                    break;
                }
            }
        }
    }

    public FocusOverlayManager(ComboPreferences preferences, String[] defaultFocusModes,
            Parameters parameters, Listener listener, boolean mirror, Looper looper, View focusUi) {
        mHandler = new MainHandler(looper);
        mMatrix = new Matrix();
        mDefaultFocusModes = defaultFocusModes;
        setParameters(parameters);
        mListener = listener;
        setMirror(mirror);
        // The camera screen's focus view draws the focus state when it is a focus indicator.
        if (focusUi instanceof FocusIndicator) {
            mFocusUi = (FocusIndicator) focusUi;
        }
    }

    public void setFocusRenderer(FocusRenderer renderer) {
        mFocusRenderer = renderer;
        mFocusUi = renderer;
        mInitialized = (mMatrix != null);
    }

    public void setParameters(Parameters parameters) {
        // parameters can only be null when onConfigurationChanged is called
        // before camera is open. We will just return in this case, because
        // parameters will be set again later with the right parameters after
        // camera is open.
        if (parameters == null) return;
        mParameters = parameters;
        mFocusAreaSupported = Util.isFocusAreaSupported(parameters);
        mMeteringAreaSupported = Util.isMeteringAreaSupported(parameters);
        mLockAeAwbNeeded = (Util.isAutoExposureLockSupported(mParameters)
                || Util.isAutoWhiteBalanceLockSupported(mParameters));
    }

    /**
     * The size of the preview on screen and of the camera's preview frames.
     */
    public void setPreviewSize(int previewWidth, int previewHeight, int cameraPreviewWidth, int cameraPreviewHeight) {
        if (mPreviewWidth != previewWidth || mPreviewHeight != previewHeight) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            setMatrix();
        }
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
        setMatrix();
    }

    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
        setMatrix();
    }

    private void setMatrix() {
        if (mPreviewWidth != 0 && mPreviewHeight != 0) {
            Matrix matrix = new Matrix();
            // Need mirror for front camera.
            matrix.setScale(mMirror ? -1 : 1, 1);
            // This is the value for android.hardware.Camera.setDisplayOrientation.
            matrix.postRotate(mDisplayOrientation);
            // Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
            // UI coordinates range from (0, 0) to (width, height).
            matrix.postScale(mPreviewWidth / 2000f, mPreviewHeight / 2000f);
            matrix.postTranslate(mPreviewWidth / 2f, mPreviewHeight / 2f);
            // In order to match the driver's coordinates, we need the inverse matrix.
            matrix.invert(mMatrix);
            mInitialized = true;
        }
    }

    private void lockAeAwbIfNeeded() {
        if (mLockAeAwbNeeded && !mAeAwbLock) {
            mAeAwbLock = true;
            mListener.resumeFocus();
        }
    }

    /**
     * Takes the picture: at once when focus is done or not needed, else as soon as focus ends.
     */
    public void doSnap(boolean homeClick) {
        if (!mInitialized) return;

        // If the user has half-pressed the shutter and focus is completed, we
        // can take the photo right away. If the focus mode is infinity, we can
        // also take the photo.
        if (!needAutoFocusCall() || (mState == STATE_SUCCESS || mState == STATE_FAIL)) {
            capture();
        } else if (mState == STATE_FOCUSING) {
            // Half pressing the shutter (i.e. the focus button event) will
            // already have requested AF for us, so just request capture on
            // focus here.
            mState = STATE_FOCUSING_SNAP_ON_FINISH;
        } else if (mState == STATE_IDLE) {
            // We didn't do focus. This can happen if the user press focus key
            // while the snapshot is still in progress. The user probably wants
            // the next snapshot as soon as possible, so we just do a snapshot
            // without focusing again.
            capture();
        }
    }

    public void onAutoFocus(boolean focused, boolean shutterButtonPressed) {
        if (mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            // Take the picture no matter focus succeeds or fails. No need
            // to play the AF sound if we're about to play the shutter
            // sound.
            mState = focused ? STATE_SUCCESS : STATE_FAIL;
            updateFocusUI();
            capture();
        } else if (mState == STATE_FOCUSING) {
            // This happens when (1) user is half-pressing the focus key or
            // (2) touch focus is triggered. Play the focus tone. Do not
            // take the picture now.
            mState = focused ? STATE_SUCCESS : STATE_FAIL;
            updateFocusUI();
            // If this is triggered by touch focus, cancel focus after a
            // while.
            if (mTouchFocusActive) {
                mHandler.removeMessages(RESET_TOUCH_FOCUS);
                mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
            }
            if (shutterButtonPressed) {
                // Lock AE & AWB so users can half-press shutter and recompose.
                lockAeAwbIfNeeded();
            }
        } else if (mState == STATE_IDLE) {
            // User has released the focus key before focus completes.
            // Do nothing.
        }
    }

    public void onAutoFocusMoving(boolean moving) {
        if (!mInitialized || mFocusUi == null || !mFocusIndicatorVisible) return;

        // Ignore if the camera has detected some faces, or is focusing on its own request.
        if (mState != STATE_IDLE) return;

        if (moving) {
            mFocusUi.showStart();
        } else {
            mFocusUi.showSuccess(true);
        }
    }

    private void initializeFocusAreas(int focusWidth, int focusHeight, int x, int y,
            int previewWidth, int previewHeight) {
        if (mFocusArea == null) {
            mFocusArea = new ArrayList<Area>();
            mFocusArea.add(new Area(new Rect(), 1));
        }

        // Convert the coordinates to driver format.
        calculateTapArea(focusWidth, focusHeight, 1f, x, y, previewWidth, previewHeight,
                mFocusArea.get(0).rect);
    }

    private void initializeMeteringAreas(int focusWidth, int focusHeight, int x, int y,
            int previewWidth, int previewHeight) {
        if (mMeteringArea == null) {
            mMeteringArea = new ArrayList<Area>();
            mMeteringArea.add(new Area(new Rect(), 1));
        }

        // Convert the coordinates to driver format.
        // AE area is bigger because exposure is sensitive and
        // easy to over- or underexposure if area is too small.
        calculateTapArea(focusWidth, focusHeight, 1.5f, x, y, previewWidth, previewHeight,
                mMeteringArea.get(0).rect);
    }

    /**
     * A tap on the preview: focus and meter there. The crop height and the focus area height let
     * the module ask for a taller area than the frame; without them a square of a third of the
     * preview's width is used.
     */
    public void onSingleTapUp(int x, int y, int cropHeight, int focusAreaHeight) {
        if (!mInitialized || mState == STATE_FOCUSING_SNAP_ON_FINISH) return;

        // Let users be able to cancel previous touch focus.
        if ((mFocusArea != null) && (mState == STATE_FOCUSING
                || mState == STATE_SUCCESS || mState == STATE_FAIL)) {
            cancelAutoFocus();
        }
        int side = Math.max(1, Math.min(mPreviewWidth, mPreviewHeight) / 3);
        int focusHeight = focusAreaHeight > 0 ? focusAreaHeight : side;
        focusAt(x, y, side, focusHeight);
    }

    /**
     * Focuses and meters on the area of the given size centred at (x, y), in preview pixels.
     */
    public void focusAt(int x, int y, int focusWidth, int focusHeight) {
        if (!mInitialized) return;
        if (focusWidth <= 0 || focusHeight <= 0) {
            focusWidth = focusHeight = Math.max(1, Math.min(mPreviewWidth, mPreviewHeight) / 3);
        }
        int previewWidth = mPreviewWidth;
        int previewHeight = mPreviewHeight;
        // Initialize variables.
        if (mFocusAreaSupported) {
            initializeFocusAreas(focusWidth, focusHeight, x, y, previewWidth, previewHeight);
        }
        // Initialize mMeteringArea.
        if (mMeteringAreaSupported) {
            initializeMeteringAreas(focusWidth, focusHeight, x, y, previewWidth, previewHeight);
        }

        // Use margin to set the focus indicator to the touched area.
        if (mFocusRenderer != null) {
            mFocusRenderer.setFocus(x, y);
        }

        // Set the focus area and metering area.
        mListener.resumeFocus();
        if (mFocusAreaSupported) {
            autoFocus();
        } else { // Just show the indicator in all other cases.
            updateFocusUI();
            // Reset the metering area in 3 seconds.
            mHandler.removeMessages(RESET_TOUCH_FOCUS);
            mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
        }
    }

    public void onPreviewStarted() {
        mState = STATE_IDLE;
    }

    public void onPreviewStopped() {
        // If auto focus was in progress, it would have been stopped.
        mState = STATE_IDLE;
        resetTouchFocus();
        updateFocusUI();
    }

    public void onCameraReleased() {
        onPreviewStopped();
    }

    /**
     * The picture has been taken: the touch focus ends and the next one starts afresh.
     */
    public void onCaptureCompleted(boolean success) {
        mState = STATE_IDLE;
        resetTouchFocus();
        updateFocusUI();
    }

    /**
     * Focuses after the given delay, unless a focus is already running or a tap owns the focus.
     */
    public void autoFocusDelayed(int delay) {
        mHandler.removeMessages(AUTO_FOCUS);
        mHandler.sendEmptyMessageDelayed(AUTO_FOCUS, delay);
    }

    private void autoFocus() {
        Log.v(TAG, "Start autofocus.");
        mListener.autoFocus();
        mState = STATE_FOCUSING;
        updateFocusUI();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    private void cancelAutoFocus() {
        Log.v(TAG, "Cancel autofocus.");

        // Reset the tap area before calling mListener.cancelAutofocus.
        // Otherwise, focus mode stays at auto and the tap area passed to the
        // driver is not reset.
        resetTouchFocus();
        mListener.cancelAutoFocus();
        mState = STATE_IDLE;
        updateFocusUI();
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
    }

    private void capture() {
        if (mListener.isSnapshot()) {
            mState = STATE_IDLE;
            mHandler.removeMessages(RESET_TOUCH_FOCUS);
        }
    }

    public String getFocusMode() {
        if (mOverrideFocusMode != null) return mOverrideFocusMode;
        if (mParameters == null) return Parameters.FOCUS_MODE_AUTO;
        List<String> supportedFocusModes = mParameters.getSupportedFocusModes();

        if (mFocusAreaSupported && mFocusArea != null) {
            // Always use autofocus in tap-to-focus.
            mFocusMode = Parameters.FOCUS_MODE_AUTO;
        } else {
            // The default is continuous autofocus.
            mFocusMode = null;
            // Try to find a supported focus mode from the default list.
            if (mDefaultFocusModes != null) {
                for (int i = 0; i < mDefaultFocusModes.length; i++) {
                    String mode = mDefaultFocusModes[i];
                    if (Util.isSupported(mode, supportedFocusModes)) {
                        mFocusMode = mode;
                        break;
                    }
                }
            }
        }
        if (!Util.isSupported(mFocusMode, supportedFocusModes)) {
            // For some reasons, the driver does not support the current
            // focus mode. Fall back to auto.
            if (Util.isSupported(Parameters.FOCUS_MODE_AUTO, mParameters.getSupportedFocusModes())) {
                mFocusMode = Parameters.FOCUS_MODE_AUTO;
            } else {
                mFocusMode = mParameters.getFocusMode();
            }
        }
        return mFocusMode;
    }

    public List<Area> getFocusAreas() {
        return mFocusArea;
    }

    public List<Area> getMeteringAreas() {
        return mMeteringArea;
    }

    public void updateFocusUI() {
        if (!mInitialized || mFocusUi == null) return;
        if (!mFocusIndicatorVisible) {
            mFocusUi.clear();
            return;
        }
        if (mState == STATE_IDLE) {
            if (mFocusArea == null) {
                mFocusUi.clear();
            } else {
                // Users touch on the preview and the indicator represents the
                // metering area. Either focus area is not supported or
                // autoFocus call is not required.
                mFocusUi.showStart();
            }
        } else if (mState == STATE_FOCUSING || mState == STATE_FOCUSING_SNAP_ON_FINISH) {
            mFocusUi.showStart();
        } else {
            if (Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mFocusMode)) {
                mFocusUi.showSuccess(false);
            } else if (mState == STATE_SUCCESS) {
                mFocusUi.showSuccess(false);
            } else if (mState == STATE_FAIL) {
                mFocusUi.showFail(false);
            }
        }
    }

    public void resetTouchFocus() {
        if (!mInitialized) return;

        // Put focus indicator to the center. clear reset position
        if (mFocusUi != null) {
            mFocusUi.clear();
        }

        mFocusArea = null;
        mMeteringArea = null;
        mTouchFocusActive = false;
    }

    /**
     * Forgets any focus in progress, as when the camera is switched.
     */
    public void resetFocus() {
        mHandler.removeMessages(AUTO_FOCUS);
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
        mState = STATE_IDLE;
        resetTouchFocus();
        mListener.onReset();
    }

    private void calculateTapArea(int focusWidth, int focusHeight, float areaMultiple,
            int x, int y, int previewWidth, int previewHeight, Rect rect) {
        int areaWidth = (int) (focusWidth * areaMultiple);
        int areaHeight = (int) (focusHeight * areaMultiple);
        int left = clamp(x - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = clamp(y - areaHeight / 2, 0, previewHeight - areaHeight);

        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        mMatrix.mapRect(rectF);
        rect.set(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right),
                Math.round(rectF.bottom));
        rect.intersect(-1000, -1000, 1000, 1000);
    }

    private static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    public int getFocusState() {
        return mState;
    }

    public boolean isFocusDone() {
        return mState == STATE_SUCCESS || mState == STATE_FAIL;
    }

    public boolean isFocusingSnapOnFinish() {
        return mState == STATE_FOCUSING_SNAP_ON_FINISH;
    }

    /**
     * Whether a tap owns the focus, so that the automatic focus holds back.
     */
    public boolean isFocusBlocked() {
        return mTouchFocusActive;
    }

    public void setTouchFocusActive(boolean active) {
        mTouchFocusActive = active;
    }

    public void removeMessages() {
        mHandler.removeMessages(RESET_TOUCH_FOCUS);
        mHandler.removeMessages(AUTO_FOCUS);
    }

    public void overrideFocusMode(String focusMode) {
        mOverrideFocusMode = focusMode;
    }

    public void setAeAwbLock(boolean lock) {
        mAeAwbLock = lock;
    }

    public boolean getAeAwbLock() {
        return mAeAwbLock;
    }

    /**
     * The camera preview is the picture in the middle of the screen (true) or has been moved
     * aside (false); focus runs only while it is centred.
     */
    public void setCameraCentered(boolean centered) {
        mCameraCentered = centered;
        if (!centered) {
            mHandler.removeMessages(AUTO_FOCUS);
        }
    }

    public void setFocusIndicatorVisible(boolean visible) {
        mFocusIndicatorVisible = visible;
        updateFocusUI();
    }

    private boolean needAutoFocusCall() {
        String focusMode = getFocusMode();
        return !(focusMode.equals(Parameters.FOCUS_MODE_INFINITY)
                || focusMode.equals(Parameters.FOCUS_MODE_FIXED)
                || focusMode.equals(Parameters.FOCUS_MODE_EDOF));
    }
}
