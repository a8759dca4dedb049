/*
 * Feature flags computed once from SDK_INT when the class loads; because they are mutable statics,
 * a change made by one screen is seen by every reader in the process.
 */
package com.tencent.gallery.common_sdk;

import android.os.Build;

/**
 * What the platform offers to the camera. The flags are not final: the camera screen turns
 * HAS_SURFACE_TEXTURE off to use the plain SurfaceHolder preview.
 */
public class ApiHelper {
    public static boolean HAS_SURFACE_TEXTURE = Build.VERSION.SDK_INT >= 11;

    public static boolean HAS_CAMERAINFO = Build.VERSION.SDK_INT >= 9;

    public static boolean HAS_AUTO_FOCUS_MOVE_CALLBACK = Build.VERSION.SDK_INT >= 16;

    public static boolean HAS_FACE_DETECTION = Build.VERSION.SDK_INT >= 14;
}
