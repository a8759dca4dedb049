/*
 * Gives a bitmap an old-television look in four layers. First, the native IFOldTV pass runs on a
 * mutable ARGB_8888 copy of the source. Then a flat colour wash covers the whole canvas, and two
 * drawable overlays are stretched to the source size. When isPicture is true, each overlay first
 * goes through ImageFilterManager.rotateBitmap.
 */
package com.tencent.ibg.camera.filter.filtertype;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.tencent.ibg.camera.R;
import com.tencent.qpik.util.ImageFilterNative;

public class ImageFilterOldTV extends ImageFilter
{
	@Override
	public Bitmap getExampleImage()
	{
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_btn_tv);
	}
	
	@Override
	public Bitmap createImage(Bitmap sourceImage, boolean isPicture)
	{
		Bitmap localBitmap = null;
		if(null != sourceImage)
		{
			int width = sourceImage.getWidth();
			int height = sourceImage.getHeight();
			// IFOldTV is handed this copy, so sourceImage itself never goes to the native code.
			Bitmap temp = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
			ImageFilterNative.IFOldTV(temp);
			Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			if(null != output)
			{
				Canvas canvas = new Canvas(output);
				canvas.drawBitmap(temp, 0F, 0F, null);
				canvas.drawColor(0x3FAB9C80);
				// The copy's pixels are already on output, so it is freed before the overlays are
				// decoded.
				if((null != temp) && (!temp.isRecycled()))
				{
					temp.recycle();
				}
				Resources resources = m_context.getResources();
				Bitmap overlayBitmap = BitmapFactory.decodeResource(resources, R.drawable.filter_tv_overlay);
				if(isPicture == true && null != overlayBitmap)
				{
					overlayBitmap = ImageFilterManager.rotateBitmap(overlayBitmap);
				}
				if(null != overlayBitmap)
				{
					Rect src = new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());
					Rect dest = new Rect(0, 0, sourceImage.getWidth(), sourceImage.getHeight());
					canvas.drawBitmap(overlayBitmap, src, dest, null);
					overlayBitmap = BitmapFactory.decodeResource(resources, R.drawable.filter_oldtv_mask);
					if(isPicture == true && null != overlayBitmap)
					{
						overlayBitmap = ImageFilterManager.rotateBitmap(overlayBitmap);
					}
					if(null != overlayBitmap)
					{
						// src is rebuilt because the mask's size may differ from the first
						// overlay's; dest stays the source bounds.
						src = new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());
						canvas.drawBitmap(overlayBitmap, src, dest, null);
						if((overlayBitmap != null) && (!overlayBitmap.isRecycled()))
						{
							overlayBitmap.recycle();
						}
						canvas.save(Canvas.ALL_SAVE_FLAG);
						canvas.restore();
						// Output is returned only when both overlays decode; a failed decode
						// leaves the result null.
						localBitmap = output;
					}
				}
			}
		}
		return localBitmap;
	}
	
	@Override
	public String getFilterName()
	{
		return m_context.getResources().getString(R.string.tv);
	}
}
