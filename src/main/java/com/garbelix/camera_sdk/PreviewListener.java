package com.garbelix.camera_sdk;

/**
 * Listener handed to a preview through setPreviewListener.
 */
public interface PreviewListener {
}
