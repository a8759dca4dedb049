/*
 * Declares the preview lifecycle callbacks and a snapshot request that a camera preview
 * implementation answers.
 */
package com.garbelix.camera_sdk;

/**
 * A preview that follows the camera's preview lifecycle and can take a snapshot of what it shows.
 */
public interface CameraPreview {
    public void onPreviewPause();

    public void onPreviewResume();

    public void onStartPreview();

    public void onEndPreview();

    public void Snapshot();
}
