/*
 * Filter that copies the input into a mutable ARGB_8888 bitmap and runs the native IFBW pass on
 * that copy, so the caller's bitmap is left as it was.
 */
package com.tencent.ibg.camera.filter.filtertype;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.ibg.camera.R;
import com.tencent.qpik.util.ImageFilterNative;

public class ImageFilterBW extends ImageFilter {
	
	/**
	 * Returns null for a null input or a failed copy; rotate is ignored.
	 */
	public Bitmap createImage(Bitmap image,boolean rotate){
		Bitmap result = null;
		Bitmap bmpOrign = image;
		if(bmpOrign != null){
		    result = bmpOrign.copy(Bitmap.Config.ARGB_8888, true);
		    if(result != null){
		        ImageFilterNative.IFBW(result);
		    }
		}
		return result;
	}
	
	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_btn_bw);
	}

	@Override
    public String getFilterName() {
        return m_context.getResources().getString(R.string.bw);
    }
}
