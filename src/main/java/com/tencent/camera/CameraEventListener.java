/*
 * Turns a touch sequence into either a focus tap or a swipe. ACTION_DOWN starts a gesture, and
 * ACTION_UP compares the travel with the system touch slop before calling back.
 */
package com.tencent.camera;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Takes the touches on the camera's bottom area while the camera is busy: a tap asks for focus at
 * that point, a swipe hides the controls.
 */
public class CameraEventListener {

    public interface CameraEventCallback {
        public View getPreviewRootView();

        public void getShutterButton();

        public void hideControls();

        public void onTouchFocus(int x, int y);
    }

    private final CameraEventCallback mCallback;
    private final int mTouchSlop;
    private boolean mActive;
    private float mDownX;
    private float mDownY;

    public CameraEventListener(Context context, CameraEventCallback callback) {
        mCallback = callback;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Whether a gesture is in progress.
     */
    public boolean isActive() {
        return mActive;
    }

    public boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActive = true;
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                return mActive;
            case MotionEvent.ACTION_UP:
                if (!mActive) {
                    return false;
                }
                mActive = false;
                // Both axes must move less than the slop for a tap. With a slop of 16, moving 10
                // px across and 3 px down focuses at the up point, cut to int. Moving 20 px across
                // hides the controls.
                if (Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
                    mCallback.onTouchFocus((int) ev.getX(), (int) ev.getY());
                } else {
                    mCallback.hideControls();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the gesture without any callback.
                mActive = false;
                return true;
            default:
                // Other actions, such as extra pointers, are not consumed.
                return false;
        }
    }
}
