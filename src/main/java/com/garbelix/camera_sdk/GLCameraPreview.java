/*
 * Shows the camera preview through a filter drawn by a native GL renderer, and also renders still
 * images through that filter. The view is its own renderer and draws only when asked
 * (render-when-dirty). Work that touches GL state runs on the GL thread through queueEvent:
 * switching filters, cleaning up on pause, filtering bitmaps and JPEGs, and rotating bitmaps.
 * Results are passed to the PhotoModuleRenderListener. A snapshot request only sets a pending
 * flag; a later drawn frame reads the pixels back into a bitmap. The view then paints an overlay
 * on top for a few frames.
 */
package com.garbelix.camera_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.ConditionVariable;
import android.util.AttributeSet;

import com.android.camera_sdk.Exif;
import com.android.camera_sdk.PhotoModuleRender;
import com.valtetor.filter.BaseFilterTool;
import com.valtetor.filter.GLSLRender;
import com.valtetor.filter.QImage;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.watermark.PixDpUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLCameraPreview extends GLSurfaceView implements
        GLSurfaceView.Renderer, PhotoModuleRender, CameraPreview {
    /**
     * Static, so every instance shares it. onDrawFrame draws through the filter only once
     * mHaveFrameCount has reached this value. Each frame before that clears the surface and adds
     * one to the count. At 0, no frame is held back once mHaveFrame is true.
     */
    public static int SHOW_DELAY_COUNT = 0;
    /**
     * Used only by rotateBitmap, to make the calling thread wait for the GL thread's result.
     */
    private ConditionVariable renderCondition;
    private Paint overlayPaint;

    /**
     * 320x480 are placeholders until onSurfaceChanged supplies the real size. snapFrameCounter
     * starts at 1000, so the overlay test in dispatchDraw (counter below 4) stays false until a
     * snapshot has been taken.
     */
    public GLCameraPreview(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        viewWidth = 320;
        viewHeight = 480;
        transformMatrix = new float[16];
        mAcceptData = true;
        mHaveFrameCount = 0;
        flipFlag = false;
        snapFrameCounter = 1000;
        mHaveFrame = false;

        initView();
    }

    /**
     * Sets the same defaults as the constructor that takes attributes.
     */
    public GLCameraPreview(Context context) {
        super(context);
        viewWidth = 320;
        viewHeight = 480;
        transformMatrix = new float[16];
        mAcceptData = true;
        mHaveFrameCount = 0;
        flipFlag = false;
        snapFrameCounter = 1000;
        mHaveFrame = false;

        initView();
    }

    public boolean isAcceptData() {
        return mAcceptData;
    }

    /**
     * Drops any pending snapshot, so a request made before the pause is not captured from a frame
     * drawn after the view resumes.
     */
    public void onPause() {
        super.onPause();
        snapPending = false;
    }

    public void onResume() {
        super.onResume();
        snapPending = false;
    }

    public void resumePreview() {
    }

    /**
     * Asks for a GLES 2 context with 8 bits per RGBA channel and no depth or stencil buffer.
     * Frames are drawn only when requestRender is called.
     */
    private void initView() {
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        renderCondition = new ConditionVariable();
        snapPending = false;
        overlayPaint = new Paint();
        overlayPaint.setColor(0x66FFFFFF);
        overlayPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The first call records the start time. Every tenth call after that divides the frames
     * counted so far by the seconds elapsed. For example, 30 frames over 1500 ms gives 30 / 1.5 =
     * 20 fps, which is reported to the listener. Once the count passes 1000 it goes back to 0, so
     * the next call starts a new window.
     */
    public void CalculateFPS() {
        if (fpsFrameCount == 0) {
            fpsStartTime = System.currentTimeMillis();
        } else {
            if (fpsFrameCount % 10 == 0) {
                long nSpan = System.currentTimeMillis() - fpsStartTime;
                currentFps = (int) ((double) fpsFrameCount
                        / ((double) nSpan / 1000.0D));
                if (photoListener != null) {
                    photoListener.onFps(currentFps);
                }
            }
        }

        fpsFrameCount++;
        if (fpsFrameCount > 1000) {
            fpsFrameCount = 0;
        }
    }

    /**
     * Filters are compared by reference, so passing the current instance does nothing. mFilter
     * changes only when the queued runnable runs on the GL thread. Calls made before then still
     * compare against the old filter.
     */
    public void setFilter(BaseFilterTool basefiltertool) {
        if (mFilter != basefiltertool) {
            fpsFrameCount = 0;
            GLCameraPreview.SwitchFilterRunnable logiccameraviewswitchfilterrunnable = new GLCameraPreview.SwitchFilterRunnable(
                    mFilter, basefiltertool);
            queueEvent(logiccameraviewswitchfilterrunnable);
        }
    }

    public void setPreviewListener(PreviewListener previewlistener) {
    }

    /**
     * snapFrameCounter is 1 right after a capture and goes up by one per drawn frame. The overlay
     * is therefore painted for a few frames after the capture, and postInvalidate keeps the view
     * redrawing until the counter reaches 4.
     */
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // translucent overlay shown for the first few frames after a snapshot
        if (snapFrameCounter < 4) {
            canvas.drawRect(0.0F, 0.0F, viewWidth, viewHeight, overlayPaint);
            postInvalidate();
        }
    }

    /**
     * Draws nothing at all while no filter is set. Frames are drawn through the filter only after
     * mHaveFrame is set and the delay count has been reached.
     */
    public void onDrawFrame(GL10 gl10) {
        if (mFilter != null) {
            if (mHaveFrame && mHaveFrameCount >= SHOW_DELAY_COUNT) {
                mFilter.OnDrawFrameGLSL();
                GLSLRender.nativeRender(viewWidth, viewHeight);
                // snapShot sets the counter to 1, which then goes 2, 3, 4, 5 over the next frames.
                // The capture therefore happens on the fifth drawn frame after the request.
                if (snapPending && photoListener != null
                        && snapFrameCounter % 5 == 0) {
                    snapPending = false;
                    snapFrameCounter = 0;
                    Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                            Bitmap.Config.ARGB_8888);
                    // The bitmap is sized to the current view and filled by the native renderer.
                    // It is then handed to the listener, and postInvalidate starts the overlay in
                    // dispatchDraw.
                    GLSLRender.nativeSnap(bitmap);
                    photoListener.onSnapBitmap(bitmap);
                    postInvalidate();
                }
                snapFrameCounter++;
            } else {
                // Until drawing is allowed, each frame counts toward SHOW_DELAY_COUNT and clears
                // the surface to the black set on the next line.
                mHaveFrameCount++;
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                GLES20.glClear(1 << 14);
                GLES20.glFinish();
            }
            // Volatile, so other threads see it. It is set true after every frame drawn while a
            // filter exists.
            mAcceptData = true;
        }

    }

    /**
     * With mHaveFrame false, onDrawFrame clears instead of drawing until something sets the flag
     * true again.
     */
    public void clearScreen() {
        mHaveFrame = false;
        requestRender();
    }

    /**
     * Stores the new size, which both rendering and snapshots use. It tears down the filter's GL
     * state and the native renderer, rebuilds the renderer, then reapplies the filter with the
     * current flipFlag. Applying the filter before nativeRenderInit would leave it set up against
     * the old renderer.
     */
    public void onSurfaceChanged(GL10 gl10, int w, int h) {
        viewWidth = w;
        viewHeight = h;
        if (mFilter != null) {
            mFilter.ClearGLSL();
        }
        GLSLRender.nativeCleanUp();
        GLSLRender.nativeRenderInit();
        if (mFilter != null) {
            mFilter.ApplyGLSLFilter(flipFlag, true, true);
        }
    }

    /**
     * Does anything only when CPU YUV decoding is enabled. It then marks preview data as
     * restricted when the lower-cased GL renderer string names certain GPU families together with
     * specific model numbers.
     */
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglconfig) {

        if (!PhoneProperty.instance().isUseCPUDecodeYUV())
            return;
        String renderString = gl10.glGetString(GL10.GL_RENDERER)
                .toLowerCase();
        if ((renderString.contains("adreno") && renderString.contains("200"))
                || (renderString.contains("sgx") && renderString
                        .contains("530")))
            PhoneProperty.instance().setRestrictPreviewData(true);

    }

    public void onPreviewFrame(QImage qimage, Camera camera) {
    }

    @Override
    public void onPreviewPause() {
        // Stops drawing at once. The filter and native cleanup is queued to the GL thread because
        // both touch GL state, and onSurfaceChanged rebuilds them later.
        mHaveFrame = false;
        if (mFilter != null) {
            queueEvent(new Runnable() {
                public void run() {
                    mFilter.ClearGLSL();
                    GLSLRender.nativeCleanUp();
                }
            });
        }
        onPause();
    }

    @Override
    public void onPreviewResume() {
        onResume();
        mHaveFrame = false;
    }

    @Override
    public void onStartPreview() {
        fpsFrameCount = 0;
    }

    @Override
    public void onEndPreview() {
        fpsFrameCount = 0;
    }

    @Override
    public void Snapshot() {
    }

    /**
     * Must run on the GL thread. It switches the filter to its still-image setup, saves the
     * renderer's rotation and flip, and sets them to rotateMatrix. It uploads the bitmap into
     * texture 0, renders it into texture 1, and reads the pixels back. It then restores the
     * rotation and flip and returns the filter to its preview setup with flipFlag. Passing null
     * returns null.
     */
    private Bitmap applyFilterToBitmap(Bitmap bitmap, int rotateMatrix) {
        Bitmap newBitmap;
        if (bitmap == null) {
            newBitmap = null;
        } else {
            int[] aglTextures = new int[2];
            GLES20.glGenTextures(aglTextures.length, aglTextures, 0);
            if (mFilter != null)
                mFilter.ApplyGLSLFilter(false, false, false);
            GLSLRender.nativeSaveRotationAndFlip();
            GLSLRender.nativeSetRotationAndFlip(rotateMatrix, 0, 0);
            // upload the bitmap into a texture
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, aglTextures[0]);
            GLES20.glTexParameterf(0x0de1, 10240, 9728F);
            GLES20.glTexParameterf(0x0de1, 10241, 9728F);
            GLES20.glTexParameterf(0x0de1, 10242, 33071F);
            GLES20.glTexParameterf(0x0de1, 10243, 33071F);
            GLUtils.texImage2D(3553, 0, GLUtils.getInternalFormat(bitmap),
                    bitmap, GLUtils.getType(bitmap), 0);
            mFilter.OnDrawFrameGLSL();
            // A multiple of 180 keeps the size, so the result is written back into the input. Any
            // other value swaps width and height: a 640x480 input rotated by 90 gives a new
            // 480x640 bitmap.
            if (rotateMatrix % 180 == 0) {
                // filter, and copy pixel to bitmap
                GLSLRender.nativeRenderTexture(aglTextures[0],
                        bitmap.getWidth(), bitmap.getHeight(), aglTextures[1]);
                GLSLRender.nativeCopyPixelToBitmap(bitmap);
                newBitmap = bitmap;
            } else {
                int bmpWidth = bitmap.getHeight();
                int bmpHeight = bitmap.getWidth();
                // The input is recycled here, so callers must use only the returned bitmap.
                bitmap.recycle();
                newBitmap = Bitmap.createBitmap(bmpWidth, bmpHeight,
                        Bitmap.Config.ARGB_8888);
                // filter, and copy pixel to bitmap
                GLSLRender.nativeRenderTexture(aglTextures[0], bmpWidth,
                        bmpHeight, aglTextures[1]);
                GLSLRender.nativeCopyPixelToBitmap(newBitmap);
            }
            GLES20.glDeleteTextures(aglTextures.length, aglTextures, 0);
            GLSLRender.nativeRestoreRotationAndFlip();
            if (mFilter != null)
                mFilter.ApplyGLSLFilter(flipFlag, true, true);
        }

        return newBitmap;
    }

    public void filterTexImage(QImage qimage, int rotationMatrix) {
    }

    @Override
    public void setFlip(int hflip, int vflip) {
    }

    @Override
    public void onPreviewFrame(byte[] yuvData, int width, int height) {

    }

    @Override
    public void setPhotoModuleRenderListener(PhotoModuleRenderListener prl) {
        photoListener = prl;
    }

    @Override
    public void filterBitmap(final Bitmap bitmap) {
        if (photoListener != null && bitmap != null) {
            queueEvent(new Runnable() {
                public void run() {
                    Bitmap newBitmap = bitmap;
                    if (newBitmap != null && mFilter != null) {
                        // apply filter
                        int[] aglTextures = new int[2];
                        GLES20.glGenTextures(aglTextures.length, aglTextures, 0);
                        if (mFilter != null)
                            mFilter.ApplyGLSLFilter(false, false, false);
                        GLSLRender.nativeSaveRotationAndFlip();
                        GLSLRender.nativeSetRotationAndFlip(0, 0, 0);
                        // upload the bitmap into a texture
                        GLES20.glActiveTexture(33984);
                        GLES20.glBindTexture(3553, aglTextures[0]);
                        GLES20.glTexParameterf(0x0de1, 10240, 9728F);
                        GLES20.glTexParameterf(0x0de1, 10241, 9728F);
                        GLES20.glTexParameterf(0x0de1, 10242, 33071F);
                        GLES20.glTexParameterf(0x0de1, 10243, 33071F);
                        GLUtils.texImage2D(3553, 0,
                                GLUtils.getInternalFormat(newBitmap),
                                newBitmap, GLUtils.getType(newBitmap), 0);
                        mFilter.OnDrawFrameGLSL();
                        // filter, and copy pixel to bitmap
                        GLSLRender.nativeRenderTexture(aglTextures[0],
                                newBitmap.getWidth(), newBitmap.getHeight(),
                                aglTextures[1]);
                        GLSLRender.nativeCopyPixelToBitmap(newBitmap);
                        // restore state
                        GLES20.glDeleteTextures(aglTextures.length, aglTextures, 0);
                        GLSLRender.nativeRestoreRotationAndFlip();
                        if (mFilter != null)
                            mFilter.ApplyGLSLFilter(flipFlag, true, true);
                    }
                    photoListener.onFilterBitmap(newBitmap);
                }
            });
        }
    }

    @Override
    public void snapShot() {
        // Only marks the request. onDrawFrame captures on the fifth drawn frame from now, and
        // onPause or onResume cancels the request.
        snapPending = true;
        snapFrameCounter = 1;
    }

    @Override
    public void filterJpeg(final byte[] jpegData) {
        if (photoListener != null) {
            queueEvent(new Runnable() {
                public void run() {
                    int rotateDegree = Exif.getOrientation(jpegData);
                    Bitmap bitmap = PixDpUtil.makeFitBitmap(jpegData, 1000, rotateDegree, false);
                    Bitmap newBitmap = bitmap;
                    if (newBitmap != null && mFilter != null) {
                    int[] aglTextures = new int[2];
                    GLES20.glGenTextures(aglTextures.length, aglTextures, 0);
                    if (mFilter != null)
                        mFilter.ApplyGLSLFilter(false, false, false);
                    GLSLRender.nativeSaveRotationAndFlip();
                    GLSLRender.nativeSetRotationAndFlip(0, 0, 0);
                    // upload the bitmap into a texture
                    GLES20.glActiveTexture(33984);
                    GLES20.glBindTexture(3553, aglTextures[0]);
                    GLES20.glTexParameterf(0x0de1, 10240, 9728F);
                    GLES20.glTexParameterf(0x0de1, 10241, 9728F);
                    GLES20.glTexParameterf(0x0de1, 10242, 33071F);
                    GLES20.glTexParameterf(0x0de1, 10243, 33071F);
                    GLUtils.texImage2D(3553, 0,
                            GLUtils.getInternalFormat(newBitmap),
                            newBitmap, GLUtils.getType(newBitmap), 0);
                    mFilter.OnDrawFrameGLSL();
                    // filter, and copy pixel to bitmap
                    GLSLRender.nativeRenderTexture(aglTextures[0],
                            newBitmap.getWidth(), newBitmap.getHeight(),
                            aglTextures[1]);
                    GLSLRender.nativeCopyPixelToBitmap(newBitmap);
                    // restore state
                    GLES20.glDeleteTextures(aglTextures.length, aglTextures, 0);
                    GLSLRender.nativeRestoreRotationAndFlip();
                    if (mFilter != null)
                        mFilter.ApplyGLSLFilter(flipFlag, true, true);
                    }
                    photoListener.onFilterBitmap(newBitmap);
                }
            });
        }
    }

    @Override
    public Bitmap rotateBitmap(final Bitmap bitmap, final int rotateDegree) {
        renderCondition.close();
        final Bitmap[] rotated = new Bitmap[1];
        queueEvent(new Runnable() {

            public void run() {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotateDegree);
                rotated[0] = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                renderCondition.open();
            }
        });
        renderCondition.block(4000L);
        return rotated[0];
    }

    /**
     * Written on the GL thread by SwitchFilterRunnable and read by every GL-thread rendering path.
     */
    public BaseFilterTool mFilter;
    public boolean mPausePreview;
    private int viewWidth;
    private int viewHeight;
    float[] transformMatrix;
    public volatile boolean mAcceptData;
    public int mHaveFrameCount;
    protected boolean flipFlag;
    private Bitmap cachedBitmap;
    private int currentFps;
    private int fpsFrameCount;
    private long fpsStartTime;
    /**
     * Set by snapShot on the calling thread, and cleared on the GL thread when the capture
     * happens. It is volatile so each thread sees the other's write.
     */
    private volatile boolean snapPending;
    /**
     * Counts drawn frames. It starts at 1 on a snapshot request, the capture happens at 5, and
     * dispatchDraw paints the overlay while it is below 4.
     */
    private int snapFrameCounter;
    public boolean mHaveFrame;
    private PhotoModuleRenderListener photoListener;

    /**
     * Runs on the GL thread. It clears the old filter's GL state before the new filter is applied
     * with the current flipFlag. A null new filter leaves mFilter null, so onDrawFrame stops
     * drawing.
     */
    public final class SwitchFilterRunnable implements Runnable {

        public void run() {
            if (oldFilter != null)
                oldFilter.ClearGLSL();
            mFilter = newFilter;
            if (newFilter != null)
                mFilter.ApplyGLSLFilter(flipFlag, true, true);
        }

        private BaseFilterTool oldFilter;

        private BaseFilterTool newFilter;

        private GLCameraPreview owner;

        SwitchFilterRunnable(BaseFilterTool basefiltertool, BaseFilterTool basefiltertool1) {
            this.owner = GLCameraPreview.this;
            oldFilter = basefiltertool;
            newFilter = basefiltertool1;
        }
    }
}
