package com.android.camera;

/**
 * The photo module for phones whose preview goes through a SurfaceTexture. The camera screen
 * picks it only when SurfaceTexture is in use; it runs the preview as PhotoModule2_3 does.
 */
public class PhotoModule4_0 extends PhotoModule2_3 {
}
