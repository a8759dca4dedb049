/*
 * Abstract FragmentActivity base for the camera screen. onCreate decides from the launch action
 * whether this is a secure camera start. onResume registers a storage receiver, refreshes the free
 * space and then the camera app view, and onPause unregisters the receiver, so the receiver is
 * live only between resume and pause. Most hooks are empty for subclasses to override; the view
 * helpers look controls up by id and put up with their absence. The screen nail is made lazily and
 * reused.
 */
package com.android.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.tencent.ibg.camera.R;

/**
 * Base of the camera screen: the pause state, the screen nail, the storage space and the hooks
 * that the camera module and the subclass fill in.
 */
public abstract class ActivityBase extends FragmentActivity
        implements DialogInterface.OnCancelListener, PreviewFrameLayout.OnLayoutChangeListener {

    private static final String TAG = "ActivityBase";

    /** The secure camera starts once per screen-on; a later start is not the first one. */
    private static boolean firstStartAfterScreenOn = true;

    protected boolean paused;
    /**
     * True by default; onFullScreenChanged copies the full-screen flag here and isFullScreen reads
     * it back, so the two always agree.
     */
    public boolean showCameraAppView = true;
    /** Only the SurfaceTexture path creates it; it is a CameraScreenNail. */
    public Object screenNail;
    protected CameraAppView cameraAppView;
    protected PreviewController previewController;
    protected PreviewFrameLayout previewFrame;
    /**
     * Set once in onCreate from the launch action; nothing else in this class changes it.
     */
    private boolean secureCamera;
    /**
     * Cached free space from Storage.getAvailableSpace, refreshed on resume, on storage broadcasts
     * and by every getStorageSpace call.
     */
    private long storageSpace;

    /** The view that holds the camera controls and lays out its content pane again. */
    public interface CameraAppView {
        void requestLayoutContentPane();
    }

    /** The GL preview of a module, reset on a new intent and released on stop. */
    public interface PreviewController {
        void reset();

        void release();
    }

    /**
     * Any matching storage broadcast just re-reads the free space; the contents of the intent are
     * ignored.
     */
    private final BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateStorageSpace();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent gives a null action, which both equals checks below treat as not
        // secure.
        String action = getIntent() != null ? getIntent().getAction() : null;
        // The constant is tried first, then the second action name; a match on either marks a
        // secure start.
        secureCamera = MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)
                || "android.media.action.IMAGE_CAPTURE_SECURE".equals(action);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed on every pause, so the two calls stay balanced;
        // an override of registerIntentFilter that skips super loses the storage receiver.
        registerIntentFilter();
        if (updateStorageHintOnResume()) {
            updateStorageSpace();
        }
        updateCameraAppView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so a
        // pause without a matching registration is absorbed here instead of crashing.
        try {
            unregisterReceiver(storageReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    /** Storage changes refresh the free space; the subclass adds the module's filter. */
    protected void registerIntentFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addAction(Intent.ACTION_MEDIA_CHECKING);
        // With the file data scheme, only broadcasts carrying a file URI match, as the media mount
        // and scanner actions do.
        filter.addDataScheme("file");
        registerReceiver(storageReceiver, filter);
    }

    /**
     * The default true makes onResume re-read the free space on every resume; a subclass returns
     * false to skip it.
     */
    protected boolean updateStorageHintOnResume() {
        return true;
    }

    protected void updateStorageSpace() {
        storageSpace = Storage.getAvailableSpace();
    }

    public long getStorageSpace() {
        // Recomputes before it returns, so callers always get a fresh value at the cost of one
        // storage query per call.
        updateStorageSpace();
        return storageSpace;
    }

    /**
     * Empty here; onResume calls it last, after the storage refresh, so an override already sees
     * the current free space.
     */
    public void updateCameraAppView() {
    }

    @Override
    public void onLayoutChanged(View layout, int x, int y) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    public void onPreviewTextureCopied() {
    }

    public void onCaptureTextureCopied() {
    }

    public boolean isModuleTwo() {
        return false;
    }

    protected void onFullScreenChanged(boolean full) {
        showCameraAppView = full;
    }

    protected void onPictureCentered() {
    }

    protected void onCameraCentered() {
    }

    /**
     * Reports true until onFullScreenChanged(false) is called, because it reads showCameraAppView.
     */
    public boolean isFullScreen() {
        return showCameraAppView;
    }

    public boolean isSecureCamera() {
        return secureCamera;
    }

    /**
     * The flag is static, so it outlives this activity instance and is shared by every screen in
     * the process.
     */
    public static boolean isFirstStartAfterScreenOn() {
        return firstStartAfterScreenOn;
    }

    /**
     * Once reset it stays false for the rest of the process, since the field is private and
     * nothing here sets it back to true.
     */
    public static void resetFirstStartAfterScreenOn() {
        firstStartAfterScreenOn = false;
    }

    public void setResultCode(int resultCode) {
        // Thin wrapper over Activity.setResult that sends no result data.
        setResult(resultCode);
    }

    public PreviewController getPreviewController() {
        return previewController;
    }

    public CameraAppView getCameraAppView() {
        return cameraAppView;
    }

    public void setPreviewFrame(PreviewFrameLayout frame) {
        previewFrame = frame;
    }

    /** The overlay that the focus ring is drawn on. */
    public View getFocusUi() {
        // Returns null when the current layout has no view with this id, as findViewById does.
        return findViewById(R.id.render_overlay);
    }

    /** Covers the preview while the camera switches. */
    public View getCoverView() {
        return findViewById(R.id.imageforpreview_bg);
    }

    public View getSwitcherView() {
        return findViewById(R.id.switch_camera_button);
    }

    public void hideSwitcher() {
        // Null-checked because the layout may lack the switch button; then hiding does nothing.
        View switcher = getSwitcherView();
        if (switcher != null) {
            switcher.setVisibility(View.GONE);
        }
    }

    public void setSwipingEnabled(boolean enabled) {
        // Same null guard: without the switch button, enabling or disabling is a no-op.
        View switcher = getSwitcherView();
        if (switcher != null) {
            switcher.setEnabled(enabled);
        }
    }

    public void setCameraControlsEnabled(boolean enabled) {
        // Only the switcher is toggled here; a subclass with more controls overrides this to cover
        // them.
        setSwipingEnabled(enabled);
    }

    /** A capture for another app has no camera switch. */
    public void setupCaptureIntentUi() {
        hideSwitcher();
    }

    public void reuseCameraScreenNail(boolean getPictures) {
        // Creates the nail only on the first call; later calls keep the existing object, and
        // getPictures has no effect in this class's createCameraScreenNail.
        if (screenNail == null) {
            createCameraScreenNail(getPictures);
        }
    }

    public void createCameraScreenNail(boolean getPictures) {
        // Always replaces any existing nail; reuseCameraScreenNail is the path that keeps the
        // current one.
        screenNail = new CameraScreenNail();
    }

    public void onModuleInitialized() {
    }

    public void onCaptureFinished() {
    }

    /** The action the screen was started with. */
    public String getLaunchSource() {
        // Same null guard as onCreate: with no intent the source is null.
        return getIntent() != null ? getIntent().getAction() : null;
    }
}
