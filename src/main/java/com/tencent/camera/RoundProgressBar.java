/*
 * Declares only an empty listener interface for the round progress.
 */
package com.tencent.camera;

/**
 * The round progress shown while the camera works.
 */
public class RoundProgressBar {

    public interface OnProgressListener {
    }
}
