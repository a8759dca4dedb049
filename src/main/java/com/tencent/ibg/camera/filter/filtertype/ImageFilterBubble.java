/*
 * Filter that runs the native IFBibble pass on a copy of the input and draws the result into a
 * fresh frame bitmap. It then blends a bubble texture from resources over the frame twice, once
 * with LIGHTEN and once with SCREEN. The texture is turned 90 degrees first when rotate is set,
 * and any failed allocation or decode yields null.
 */
package com.tencent.ibg.camera.filter.filtertype;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.tencent.ibg.camera.R;
import com.tencent.qpik.util.ImageFilterNative;

public final class ImageFilterBubble extends ImageFilter {
	
	public Bitmap createImage(Bitmap image,boolean rotate){
		
		Bitmap result = null;
		Bitmap bmpOrign = image;
		if(bmpOrign != null){		
		    final int width = bmpOrign.getWidth();
		    final int height = bmpOrign.getHeight();
		    
		    Bitmap filtered = bmpOrign.copy(Bitmap.Config.ARGB_8888, true);
		    
		    if(filtered != null){
		        ImageFilterNative.IFBibble(filtered);

		        final Bitmap bmpFrame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		        
		        if(bmpFrame != null){
			        Canvas canvasFrame = new Canvas(bmpFrame);
			        canvasFrame.drawBitmap(filtered, 0, 0, null);
			        // The filtered copy is no longer needed once it is drawn into the frame, so it
			        // is recycled here.
			        if(filtered != null && !filtered.isRecycled()){
			            filtered.recycle();
			        }
			        //buble color
			        Bitmap c1 = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_bibble);
			        if(rotate && c1 != null){
			        	c1 = ImageFilterManager.rotateBitmap(c1);
			        }
			        
			        if(c1 != null){
				        
				        Rect r1 = new Rect(0,0,c1.getWidth(),c1.getHeight());
				        Rect r2 = new Rect(0,0,bmpOrign.getWidth(),bmpOrign.getHeight());
				        int w1,h1;
				        // Scales the texture to cover the image while keeping its aspect ratio: a
				        // 100x200 texture on a 300x300 image gives w1 = 150 and h1 = 600, and w1
				        // is raised to 300, so the texture is drawn at 300x600 and its lower part
				        // falls outside the canvas.
				        w1 = (r1.right * r2.bottom)/r1.bottom;
				        h1 = (r1.bottom * r2.right)/r1.right;
				        w1 = w1 < r2.right ? r2.right : w1;
				        h1 = h1 < r2.bottom ? r2.bottom : h1;
				        Rect r = new Rect(0,0,w1,h1);
				        
				        Paint p = new Paint();
				        
				        // Alpha 26 of 255 is about 10%; the second pass below uses 76, about 30%.
				        p.setAlpha(26);
				        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
				        canvasFrame.drawBitmap(c1, r1, r, p);
				        
				        p.setAlpha(76);
				        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
				        canvasFrame.drawBitmap(c1, r1, r, p);
				        
				        if(c1 != null && !c1.isRecycled()){
				            c1.recycle();
				        }
				        
				        canvasFrame.save(Canvas.ALL_SAVE_FLAG);
				        canvasFrame.restore();
				        
				        result = bmpFrame;
			        }
		        }
		    }
		}
		return result;
	}
	
	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_btn_bubble);
	}

	@Override
    public String getFilterName() {
        return m_context.getResources().getString(R.string.bubbles);
    }
}
