/*
 * Feeds camera preview frames, as a QImage or raw bytes, to the native GL renderer while keeping
 * at most one upload pending: a frame arriving before the previous one was drawn only requests
 * another render. onDrawFrame clears the pending flag, and uploads run on the GL thread via
 * queueEvent.
 */
package com.garbelix.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

import com.valtetor.filter.GLSLRender;
import com.valtetor.filter.LensFilter;
import com.valtetor.filter.QImage;
import com.garbelix.camera_sdk.GLCameraPreview;
import com.tencent.camera_sdk.PhoneProperty;

import javax.microedition.khronos.opengles.GL10;

public class CameraPreview_23 extends GLCameraPreview {

	/**
	 * Written on the preview callback thread and the GL thread, hence volatile.
	 */
	private volatile boolean mWillDrawing;

	static{
		if(PhoneProperty.instance().isDelayDisplayGSLView() 
				|| !PhoneProperty.instance().isAdaptive()){
			// Applied once at class load on delayed-display or non-adaptive devices.
			SHOW_DELAY_COUNT = 7;
		}
	}
	
	public CameraPreview_23(Context context) {
		super(context);
	}

	public CameraPreview_23(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		mWillDrawing = false;
		super.onDrawFrame(gl);
	}

	@Override
	public void onPreviewFrame(final QImage image, final Camera camera) {
		if (mWillDrawing) {
			requestRender();
		} else if (mFilter != null) {
			mAcceptData = false;

			// 首帧到来时重置帧计数
			if (!mHaveFrame) {
				// The counter restarts only on the first frame after mHaveFrame was false.
				mHaveFrameCount = 0;
			}
			mHaveFrame = true;
			queueEvent(new Runnable() {
				public void run() {
					GLSLRender.nativeTextImage(image);
				}
			});
			requestRender();
			mWillDrawing = true;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, final int width,
			final int height) {
		if (mWillDrawing) {
			requestRender();
		} else if (mFilter != null) {
			mAcceptData = false;

			// 首帧到来时重置帧计数
			if (!mHaveFrame) {
				mHaveFrameCount = 0;
			}
			mHaveFrame = true;

			queueEvent(new Runnable() {
				public void run() {
					GLSLRender.nativePreviewData(data, width, height);
				}
			});
			requestRender();
			mWillDrawing = true;
		}
	}

	public boolean isNormalFilter() {
		if (mFilter != null && mFilter instanceof LensFilter) {
			return true;
		}
		return false;
	}
}
