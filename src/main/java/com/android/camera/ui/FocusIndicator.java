/*
 * Contract for showing focus progress: start, success, fail, and clear.
 */
package com.android.camera.ui;

public interface FocusIndicator {
    public void showStart();

    public void showSuccess(boolean timeout);

    public void showFail(boolean timeout);

    public void clear();
}
