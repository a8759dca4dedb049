/*
 * Stand-in for the native GL renderer of the valtetor filter library (libGLSLRender is not
 * available). It keeps the last preview frame on the CPU and hands it out, turned and mirrored
 * as set, when a snapshot or a copy of the pixels is asked for; it draws nothing itself.
 */
package com.valtetor.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import standin.natives.Nv21;

public class GLSLRender {
    private static int[] sFrame;
    private static int sFrameWidth;
    private static int sFrameHeight;
    private static int sRotation;
    private static int sHFlip;
    private static int sVFlip;
    private static int[] sSaved = new int[3];
    private static double sAspectRatio;

    public static synchronized void nativeRenderInit() {
        sRotation = 0;
        sHFlip = 0;
        sVFlip = 0;
    }

    public static synchronized void nativeCleanUp() {
        sFrame = null;
        sFrameWidth = 0;
        sFrameHeight = 0;
    }

    /**
     * Takes an NV21 preview frame.
     */
    public static synchronized void nativePreviewData(byte[] data, int width, int height) {
        int frameSize = width * height;
        if (data == null || data.length < frameSize + frameSize / 2) {
            return;
        }
        sFrame = Nv21.toArgb(data, width, height);
        sFrameWidth = width;
        sFrameHeight = height;
    }

    public static synchronized void nativeTextImage(QImage image) {
        if (image == null || image.pixels == null) {
            return;
        }
        sFrame = image.pixels.clone();
        sFrameWidth = image.width;
        sFrameHeight = image.height;
    }

    public static void nativeRender(int width, int height) {
    }

    public static void nativeRenderTexture(int texture, int width, int height, int flags) {
    }

    public static synchronized void nativeSetRotationAndFlip(int rotation, int hflip, int vflip) {
        sRotation = rotation;
        sHFlip = hflip;
        sVFlip = vflip;
    }

    public static synchronized void nativeSaveRotationAndFlip() {
        sSaved[0] = sRotation;
        sSaved[1] = sHFlip;
        sSaved[2] = sVFlip;
    }

    public static synchronized void nativeRestoreRotationAndFlip() {
        sRotation = sSaved[0];
        sHFlip = sSaved[1];
        sVFlip = sSaved[2];
    }

    public static synchronized void nativeScreenAspectRatio(double ratio) {
        sAspectRatio = ratio;
    }

    /**
     * Draws the last frame, turned and mirrored as set, to fill the bitmap.
     */
    public static synchronized void nativeSnap(Bitmap bitmap) {
        if (sFrame == null || bitmap == null) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(sFrame, sFrameWidth, sFrameHeight, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();
        m.postScale(sHFlip != 0 ? -1 : 1, sVFlip != 0 ? -1 : 1, sFrameWidth / 2f, sFrameHeight / 2f);
        m.postRotate(sRotation, sFrameWidth / 2f, sFrameHeight / 2f);
        boolean sideways = sRotation % 180 != 0;
        float w = sideways ? sFrameHeight : sFrameWidth;
        float h = sideways ? sFrameWidth : sFrameHeight;
        m.postTranslate((w - sFrameWidth) / 2f, (h - sFrameHeight) / 2f);
        m.postScale(bitmap.getWidth() / w, bitmap.getHeight() / h);
        new Canvas(bitmap).drawBitmap(frame, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        frame.recycle();
    }

    public static void nativeCopyPixelToBitmap(Bitmap bitmap) {
        nativeSnap(bitmap);
    }
}
