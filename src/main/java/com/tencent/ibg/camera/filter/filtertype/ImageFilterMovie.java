/*
 * Filter built in two stages. The input is drawn into r1 with a semi-transparent colour wash and
 * passed to native IFMovie. r1 is then copied into r2 and recycled, a light-effect texture is
 * screened over r2, and a frame texture is drawn on top. When rotate is set only the light effect
 * is turned, while the frame is always drawn as decoded. result stays null unless every allocation
 * and both decodes succeed.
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

public class ImageFilterMovie extends ImageFilter {
	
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
	            // The alpha byte 0x33 is 51 of 255, about 20%, drawn with the default SRC_OVER
	            // mode so the tint lies evenly over the whole image.
	            canvas1.drawColor(0x336666FF);

	            canvas1.save(Canvas.ALL_SAVE_FLAG);
	            canvas1.restore();
	          
	           ImageFilterNative.IFMovie(r1);
	                 
	            final Bitmap r2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	            
	            if(r2 != null){
	                final Canvas canvas2 = new Canvas(r2);
	                canvas2.drawBitmap(r1, 0, 0, null);
	                
	                // r1 has been copied into r2 and is recycled here, so nothing below may read
	                // it.
	                if(r1 != null && !r1.isRecycled()){
	                    r1.recycle();
	                }
	                Resources res = m_context.getResources();
	                //light effect
	                Bitmap b1 = BitmapFactory.decodeResource(res, R.drawable.filter_light_effect);
	                if(rotate && b1 != null){
	                	b1 = ImageFilterManager.rotateBitmap(b1);
	                }	                
	                if(b1 != null){
		                
		                Rect r_1 = new Rect(0,0,b1.getWidth(),b1.getHeight());
		                Rect r_2 = new Rect(0,0,bmpOrign.getWidth(),bmpOrign.getHeight());
		                
		                Paint p1 = new Paint();
		                // Alpha 16 of 255 is about 6%, so the SCREEN pass only slightly brightens
		                // the image.
		                p1.setAlpha(16);
		                p1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		                canvas2.drawBitmap(b1, r_1, r_2, p1);
		                
		                //frame
		                Bitmap b2 = BitmapFactory.decodeResource(res, R.drawable.filter_movie_frame);
		                if(b2 != null){
				                Rect rt1 = new Rect(0,0,b2.getWidth(),b2.getHeight());
				                Rect rt2 = new Rect(0,0,bmpOrign.getWidth(),bmpOrign.getHeight());
				                // A null paint draws the frame fully opaque with source-over,
				                // stretched from its own size to the whole image, so transparent
				                // parts of the frame let the picture show through.
				                canvas2.drawBitmap(b2, rt1, rt2,  null);
				                
				                if(b2 != null && !b2.isRecycled()){
				                    b2.recycle();
				                }
				                canvas2.save(Canvas.ALL_SAVE_FLAG);
				                canvas2.restore();
				                
				                result = r2;
				           
		                }
	                }
	            }
	        }
		    
		}
	    
	    
	    return result;
	}
	
	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_btn_movie);
	}

	@Override
    public String getFilterName() {
        return m_context.getResources().getString(R.string.movie);
    }
}
