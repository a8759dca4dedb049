/*
 * Declares the calls the photo module makes on a filtered preview renderer. Bitmaps and frame
 * rates are reported back through PhotoModuleRenderListener.
 */
package com.android.camera_sdk;

import android.graphics.Bitmap;

import com.valtetor.filter.BaseFilterTool;

/**
 * The filtered preview as the photo module drives it: frames in, filtered snapshots out.
 */
public interface PhotoModuleRender {

    public void snapShot();

    public void setFilter(BaseFilterTool filter);

    public void filterBitmap(Bitmap bitmap);

    public void filterJpeg(byte[] jpegData);

    public Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree);

    /**
     * Takes one raw YUV preview frame along with its width and height.
     */
    public void onPreviewFrame(byte[] yuvData, int width, int height);

    public void setFlip(int hflip, int vflip);

    public void setPhotoModuleRenderListener(PhotoModuleRenderListener listener);

    public interface PhotoModuleRenderListener {
        public void onSnapBitmap(Bitmap bitmap);

        public void onFilterBitmap(Bitmap bitmap);

        public void onFps(int fps);
    }
}
