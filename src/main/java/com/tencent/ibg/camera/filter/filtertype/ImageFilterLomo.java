/*
 * Filter that draws the input into a fresh ARGB_8888 frame, lays a corner-mask texture over it
 * twice, and then runs native IFLomo on the frame. The mask is turned 90 degrees when rotate is
 * set. If the frame cannot be allocated or the mask cannot be decoded, null is returned.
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

public final class ImageFilterLomo extends ImageFilter {
	
	public Bitmap createImage(Bitmap image,boolean rotate){
		
		Bitmap result = null;
		Bitmap bmpOrign = image;
	    if(bmpOrign != null){		
		    Bitmap frame = Bitmap.createBitmap(bmpOrign.getWidth(), bmpOrign.getHeight(), Bitmap.Config.ARGB_8888);
		    if(frame != null){
		        Canvas canvas = new Canvas(frame);		        
		        canvas.drawBitmap(bmpOrign, 0, 0, null);

		        //corner mask
		        Bitmap n1 = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_corner_mask);	
		        if(rotate && n1 != null){
		        	n1 = ImageFilterManager.rotateBitmap(n1);
		        }
		        if(n1 != null){
			        Rect rt1 = new Rect(0,0,n1.getWidth(),n1.getHeight());
			        // The source rect is the whole mask and the destination is the whole image, so
			        // the mask is stretched to fit regardless of aspect ratio.
			        Rect rt2 = new Rect(0,0,bmpOrign.getWidth(),bmpOrign.getHeight());
			        
			        Paint p1 = new Paint();
			        // The first pass uses normal source-over at alpha 76, about 30%. The second
			        // reuses the same paint at 102, about 40%, with SCREEN, which only brightens.
			        p1.setAlpha(76);
			        canvas.drawBitmap(n1, rt1, rt2, p1);        

			        p1.setAlpha(102);
			        p1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
			        canvas.drawBitmap(n1, rt1, rt2, p1); 

			        canvas.save(Canvas.ALL_SAVE_FLAG);
			        canvas.restore();		        	

			        ImageFilterNative.IFLomo(frame);
			        result = frame;
		        }
		    }
	    }
	    
	    
	    return result;
	}
	
	@Override
	public Bitmap getExampleImage() {
		return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_btn_traditionallomo);
	}

	@Override
    public String getFilterName() {
        return m_context.getResources().getString(R.string.traditionallomo);
    }
}
