package com.android.camera;

/**
 * Records where pictures are taken.
 */
public class LocationManager {

    public interface Listener {
    }
}
