/*
 * Static helpers for the camera screens: feature checks on Camera.Parameters, rotation math for
 * preview and JPEG, preview size choice, picture naming, JPEG rotate and mirror, bitmap size and
 * sampled decode, and file saves into the picture, app and avatar folders. The only shared state
 * is the pair of fields behind createJpegName, guarded by its class lock. The rotation helpers
 * read the sensor orientation through Camera.getCameraInfo and add the user's fixed rotations from
 * GlobalConfig.
 */
package com.android.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.widget.Toast;

import com.android.camera_sdk.CameraHardwareException;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.CameraManager;
import com.tencent.zebra.util.GlobalConfig;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Collection of utility functions used by the camera.
 */
public class Util {
    private static final String TAG = "Util";

    /**
     * Some camera parameters come only as raw strings, so the supported flags are compared against
     * this text.
     */
    private static final String TRUE = "true";

    // Orientation hysteresis amount used in rounding, in degrees
    private static final int ORIENTATION_HYSTERESIS = 5;

    public static final String ACTION_NEW_PICTURE = "android.hardware.action.NEW_PICTURE";

    private static final String EXTRAS_CAMERA_FACING = "android.intent.extras.CAMERA_FACING";

    /**
     * SimpleDateFormat is not thread-safe; it is used only inside the synchronized createJpegName.
     * The quotes make IMG literal text.
     */
    private static final SimpleDateFormat sJpegNameFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");

    /**
     * The second (milliseconds / 1000) of the last named picture, and how many more pictures have
     * shared that second. Both change only under the class lock.
     */
    private static long sLastDate;
    private static int sSameSecondCount;

    public static class BitmapSize {
        public int width;
        public int height;
    }

