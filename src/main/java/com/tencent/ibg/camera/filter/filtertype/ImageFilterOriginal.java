/*
 * Leaves images unchanged: createImage returns the very bitmap it receives, not a copy, so a
 * caller that recycles the result also recycles the source.
 */
package com.tencent.ibg.camera.filter.filtertype;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.ibg.camera.R;

public class ImageFilterOriginal extends ImageFilter
{
	@Override
	public Bitmap getExampleImage()
	{
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_btn_original);
	}
	
	@Override
	public Bitmap createImage(Bitmap sourceImage, boolean isPicture)
	{
		return sourceImage;
	}
	
	@Override
	public String getFilterName()
	{
		return m_context.getResources().getString(R.string.original);
	}
}
