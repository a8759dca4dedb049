/*
 * Applies the native tilt-shift routine to a mutable ARGB_8888 copy of the source and returns that
 * copy, so the source bitmap is never passed to the native code.
 */
package com.tencent.ibg.camera.filter.filtertype;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.ibg.camera.R;
import com.tencent.qpik.util.ImageFilterNative;

public class ImageFilterTiltShift extends ImageFilter
{

	@Override
	public Bitmap getExampleImage()
	{
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_btn_tiltshift);
	}
	
	@Override
	public Bitmap createImage(Bitmap sourceImage, boolean isPicture)
	{
		Bitmap localBitmap = null;
		if(null != sourceImage)
		{
			localBitmap = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
			// A null source or a failed copy gives null and skips the native call.
			if(null != localBitmap)
			{
				ImageFilterNative.IFTiltShift(localBitmap);
			}
		}
		return localBitmap;
	}
	
	@Override
	public String getFilterName()
	{
		return m_context.getResources().getString(R.string.tiltshift);
	}

}
