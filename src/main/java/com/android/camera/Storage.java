/*
 * Saves camera pictures in two steps. createImageUri inserts a MediaStore row holding title, date,
 * type, size and place before any bytes exist. writeImage then writes the file under DIRECTORY and
 * updates that same row with the file size, orientation, dimensions and location. deleteImage
 * removes a row by its URI, and getAvailableSpace and ensureStorageDirectory check and prepare the
 * external DCIM/Camera folder.
 */
package com.android.camera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Where the camera's pictures go: files in DCIM/Camera, each with a row in the MediaStore.
 */
public class Storage {
    private static final String TAG = "CameraStorage";

    public static final String DCIM =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

    public static final String DIRECTORY = DCIM + "/Camera";

    /**
     * Negative sentinels returned by getAvailableSpace, so they can never be mistaken for a byte
     * count.
     */
    public static final long UNAVAILABLE = -1L;
    public static final long PREPARING = -2L;
    public static final long UNKNOWN_SIZE = -3L;

    public static String getFilePath(String title) {
        // createImageUri and writeImage both build the path this way, so passing the same title
        // links the row with the file.
        return DIRECTORY + '/' + title + ".jpg";
    }

    /**
     * Inserts a MediaStore row for a picture that is still to be written; null when the store
     * refuses it.
     */
    public static Uri createImageUri(ContentResolver resolver, String title, long date, int width, int height) {
        String path = getFilePath(title);
        ContentValues values = new ContentValues(7);
        values.put(ImageColumns.TITLE, title);
        values.put(ImageColumns.DISPLAY_NAME, title + ".jpg");
        values.put(ImageColumns.DATE_TAKEN, date);
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= 29) {
            // The media store of Android 10 and later places the row itself and refuses a path.
            values.put(MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        } else {
            values.put(ImageColumns.DATA, path);
        }
        values.put(MediaColumns.WIDTH, width);
        values.put(MediaColumns.HEIGHT, height);
        // Stays null when insert throws. writeImage then returns false at once for that URI.
        Uri uri = null;
        try {
            uri = resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable th) {
            // This can happen when the external volume is already mounted, but
            // MediaScanner has not notify MediaProvider to add that volume.
            // The picture is still safe and MediaScanner will find it and
            // insert it into MediaProvider. The only problem is that the user
            // cannot click the thumbnail to review the picture.
            Log.e(TAG, "Failed to new image" + th);
        }
        return uri;
    }

    /**
     * Writes the JPEG bytes, or else the bitmap as a JPEG, to the file of the title and completes
     * the MediaStore row. Returns false when nothing could be written.
     */
    public static boolean writeImage(ContentResolver resolver, Uri uri, String title, Location location,
            int orientation, byte[] jpeg, android.graphics.Bitmap bitmap, int width, int height) {
        if (uri == null) {
            return false;
        }
        String path = getFilePath(title);
        FileOutputStream out = null;
        try {
            // Creates DCIM/Camera when it is missing. A failure here shows up as the
            // FileOutputStream below throwing.
            new File(DIRECTORY).mkdirs();
            out = new FileOutputStream(path);
            // The encoded bytes win over the bitmap; a bitmap is encoded at JPEG quality 95. With
            // neither, false is returned and the finally block still closes the stream.
            if (jpeg != null) {
                out.write(jpeg);
            } else if (bitmap != null) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to write image", e);
            return false;
        } finally {
            Util.closeSilently(out);
        }

        ContentValues values = new ContentValues(5);
        // Read after the finally block has closed the stream, so the length counts every written
        // byte.
        values.put(ImageColumns.SIZE, new File(path).length());
        values.put(ImageColumns.ORIENTATION, orientation);
        values.put(MediaColumns.WIDTH, width);
        values.put(MediaColumns.HEIGHT, height);
        // Without a location, the latitude and longitude columns are left out of the update.
        if (location != null) {
            values.put(ImageColumns.LATITUDE, location.getLatitude());
            values.put(ImageColumns.LONGITUDE, location.getLongitude());
        }
        try {
            // A failed update returns false even though the file is already on disk.
            resolver.update(uri, values, null, null);
        } catch (Throwable th) {
            Log.e(TAG, "Failed to update image" + th);
            return false;
        }
        return true;
    }

    public static void deleteImage(ContentResolver resolver, Uri uri) {
        try {
            // Failures are only logged; the caller gets no result.
            resolver.delete(uri, null, null);
        } catch (Throwable th) {
            Log.e(TAG, "Failed to delete image: " + uri);
        }
    }

    /**
     * Bytes free for new pictures, or one of UNAVAILABLE, PREPARING, UNKNOWN_SIZE.
     */
    public static long getAvailableSpace() {
        String state = Environment.getExternalStorageState();
        // While the volume is still being checked the answer is PREPARING, and any other unmounted
        // state gives UNAVAILABLE, so callers can wait instead of failing.
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return PREPARING;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return UNAVAILABLE;
        }
        File dir = new File(DIRECTORY);
        // The folder is created before the check, so a DCIM/Camera that is missing but can be
        // created does not count as unavailable.
        dir.mkdirs();
        if (!dir.isDirectory() || !dir.canWrite()) {
            return UNAVAILABLE;
        }
        try {
            StatFs stat = new StatFs(DIRECTORY);
            // Example: 1000 free blocks of 4096 bytes give 4,096,000 bytes. Both values are longs,
            // so large volumes do not overflow.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            Log.i(TAG, "Fail to access external storage", e);
        }
        // Reached only when StatFs throws.
        return UNKNOWN_SIZE;
    }

    /**
     * Creates DCIM/Camera when it is missing, so that the first picture can be written.
     */
    public static void ensureStorageDirectory() {
        File dir = new File(DIRECTORY);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
