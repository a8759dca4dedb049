/*
 * An image view whose detach handler only logs, so on leaving the window it neither clears its
 * drawable nor lowers that drawable's display count, nor runs the ImageView detach logic.
 */
package com.tencent.zebra.util.loadimage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

public class RecyclingImageView2 extends RecyclingImageView {

	public RecyclingImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public RecyclingImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	// Intentionally skips the parent's detach handling
	@Override
	protected void onDetachedFromWindow() {
		Log.d("RecyclingImageView2", "[onDetachedFromWindow] do nothing,since customize GradView detach abnormal");
	}
}
