/*
 * Checked exception that CameraHolder.open throws, wrapping the runtime or IO failure from opening
 * or reconnecting the camera.
 */
package com.android.camera_sdk;

/**
 * Thrown when the camera cannot be opened or is already held by another client.
 */
public class CameraHardwareException extends Exception {

    private static final long serialVersionUID = 1L;

    public CameraHardwareException(Throwable t) {
        super(t);
    }
}
