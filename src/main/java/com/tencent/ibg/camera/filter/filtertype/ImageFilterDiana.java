/*
 * Filter that copies the input into a mutable ARGB_8888 bitmap and applies the native IFDiana pass
 * to that copy, leaving the input unchanged.
 */
package com.tencent.ibg.camera.filter.filtertype;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.ibg.camera.R;
import com.tencent.qpik.util.ImageFilterNative;

public final class ImageFilterDiana extends ImageFilter {
	
	public Bitmap createImage(Bitmap image,boolean rotate){
		
		Bitmap result = null;
		
		Bitmap bmpOrign = image;
		
		// The do/while(false) block exists only so a null input can break out and return null.
		do{
			
			if(bmpOrign == null){
				break;
			}
		
			result = bmpOrign.copy(Bitmap.Config.ARGB_8888, true);
		
			ImageFilterNative.IFDiana(result);
	    
		}while(false);
	    
	    return result;
	}
	
    @Override
    public Bitmap getExampleImage() {
        return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_btn_diana);
    }

    @Override
    public String getFilterName() {
        return m_context.getResources().getString(R.string.diana);
    }
}
