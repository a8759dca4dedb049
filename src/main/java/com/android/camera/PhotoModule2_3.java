package com.android.camera;

import android.view.Surface;
import android.view.View;

import com.android.camera.ui.PreviewSurfaceView;
import com.tencent.ibg.camera.R;

/**
 * The photo module on a plain SurfaceView preview, for phones without SurfaceTexture.
 */
public class PhotoModule2_3 extends PhotoModule {

    @Override
    int getCaptureMode() {
        return R.layout.photo_module;
    }

    /**
     * Hands the preview surface of the layout to the module once, before the first preview.
     */
    @Override
    void initializeUi() {
        if (mPreviewSurface == null) {
            mPreviewSurface = (PreviewSurfaceView) rootView.findViewById(R.id.preview_surface_view);
            mPreviewSurface.getHolder().addCallback(this);
            // A surface made before the callback was added is taken as it is.
            Surface surface = mPreviewSurface.getHolder().getSurface();
            if (surface != null && surface.isValid()) {
                surfaceHolder = mPreviewSurface.getHolder();
            }
        }
    }

    @Override
    void releaseResources() {
        recyclePendingBitmap();
    }

    @Override
    void updateUi(boolean visible) {
        if (mPreviewSurface != null) {
            final int visibility = visible ? View.VISIBLE : View.GONE;
            mPreviewSurface.post(new Runnable() {
                @Override
                public void run() {
                    mPreviewSurface.setVisibility(visibility);
                }
            });
        }
    }
}
