/*
 * Lets a view turn its content to a new orientation, either at once or animated.
 */
package com.android.camera.ui;

public interface Rotatable {
    // Set parameter 'animation' to true to have animation when rotation.
    public void setOrientation(int orientation, boolean animation);
}
