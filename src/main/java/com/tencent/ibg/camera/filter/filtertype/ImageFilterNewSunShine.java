/*
 * Brightens a bitmap by copying it onto a new ARGB_8888 canvas and blending three drawable
 * overlays over it, each stretched to the source size. Order matters: LIGHTEN, then SCREEN, then
 * plain SRC_OVER, and each pass blends with what the earlier passes left. With isPicture true,
 * every overlay first goes through ImageFilterManager.rotateBitmap.
 */
package com.tencent.ibg.camera.filter.filtertype;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.tencent.ibg.camera.R;

public final class ImageFilterNewSunShine extends ImageFilter
{
	@Override
	public Bitmap getExampleImage()
	{
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_btn_newsunshine);
	}
	
	@Override
	public Bitmap createImage(Bitmap sourceImage, boolean isPicture)
	{
		Bitmap localBitmap = null;
		if(null != sourceImage)
		{
			int width = sourceImage.getWidth();
			int height = sourceImage.getHeight();
			Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			if(null != output)
			{
				Canvas localCanvas = new Canvas(output);
				localCanvas.drawBitmap(sourceImage, 0F, 0F, null);
				Resources resources = m_context.getResources();
				Bitmap map = BitmapFactory.decodeResource(resources, R.drawable.filter_sunshine1);
				if(isPicture == true && null != map)
				{
					map = ImageFilterManager.rotateBitmap(map);
				}
				if(null != map)
				{
					// Mapping the full overlay bounds onto the full source bounds makes each
					// overlay cover the whole image, whatever the overlay's own size.
					Rect src = new Rect(0, 0, map.getWidth(), map.getHeight());
					Rect dest = new Rect(0, 0, sourceImage.getWidth(), sourceImage.getHeight());
					Paint paint = new Paint();
					// Alpha runs from 0 to 255, so 35 lets only a faint share of this layer
					// through; LIGHTEN keeps the lighter of each overlay channel and base channel.
					paint.setAlpha(35);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
					localCanvas.drawBitmap(map, src, dest, paint);
					map = BitmapFactory.decodeResource(resources, R.drawable.filter_sunshine2);
					if(isPicture == true && null != map)
					{
						map = ImageFilterManager.rotateBitmap(map);
					}
					paint.setAlpha(90);
					// SCREEN gives s + d - s*d per channel, so 0.5 over 0.5 becomes 0.75 before
					// the alpha of 90 scales the layer.
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
					localCanvas.drawBitmap(map, src, dest, paint);
					map = BitmapFactory.decodeResource(resources, R.drawable.filter_sunshine3);
					if(isPicture == true && null != map)
					{
						map = ImageFilterManager.rotateBitmap(map);
					}
					paint.setAlpha(85);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
					localCanvas.drawBitmap(map, src, dest, paint);
					if((map != null) && (!map.isRecycled()))
					{
						map.recycle();
					}
					localCanvas.save(Canvas.ALL_SAVE_FLAG);
					localCanvas.restore();
					// Output is returned only if the first overlay decoded; otherwise the method
					// returns null.
					localBitmap = output;
				}
			}
		}
		return localBitmap;
	}
	
	@Override
	public String getFilterName()
	{
		return m_context.getResources().getString(R.string.newsunshine);
	}
}
