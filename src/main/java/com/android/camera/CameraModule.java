/*
 * Interface the camera activity drives: init binds a module to the activity and its frame, and the
 * lifecycle, input and camera calls are then forwarded to it. The Before/After pairs let a module
 * act on both sides of the activity's own super call, so where they are called around super
 * matters. The boolean key, touch and back handlers report whether the module consumed the event.
 */
package com.android.camera;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * What the camera screen asks of the module that runs the camera.
 */
public interface CameraModule {

    /**
     * reuseScreenNail tells the module whether to keep the screen nail already held by the
     * activity instead of creating a new one.
     */
    public void init(CameraActivity activity, View frame, boolean reuseScreenNail);

    public void onFullScreenChanged(boolean full);

    public void onPauseBeforeSuper();

    public void onPauseAfterSuper();

    public void onResumeBeforeSuper();

    public void onResumeAfterSuper();

    public void onConfigurationChanged(Configuration config);

    public void onStop();

    public void onDestroy();

    public void installIntentFilter();

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public boolean onBackPressed();

    public boolean onKeyDown(int keyCode, KeyEvent event);

    public boolean onKeyUp(int keyCode, KeyEvent event);

    public void onSingleTapUp(View view, int x, int y);

    public boolean dispatchTouchEvent(MotionEvent m);

    public void onPreviewTextureCopied();

    public void onCaptureTextureCopied();

    public void onUserInteraction();

    /**
     * Same contract as ActivityBase.updateStorageHintOnResume, where true makes onResume re-read
     * the free space.
     */
    public boolean updateStorageHintOnResume();

    public void updateCameraAppView();

    /**
     * A module that returns false has no use for the camera switch button.
     */
    public boolean needsSwitcher();

    public void onOrientationChanged(int orientation);

    public void onShowSwitcherPopup();

    public void onSwitchCamera();

    public void onPictureCentered();

    public void onCameraCentered();

    public void rotateCamera(int degree);

    public void toggleFaceDetector(boolean enabled);

    public void faceAnalysis(Bitmap bitmap, float faceScale);

    public void faceCosmetic(Bitmap bitmap, float faceScale, int value);

    public boolean isFrontCamera();
}
