/*
 * Runs the native IFCurve3 routine over a mutable ARGB_8888 copy of the source and returns that
 * copy, so the source bitmap itself is not handed to the native code.
 */
package com.tencent.ibg.camera.filter.filtertype;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.ibg.camera.R;
import com.tencent.qpik.util.ImageFilterNative;

public final class ImageFilterX_Pro extends ImageFilter
{	
	@Override
	public Bitmap getExampleImage()
	{
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_btn_crossprocess);
	}
	
	@Override
	public Bitmap createImage(Bitmap sourceImage, boolean isPicture)
	{
		Bitmap result = null;
		// A null source returns null.
		if(null != sourceImage)
		{
			result = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
			ImageFilterNative.IFCurve3(result);
		}
		return result;
	}
	
	@Override
	public String getFilterName()
	{
		return m_context.getResources().getString(R.string.crossprocess);
	}
}
