/*
 * Sets up every instance in its constructor as an indeterminate spinner that a touch outside
 * cannot dismiss, whatever theme is passed.
 */
package com.android.camera.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog the camera screen shows while it works: indeterminate and not cancelable
 * by a touch outside.
 */
public class LoadingProgressDialog extends ProgressDialog {

    public LoadingProgressDialog(Context context, int theme) {
        super(context, theme);
        setIndeterminate(true);
        setCanceledOnTouchOutside(false);
    }
}
