/*
 * Path of DCIM/Camera on external storage, resolved once at class load; nothing here creates the
 * folder.
 */
package com.tencent.gallery.util;

import android.os.Environment;

public class GalleryPaths {
    public static final String cameraDirectory = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).toString() + "/Camera";
}