    public static boolean isSupported(String value, List<String> supported) {
        // A null list means the camera reports nothing for that setting, so the value counts as
        // unsupported.
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    public static boolean isAutoExposureLockSupported(Parameters params) {
        return TRUE.equals(params.get("auto-exposure-lock-supported"));
    }

    public static boolean isAutoWhiteBalanceLockSupported(Parameters params) {
        return TRUE.equals(params.get("auto-whitebalance-lock-supported"));
    }

    public static boolean isFocusAreaSupported(Parameters params) {
        // Focus areas are usable only when the camera allows at least one and also offers plain
        // auto focus.
        return (params.getMaxNumFocusAreas() > 0
                && isSupported(Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes()));
    }

    public static boolean isMeteringAreaSupported(Parameters params) {
        return params.getMaxNumMeteringAreas() > 0;
    }

    public static boolean isContinuousFocusSupported(Parameters params) {
        return isSupported(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, params.getSupportedFocusModes());
    }

    public static boolean isFrontCamera(int cameraId) {
        return CameraHolder.isFrontCamera(cameraId);
    }

    public static CameraManager.CameraProxy openCamera(Activity activity, int cameraId)
            throws CameraHardwareException {
        return CameraHolder.instance().open(cameraId);
    }

    public static void showToast(Context context, int msgId) {
        Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
    }

    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {
            // do nothing
        }
    }

    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: return 0;
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
        }
        // Any value other than the four Surface constants falls back to 0.
        return 0;
    }

    public static int getDisplayOrientation(int degrees, int cameraId) {
        // See android.hardware.Camera.setDisplayOrientation for documentation.
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: sensor 270 and display 0 give 270, then 360 - 270 = 90 after undoing
            // the mirror. Back example: sensor 90 and display 90 give 0.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * The preview rotation the user fixed in the settings for this camera, 0 when none is set.
     */
    public static int getFixedDisplayOrientation(int cameraId) {
        return isFrontCamera(cameraId) ? GlobalConfig.getFrontCameraRotate() : GlobalConfig.getBackCameraRotate();
    }

    /**
     * The clockwise rotation the JPEG needs to stand upright for the given device orientation,
     * plus the photo rotation the user fixed in the settings for this camera.
     */
    public static int getJpegRotation(int cameraId, int orientation) {
        int rotation = 0;
        // -1 means the device orientation is unknown, so only the fixed rotation below is applied.
        if (orientation != -1) {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - orientation + 360) % 360;
            } else { // back-facing camera
                // Back example: sensor 90 and device 90 give 180. A front sensor of 270 with
                // device 90 also gives 180, since the front camera turns the other way.
                rotation = (info.orientation + orientation) % 360;
            }
        }
        int fixed = isFrontCamera(cameraId) ? GlobalConfig.getCaptureFrontPhotoRotate()
                : GlobalConfig.getCaptureBackPhotoRotate();
        // With 180 above and a fixed 90, the result is 270.
        return (rotation + fixed) % 360;
    }

    public static int snapToRightAngle(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        // -1 means there was no earlier snap, so any reading is accepted.
        if (orientationHistory == -1) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            // A reading must be 45 + 5 = 50 degrees from the current right angle to move it, so
            // small shakes near the 45 boundary don't flip it. From 0, a reading of 49 stays at 0
            // and 50 snaps to 90. Distances wrap, so 350 against 0 is 10.
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            // Rounds to the nearest multiple of 90, with 360 wrapped to 0: 350 gives 395 / 90 * 90
            // = 360, then 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    public static Size getOptimalPreviewSize(Activity currentActivity, List<Size> sizes, double targetRatio) {
        // Use a very small tolerance because we want an exact match.
        final double ASPECT_TOLERANCE = 0.001;
        // A missing list returns null before the display is read.
        if (sizes == null) return null;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Because of bugs of overlay and layout, we sometimes will try to
        // layout the viewfinder in the portrait orientation and thus get the
        // wrong size of preview surface. When we change the preview size, the
        // new overlay will be created before the old one closed, which causes
        // an exception. For now, just get the screen size.
        Display display = currentActivity.getWindowManager().getDefaultDisplay();
        // The shorter display side, which is the height of a landscape preview.
        int targetHeight = Math.min(display.getHeight(), display.getWidth());

        if (targetHeight <= 0) {
            // We don't know the size of SurfaceView, use screen height
            targetHeight = display.getHeight();
        }

        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // Example with target 4/3 on a 1080x1920 screen: 1920x1080 is skipped for its ratio of
            // 1.78, and of 1440x1080 and 1280x960 the first wins with a height gap of 0 against
            // 120. On equal gaps the earlier size stays, since the test is strictly less.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio. This should not happen.
        // Ignore the requirement.
        if (optimalSize == null) {
            // This second pass drops the ratio test and keeps the nearest height. An empty list
            // still ends with null.
            Log.w(TAG, "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    public static int getIntentCameraId(Activity currentActivity) {
        Intent intent = currentActivity.getIntent();
        // -1 when the extra is absent.
        int intentCameraId = intent.getIntExtra(EXTRAS_CAMERA_FACING, -1);
        // An id outside the cameras this device has means no camera was asked for.
        if (intentCameraId < 0 || intentCameraId >= CameraHolder.instance().getNumberOfCameras()) {
            return -1;
        }
        return intentCameraId;
    }

    /**
     * A file name for a picture taken at the given time; a second picture in the same second gets
     * a "_1" suffix, a third "_2" and so on.
     */
    public static synchronized String createJpegName(long dateTaken) {
        String result = sJpegNameFormat.format(new Date(dateTaken));
        // Example: dateTaken 5000 and 5999 both fall in second 5 and are named X and X_1. A third
        // picture in that second gets X_2, and a picture in second 6 resets the count.
        long second = dateTaken / 1000;
        if (second == sLastDate) {
            sSameSecondCount++;
            return result + "_" + sSameSecondCount;
        }
        sLastDate = second;
        sSameSecondCount = 0;
        return result;
    }

    public static void broadcastNewPicture(Context context, Uri uri) {
        context.sendBroadcast(new Intent(ACTION_NEW_PICTURE, uri));
        // Keep compatibility
        context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
    }

    public static void scanFile(Context context, String path) {
        // No completion callback is passed, so the scan runs without reporting back.
        MediaScannerConnection.scanFile(context, new String[] { path }, new String[] { "image/jpeg" }, null);
    }

    /**
     * The JPEG turned clockwise by the given degrees, or null when it cannot be decoded.
     */
    public static byte[] rotateJpeg(byte[] jpeg, int degrees) {
        Matrix m = new Matrix();
        // The rotation is clockwise. createBitmap fits the rotated bounds, so 90 or 270 swaps
        // width and height.
        m.setRotate(degrees);
        return transformJpeg(jpeg, m);
    }

    /**
     * The JPEG mirrored left to right as it is seen upright: for a picture that stands on its
     * side (orientation 90 or 270) the mirror runs top to bottom in the stored pixels.
     */
    public static byte[] mirrorJpeg(byte[] jpeg, int orientation) {
        Matrix m = new Matrix();
        // Upright pictures (0 or 180) are flipped on x, and sideways ones (90 or 270) on y,
        // because their stored x axis is vertical when shown.
        if (orientation % 180 == 0) {
            m.setScale(-1, 1);
        } else {
            m.setScale(1, -1);
        }
        return transformJpeg(jpeg, m);
    }

    private static byte[] transformJpeg(byte[] jpeg, Matrix m) {
        Bitmap src = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (src == null) {
            return null;
        }
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is a fresh encode at quality 95, so metadata of the input JPEG is not carried
        // over.
        dst.compress(Bitmap.CompressFormat.JPEG, 95, out);
        // createBitmap can return src itself when the matrix changes nothing, such as a rotation
        // of 0, so dst is recycled only when it is a separate object.
        if (dst != src) {
            dst.recycle();
        }
        src.recycle();
        return out.toByteArray();
    }

    /**
     * The size of the picture in the file, or null when the file is not a picture.
     */
    public static BitmapSize getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, with no pixel memory. outWidth and outHeight stay at -1 when
        // decoding fails, which the check below turns into null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        BitmapSize size = new BitmapSize();
        size.width = options.outWidth;
        size.height = options.outHeight;
        return size;
    }

    /**
     * Decodes the picture in the file, or null when it can't be read. With small set, it is
     * sampled down by powers of two until both sides fit in 2048 px.
     */
    public static Bitmap decodeBitmap(String path, boolean small) {
        BitmapSize size = getBitmapSize(path);
        if (size == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Example: 4000x3000 with small set gives 4000 > 2048 at sample 1, then 2000 and 1500 fit
        // at sample 2. Because of integer division, 4097 already fits at 2.
        while (small && (size.width / options.inSampleSize > 2048 || size.height / options.inSampleSize > 2048)) {
            options.inSampleSize *= 2;
        }
        // The file is read twice, once for bounds and once for pixels; this read can also return
        // null.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves the bitmap as name.jpg in the app's storage folder and returns its path.
     */
    public static String saveBitmap(String name, Bitmap bitmap) throws java.io.IOException {
        java.io.File dir = new java.io.File(com.tencent.zebra.logic.mgr.DataManager.DEFAULT_STORATE_PATH);
        dir.mkdirs();
        java.io.File file = new java.io.File(dir, name + ".jpg");
        // An existing name.jpg is truncated and overwritten.
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            // Closed in finally even when compress throws; the exception still reaches the caller.
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * The extension of the file name without the dot, "" when it has none.
     */
    public static String getFileExtension(String path) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder: "a.b/c" gives slash 3 and dot 1, so "".
        // "x/y.jpg" gives "jpg", and "name." gives "".
        return dot > slash ? path.substring(dot + 1) : "";
    }

    /**
     * Saves a cropped avatar as IMG_AVATAR_<time>.jpg in the avatar folder and returns its path.
     */
    public static String saveAvatar(Bitmap bitmap) throws java.io.IOException {
        java.io.File dir = new java.io.File(com.tencent.zebra.ui.avatar.AvatarProvider.mAvatarDirPath);
        dir.mkdirs();
        // Named with the current milliseconds between AvatarProvider's prefix and suffix.
        java.io.File file = new java.io.File(dir, com.tencent.zebra.ui.avatar.AvatarProvider.JPEG_FILE_PREFIX
                + System.currentTimeMillis() + com.tencent.zebra.ui.avatar.AvatarProvider.JPEG_FILE_SUFFIX);
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Creates an empty picture file for a camera capture, in the avatar temp folder when temp is
     * set and in the avatar folder otherwise, and returns its path.
     */
    public static String setUpAvatarFile(boolean temp) throws java.io.IOException {
        java.io.File dir = new java.io.File(temp ? com.tencent.zebra.ui.avatar.AvatarProvider.mAvatarDirTempPath
                : com.tencent.zebra.ui.avatar.AvatarProvider.mAvatarDirPath);
        dir.mkdirs();
        // createTempFile adds a unique part between the prefix and suffix and creates the empty
        // file, so every call gets a new path.
        return java.io.File.createTempFile(com.tencent.zebra.ui.avatar.AvatarProvider.JPEG_FILE_PREFIX,
                com.tencent.zebra.ui.avatar.AvatarProvider.JPEG_FILE_SUFFIX, dir).getAbsolutePath();
    }
}
