package com.android.camera;

import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.camera.CameraEventListener;
import com.tencent.ibg.camera.R;
import com.tencent.zebra.ui.camera.AnimationGuide;

/**
 * Finds the views of the photo module's layout for the module and keeps them in step with it.
 */
public class PhotoModuleViewManager {
    private final CameraActivity mActivity;
    private final View mRootView;
    private final CameraEventListener mCameraEventListener;
    private View mOverlay;
    private boolean mImageCaptureIntent;

    public PhotoModuleViewManager(CameraActivity activity, PhotoModule module, View rootView, View overlay) {
        mActivity = activity;
        mRootView = rootView;
        mOverlay = overlay;
        mCameraEventListener = new CameraEventListener(activity, module);
    }

    public View getPreviewRootView() {
        return mRootView;
    }

    public View getBottomBar() {
        return mActivity.findViewById(R.id.camera_bottom_bar);
    }

    public boolean isBottomBarVisible() {
        View bottomBar = getBottomBar();
        return bottomBar != null && bottomBar.getVisibility() == View.VISIBLE;
    }

    public CameraEventListener getCameraEventListener() {
        return mCameraEventListener;
    }

    public View getPreviewLayout() {
        return mRootView.findViewById(R.id.frame);
    }

    /**
     * The black cover shown over the preview while its size changes, until the preview runs.
     */
    public View getPreviewCover() {
        return mRootView.findViewById(R.id.preview_cover);
    }

    /**
     * The frame drawn over the part of the preview that the picture keeps.
     */
    public View getFramePartView() {
        return mRootView.findViewById(R.id.frame_part);
    }

    public RelativeLayout getGuideView() {
        return (RelativeLayout) mRootView.findViewById(R.id.guide_view);
    }

    public void onPreviewStarted() {
        View cover = getPreviewCover();
        if (cover != null) {
            cover.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the given popup, or the overlay shown over the preview when none is given; true
     * when something was closed.
     */
    public boolean closePopup(View popup, boolean animate) {
        View target = popup != null ? popup : mOverlay;
        if (target != null && target.getVisibility() == View.VISIBLE) {
            target.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public void setOverlay(View overlay, boolean show) {
        if (mOverlay != null && mOverlay != overlay) {
            mOverlay.setVisibility(View.GONE);
        }
        mOverlay = overlay;
        if (mOverlay != null) {
            mOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setImageCaptureIntent(boolean imageCaptureIntent) {
        mImageCaptureIntent = imageCaptureIntent;
    }

    public void reset() {
        closePopup(null, false);
        RelativeLayout guide = getGuideView();
        if (guide != null) {
            AnimationGuide.stopGuideAnimation(guide, mActivity);
        }
    }

    public void resetControls() {
        mActivity.showCameraControls();
    }

    public void refresh() {
        // A capture intent has no watermark to edit afterwards, so the part frame stays hidden.
        View framePart = getFramePartView();
        if (framePart != null) {
            framePart.setVisibility(mImageCaptureIntent ? View.GONE : View.VISIBLE);
        }
        mActivity.showCameraControls();
    }

    public void refreshViews() {
        refresh();
    }

    public void updateSettingViews() {
        mActivity.showCameraControls();
    }
}
