/*
 * Writes raw JPEG bytes unchanged to a fixed file in the activity's private files directory and
 * returns its absolute path.
 */
package com.tencent.utils;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the camera's JPEG as it came, with its EXIF, in the app's own files, so that the
 * shooting data can be read and copied after the picture has been edited.
 */
public class SquarePhotoSaver {
    private static final String FILE_NAME = "capture_src.jpg";

    /**
     * Returns the path of the saved copy, or null when it could not be written.
     */
    public static String save(byte[] jpeg, Activity activity) {
        // The name is fixed, so every save overwrites the previous copy.
        File file = new File(activity.getFilesDir(), FILE_NAME);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(jpeg);
            // The path is returned from inside try; the finally block still closes the stream
            // first.
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // Write errors are printed and reported as null rather than thrown.
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
