/*
 * Sets the push-buffer surface type in its constructor. shrink makes the view 1 by 1 pixel and
 * expand makes it fill its parent, both through setLayoutSize.
 */
package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The SurfaceView the camera previews into when there is no SurfaceTexture.
 */
public class PreviewSurfaceView extends SurfaceView {

    public PreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void shrink() {
        setLayoutSize(1);
    }

    public void expand() {
        setLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void setLayoutSize(int size) {
        ViewGroup.LayoutParams p = getLayoutParams();
        // No layout params exist before the view has a parent, and equal sizes skip the relayout
        // that setLayoutParams would request.
        if (p != null && (p.width != size || p.height != size)) {
            p.width = size;
            p.height = size;
            setLayoutParams(p);
        }
    }
}
