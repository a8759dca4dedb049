/*
 * Reads the EXIF orientation of an in-memory JPEG and turns it into a rotation in degrees.
 */
package com.android.camera_sdk;

import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class Exif {
    private static final String TAG = "CameraExif";

    /**
     * Returns the rotation in degrees (0, 90, 180 or 270) that the EXIF orientation tag of the
     * JPEG asks for, or 0 when there is none.
     */
    public static int getOrientation(byte[] jpeg) {
        if (jpeg == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            // A missing tag reads as ORIENTATION_NORMAL. Mirrored or transposed values fall to the
            // default, so e.g. ORIENTATION_FLIP_HORIZONTAL gives 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable EXIF data is logged and treated as no rotation rather than failing the
            // caller.
            Log.e(TAG, "cannot read exif", e);
            return 0;
        }
    }
}
