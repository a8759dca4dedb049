/*
 * Filter that copies the input into a mutable ARGB_8888 bitmap and applies the native IFEnhance
 * pass to that copy, leaving the input unchanged.
 */
package com.tencent.ibg.camera.filter.filtertype;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.ibg.camera.R;
import com.tencent.qpik.util.ImageFilterNative;

public class ImageFilterEnhance extends ImageFilter {
	
	public Bitmap createImage(Bitmap image,boolean rotate){

		Bitmap result = null;
	    // Each break leaves the do/while(false) block early: a null input or a failed copy returns
	    // null, and rotate is never read.
	    do{
	        Bitmap bmpOrign = image;
	        if(bmpOrign == null){
	            break;
	        }
	
	        result = bmpOrign.copy(Bitmap.Config.ARGB_8888, true);
	        if(result == null){
	            break;
	        }

	        ImageFilterNative.IFEnhance(result);
	        
	    }while(false);

	    return result;
	}
	
	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_btn_enhance);
	}

	@Override
    public String getFilterName() {
        return m_context.getResources().getString(R.string.enhance);
    }

}
