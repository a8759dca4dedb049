/*
 * Wraps a native face-processing library for Android bitmaps. The static initializer loads either
 * the NEON or the plain build of the library once, when the class loads, so every native method
 * below needs it to have succeeded. FaceMakeup and YUV2Bitmap check their arguments in Java first.
 * If a bitmap is null, is not ARGB_8888 or has the wrong size, they log the problem and return 0;
 * otherwise they return the native result. DetectFace and FaceAttribute go straight to native code
 * with no Java-side checks. FaceMakeupDegree turns a makeup strength into the int passed as
 * makeupType.
 */
package com.tencent.zebra.util.qqface;

import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.zebra.util.cpuinfo.NativeProperty;

/**
 * 人脸检测
 *
 */
public class QQFace
{
    private static final String TAG = "QQFace";

    public enum FaceMakeupDegree {
        FaceMakeupDegreeNone(0),FaceMakeupDegreeWeak(1),FaceMakeupDegreeMiddle(2),FaceMakeupDegreeStrong(3);

        public int getIntCode() {
            return mCode;
        }

        FaceMakeupDegree(int c) {
            // Taking the value modulo 4 leaves the declared codes 0 to 3 unchanged, so getIntCode
            // always matches the constant's position.
            mCode = c % FaceMakeupDegreeCount;
        }
        public static FaceMakeupDegree faceMakeupDegreeFromInt(int degreeCode) {
            // The modulo folds out-of-range codes back into range: 5 becomes 1 (Weak) and 7
            // becomes 3 (Strong). A negative code keeps its sign in Java, so -1 stays -1, falls to
            // default and yields None.
            degreeCode = degreeCode % FaceMakeupDegreeCount;
            FaceMakeupDegree degree = FaceMakeupDegreeNone;
            switch (degreeCode) {
                case 1:
                    degree = FaceMakeupDegreeWeak;
                    break;
                case 2:
                    degree = FaceMakeupDegreeMiddle;
                    break;
                case 3:
                    degree = FaceMakeupDegreeStrong;
                    break;
                default:
                    break;
            }

            return degree;
        }

        private int mCode;
        private static final int FaceMakeupDegreeCount = 4;
    };

    /**
     * Runs before the first call to any method of this class. If System.loadLibrary cannot find
     * the chosen library, it throws UnsatisfiedLinkError here.
     */
    static 
    {
		// CPU feature bit 4 selects the NEON build of the native library
		if( (NativeProperty.getCpuInfo() & 4) != 0)
		{
			System.loadLibrary("qqface_neon");
		}else
		{		
           System.loadLibrary("qqface");
		}
    }

    public static int FaceMakeup(Bitmap srcBitmap, Bitmap dstBitmap, QQFaceInfo info, FaceMakeupDegree degree) {
        if (srcBitmap == null ||  dstBitmap == null) {
            Log.e(TAG, "srcBitmap or dstBitmap is null!");
            return 0;
        } else if (srcBitmap.getConfig().compareTo(Bitmap.Config.ARGB_8888) != 0 ||  dstBitmap.getConfig().compareTo(Bitmap.Config.ARGB_8888) != 0) {
            Log.e(TAG, "srcBitmap or dstBitmap's Config is not ARGB_8888!");
            return 0;
        } else {
            int width = srcBitmap.getWidth();
            int height = srcBitmap.getHeight();

            if (width != dstBitmap.getWidth() || height != dstBitmap.getHeight()) {
                Log.e(TAG, "srcBitmap' size is not equal to dstBitmap's!");
                return 0;
            } else {
                return nFaceMakeup(srcBitmap, dstBitmap, width, height, info, degree.getIntCode());
            }
        }
    }

    public static int YUV2Bitmap(byte[] yuvData, Bitmap bitmapARGB888)
    {
        if (yuvData == null || bitmapARGB888 == null) {
            Log.e(TAG, "yuvData or bitmap is null!");
            return 0;
        }
        if (bitmapARGB888.getConfig().compareTo(Bitmap.Config.ARGB_8888) != 0) {
            Log.e(TAG, "bitmapARGB888 is not Config.ARGB_8888!");
            return  0;
        }
        int width = bitmapARGB888.getWidth();
        int height = bitmapARGB888.getHeight();

        // The buffer must hold a full-size luma plane plus chroma data at half the height, as in
        // 4:2:0 layouts. For 640x480 it needs 640*(480+240)=460800 bytes. A longer buffer is
        // accepted.
        if (yuvData.length < width*(height + (height>>1))) {
            Log.e(TAG, "yuvData's length is not matched with bitmap's size : yuvData.length <  width*(height + (height>>1))");
            return 0;
        } else {
            return nYUV2Bitmap(yuvData, bitmapARGB888, width, height);
        }
    }

    private static native int nFaceMakeup( Bitmap src_bit,  Bitmap out_bit, int width, int height,  QQFaceInfo info, int makeupType);
    private static native int nYUV2Bitmap( byte[] pData, Bitmap bitmap, int width, int height);

    /**
     * Unlike the wrappers above, this method and FaceAttribute pass the bitmap to native code with
     * no null or config check.
     */
    public static native QQFaceNode[] DetectFace(Bitmap in_bit, boolean isAvatar);
    public static native QQFaceInfo FaceAttribute(Bitmap in_bit);
}
