/*
 * Filter that copies the input into a mutable ARGB_8888 bitmap and applies the native IFHDR pass
 * to that copy, leaving the input unchanged.
 */
package com.tencent.ibg.camera.filter.filtertype;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.ibg.camera.R;
import com.tencent.qpik.util.ImageFilterNative;

public final class ImageFilterHDR extends ImageFilter {

	
	public Bitmap createImage(Bitmap image,boolean rotate){
		
		Bitmap result = null;
		Bitmap bmpOrign = image;
		
		// A null input or a failed copy returns null; rotate is not used.
		if(bmpOrign != null){		
		    result = bmpOrign.copy(Bitmap.Config.ARGB_8888, true);
		    if(result != null){
		        ImageFilterNative.IFHDR(result);
		    }
		}
	    
	    
	    return result;
	}
	
	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_btn_hdr);
	}

	@Override
    public String getFilterName() {
        return m_context.getResources().getString(R.string.hdr);
    }
}
