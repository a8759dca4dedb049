/*
 * Gathers small helpers: app version and device info from PackageManager and Build, a network type
 * mapped from Util's checks, and EXIF rational strings turned into signed degrees and metres. It
 * also prepares bitmaps for sharing. getOrResizeBitmap decodes a file in two passes: the first
 * reads the bounds to pick a power-of-two sample size, the second reads the pixels, and the result
 * is scaled once more if it is still too large. Cached JPEGs live in one folder on external
 * storage: saveMyBitmap writes there after a free-space check, and clearCache deletes files by
 * age.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.zebra.util.exception.SdCardFullException;
import com.tencent.zebra.util.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用版本、设备信息、EXIF 数值和分享用图片的工具方法。
 */
public final class QPUtil {
    private static final String TAG = "QPUtil";

    /** Longest side of a bitmap decoded for a thumbnail / for saving or sending. */
    private static final int THUMB_MAX_SIDE = 960;
    private static final int IMAGE_MAX_SIDE = 1600;

    private QPUtil() {
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns an empty string, not null, when the package can't be found or has no version
        // name.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when the package info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getImei(Context context) {
        return Util.getImei(context);
    }

    /** 0 unknown or none, 1 Wi-Fi, 2 3G or later, 3 2G. */
    public static int getNetworkType(Context context) {
        if (!Util.hasNetworkConnection(context)) {
            return 0;
        }
        if (Util.isWifiNetwork(context)) {
            return 1;
        }
        // Maps Util's mobile codes: 1 becomes 3 and 2 becomes 2. Any other code falls to 0, the
        // same as no network.
        switch (Util.checkMobileNetwork(context)) {
            case 1:
                return 3;
            case 2:
                return 2;
            default:
                return 0;
        }
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneVersion() {
        return Build.MODEL;
    }

    /**
     * An EXIF GPS rational "d/1,m/1,s/100" with its reference (N/S/E/W) in degrees; S and W are
     * negative. Null when the value can't be read.
     */
    public static Double ConvertRationalLatLonToDouble(String rationalString, String ref) {
        // Any malformed value, such as a missing part or a non-number, throws into the catch and
        // gives null.
        try {
            String[] parts = rationalString.split(",");
            double degrees = rational(parts[0]);
            double minutes = rational(parts[1]);
            double seconds = rational(parts[2]);
            // Example: "30/1,15/1,3600/100" is 30 + 15 / 60 + 36 / 3600 = 30.26 degrees.
            double result = degrees + minutes / 60.0 + seconds / 3600.0;
            // Any other ref, including null, leaves the value positive.
            if ("S".equals(ref) || "W".equals(ref)) {
                result = -result;
            }
            return result;
        } catch (Exception e) {
            Logger.d(TAG, "ConvertRationalLatLonToDouble bad value: " + rationalString);
            return null;
        }
    }

    /** An EXIF altitude rational with its reference ("1" = below sea level) in metres. */
    public static Double convertRationalAltToDouble(String rationalString, String ref) {
        try {
            double alt = rational(rationalString);
            // Any ref other than "1", including null, leaves it above sea level. "1500/10" with
            // ref "1" gives -150.0.
            if ("1".equals(ref)) {
                alt = -alt;
            }
            return alt;
        } catch (Exception e) {
            Logger.d(TAG, "convertRationalAltToDouble bad value: " + rationalString);
            return null;
        }
    }

    private static double rational(String s) {
        String[] pair = s.trim().split("/");
        double num = Double.parseDouble(pair[0]);
        // A value without a slash is taken as is. A zero denominator yields infinity or NaN rather
        // than an exception.
        return pair.length > 1 ? num / Double.parseDouble(pair[1]) : num;
    }

    /**
     * The picture at path, sampled down so its longest side stays within the thumbnail size
     * (thumb) or the sending size. Null when the file can't be decoded.
     */
    public static Bitmap getOrResizeBitmap(String path, boolean thumb) {
        int maxSide = thumb ? THUMB_MAX_SIDE : IMAGE_MAX_SIDE;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // A bounds-only decode reads the size without allocating pixels; the size stays
        // non-positive when the file can't be decoded.
        BitmapFactory.decodeFile(path, opts);
        int longest = Math.max(opts.outWidth, opts.outHeight);
        if (longest <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while half the current size still reaches the limit. 4000 px with a
        // limit of 960 goes to 2 (2000), then 4 (1000), and stops since 4000 / 8 = 500 < 960.
        while (longest / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        // Fresh options, so the real decode doesn't run in bounds-only mode.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null) {
            return null;
        }
        longest = Math.max(bmp.getWidth(), bmp.getHeight());
        // The sampled bitmap can still exceed the limit (1000 > 960 above), so it is scaled by
        // 0.96 to exactly 960 on its longest side.
        if (longest > maxSide) {
            float scale = (float) maxSide / longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)),
                    Math.max(1, (int) (bmp.getHeight() * scale)), true);
            // createScaledBitmap can return its source; recycling only a distinct source keeps the
            // result usable.
            if (scaled != bmp) {
                bmp.recycle();
            }
            bmp = scaled;
        }
        return bmp;
    }

    /**
     * The bitmap scaled to fit inside width x height, centred on a white canvas of that size.
     */
    public static Bitmap correctImageToFitIn(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }
        // The smaller ratio makes the whole picture fit. 400x200 into 300x300 scales by 0.75 to
        // 300x150, placed at top 75 with white above and below.
        float scale = Math.min((float) width / src.getWidth(), (float) height / src.getHeight());
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        // Always a new bitmap. src is not recycled, so the caller still owns it.
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        canvas.drawBitmap(src, null, new Rect(left, top, left + w, top + h), null);
        return out;
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 85; any transparency is lost.
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        // After a recycle the caller must not use bmp again.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    private static File getCacheDir() {
        return new File(Environment.getExternalStorageDirectory(), "tencent/StoryCam/.cache");
    }

    /**
     * Saves the bitmap as a JPEG named name in the cache folder on the SD card and returns its
     * path.
     */
    public static String saveMyBitmap(String name, Bitmap bmp) throws IOException, SdCardFullException {
        File dir = getCacheDir();
        // Fails only when the folder is missing and can't be made; mkdirs also creates the missing
        // parent folders.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        StatFs stat = new StatFs(dir.getPath());
        // Requires 4 bytes per pixel of free space, the uncompressed ARGB size, as the bar: a
        // 1600x1200 bitmap needs 7,680,000 bytes.
        if (stat.getAvailableBytes() < (long) bmp.getWidth() * bmp.getHeight() * 4) {
            throw new SdCardFullException("sdcard full when saving " + name);
        }
        // Saving again under the same name overwrites the earlier file.
        File file = new File(dir, name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // close sits in finally, so the file handle is released even when compress or flush
        // throws.
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /** Deletes the cached pictures older than days days (0 deletes them all). */
    public static void clearCache(int days) {
        File[] files = getCacheDir().listFiles();
        if (files == null) {
            return;
        }
        // With 7 days the limit lies a week back; with 0 it is now, so every file qualifies.
        long limit = System.currentTimeMillis() - days * 24L * 3600L * 1000L;
        for (File f : files) {
            // Only files are deleted; subfolders and their contents stay.
            if (f.isFile() && f.lastModified() <= limit) {
                f.delete();
            }
        }
    }

    public static void DisplayInfo(String info) {
        Util.DisplayInfo(info);
    }
}
