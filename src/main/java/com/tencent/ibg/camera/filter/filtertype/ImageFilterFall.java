/*
 * Filter built in two stages. The input is copied into r1, tinted with two semi-transparent colour
 * fills, and passed to native IFFall1. r1 is then copied into r2 and recycled, a texture from
 * resources is lightened over r2, and native IFFall2 finishes it. A failed allocation or decode
 * anywhere yields null, and rotate only affects the texture.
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
import com.tencent.qpik.util.ImageFilterNative;

public class ImageFilterFall extends ImageFilter {

	
	public Bitmap createImage(Bitmap image,boolean rotate){
		
		Bitmap result = null;
		
		Bitmap bmpOrign = image;
		
		if(bmpOrign != null){		
		    final int w = bmpOrign.getWidth();
		    final int h = bmpOrign.getHeight();
		    
		    final Bitmap r1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		    if(r1 != null){
	            final Canvas canvas1 = new Canvas(r1);

	            canvas1.drawBitmap(bmpOrign, 0, 0, null);
	            
	            // The top byte of each colour is its alpha. 0x66 is 102 of 255, about 40%, drawn
	            // with LIGHTEN so each channel keeps the lighter of tint and pixel. 0x33 is 51,
	            // about 20%, drawn with the default SRC_OVER.
	            canvas1.drawColor(0x664E2E56,PorterDuff.Mode.LIGHTEN);
	            canvas1.drawColor(0x33553068);

	            canvas1.save(Canvas.ALL_SAVE_FLAG);
	            canvas1.restore();
	            
 	           ImageFilterNative.IFFall1(r1);
 	           
	            final Bitmap r2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888); 
	            
	            if(r2 != null){            
	                final Canvas canvas2 = new Canvas(r2);
	                canvas2.drawBitmap(r1, 0, 0, null);
	                
	                // r1 has been copied into r2 and is recycled here, so it must not be used
	                // after this line.
	                if(r1 != null && !r1.isRecycled()){
	                    r1.recycle();
	                }
	                
	                Resources res = m_context.getResources();
	                Bitmap n1 = BitmapFactory.decodeResource(res, R.drawable.fall);
	                if(rotate && n1 != null){
	                	n1 = ImageFilterManager.rotateBitmap(n1);
	                }
	                if(n1 != null){

	                    Rect rt1 = new Rect(0,0,n1.getWidth(),n1.getHeight());
	                    Rect rt2 = new Rect(0,0,bmpOrign.getWidth(),bmpOrign.getHeight());
	                    
	                    Paint p1 = new Paint();
	                    p1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
	                    // Alpha 102 is about 40%; the texture is stretched from rt1 to the full
	                    // image size in rt2.
	                    p1.setAlpha(102);
	                    canvas2.drawBitmap(n1, rt1, rt2, p1);
	                    
	                    if(n1 != null && !n1.isRecycled()){
	                        n1.recycle();
	                    }
	                    canvas2.save(Canvas.ALL_SAVE_FLAG);
	                    canvas2.restore();
	                    
		 	           ImageFilterNative.IFFall2(r2);
		 	           
	                    result = r2;
	                }
	            }
		    }
		}
	    
	    
	    return result;
	}
	
	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_btn_autumn);
	}

	@Override
    public String getFilterName() {
        return m_context.getResources().getString(R.string.autumn);
    }
}
