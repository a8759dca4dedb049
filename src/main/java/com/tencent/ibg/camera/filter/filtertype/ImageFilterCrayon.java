/*
 * Crayon-style filter built in two stages. The input is copied into r1, a noise texture is
 * screened over it, a brush texture is drawn on top, and native IFCrayon1 runs on r1. r1 is then
 * copied into r2 and recycled, a texture is multiplied over r2, and native IFCrayon2 finishes it.
 * The do/while(false) block lets any failed allocation or decode break out early with a null
 * result.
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

public class ImageFilterCrayon extends ImageFilter {

    public Bitmap createImage(Bitmap image,boolean rotate){

        Bitmap result = null;

        Bitmap bmpOrign = image;
        
        do{
            if(bmpOrign == null){
                break;
            }
            
            final int w = bmpOrign.getWidth();
            final int h = bmpOrign.getHeight();
            
            final Bitmap r1 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if(r1 == null){
                break;
            }
            
            final Canvas canvas1 = new Canvas(r1);

            Rect rt1;
            Rect rt2;
            Paint p1;
            
            Resources res = m_context.getResources();
            
            canvas1.drawBitmap(bmpOrign, 0, 0, null);

            //noise
            Bitmap n1 = BitmapFactory.decodeResource(res, R.drawable.filter_crayon_noise);
            // When rotate is set, each overlay is turned 90 degrees before being stretched over
            // the whole image through rt2.
            if(rotate && n1 != null){
            	n1 = ImageFilterManager.rotateBitmap(n1);
            }            
            if(n1 == null){
                break;
            }
            rt1 = new Rect(0,0,n1.getWidth(),n1.getHeight());
            rt2 = new Rect(0,0,bmpOrign.getWidth(),bmpOrign.getHeight());
            
            p1 = new Paint();
            // Alpha 153 of 255 draws the noise at 60% strength with SCREEN, which can only
            // brighten the pixels below.
            p1.setAlpha(153);
            p1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            canvas1.drawBitmap(n1, rt1, rt2, p1);

            //brush
            Bitmap n2 = BitmapFactory.decodeResource(res, R.drawable.filter_crayon_brush);
            if(rotate && n2 != null){
            	n2 = ImageFilterManager.rotateBitmap(n2);
            }                        
            if(n2 == null){
                break;
            }
            rt1 = new Rect(0,0,n2.getWidth(),n2.getHeight());
            rt2 = new Rect(0,0,bmpOrign.getWidth(),bmpOrign.getHeight());
            // A null paint draws the brush at full opacity with normal source-over blending.
            canvas1.drawBitmap(n2, rt1, rt2, null);
            
            canvas1.save(Canvas.ALL_SAVE_FLAG);
            canvas1.restore();
            // The first native pass must run after both overlays are drawn, since it works on the
            // composited r1.
            ImageFilterNative.IFCrayon1(r1);
            
            final Bitmap r2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            
            if(r2 == null){
                break;
            }
            
            final Canvas canvas2 = new Canvas(r2);
            canvas2.drawBitmap(r1, 0, 0, null);
            // r1 has been copied into r2 and is recycled here; a break after this point still
            // leaves result null.
            if(r1 != null && !r1.isRecycled()){
                r1.recycle();
            }
            
            Bitmap n3 = BitmapFactory.decodeResource(res, R.drawable.filter_crayon_texture);
            if(rotate && n3 != null){
            	n3 = ImageFilterManager.rotateBitmap(n3);
            }
            if(n3 == null){
                break;
            }
            rt1 = new Rect(0,0,n3.getWidth(),n3.getHeight());
            rt2 = new Rect(0,0,bmpOrign.getWidth(),bmpOrign.getHeight());
            // p1 still carries the SCREEN mode from the noise pass, so both alpha and mode are
            // reset: 178 of 255 is about 70%, and MULTIPLY can only darken.
            p1.setAlpha(178);
            p1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            canvas2.drawBitmap(n3, rt1, rt2, p1);
            if(n3 != null && !n3.isRecycled()){
                n3.recycle();
            }
            
            canvas2.save(Canvas.ALL_SAVE_FLAG);
            canvas2.restore();
            ImageFilterNative.IFCrayon2(r2);
            
            result = r2;
        }while(false);

        return result;
    }

    @Override
    public Bitmap getExampleImage() {
        return BitmapFactory.decodeResource(m_context.getResources(), R.drawable.filter_btn_crayon);
    }

    @Override
    public String getFilterName() {
        return m_context.getResources().getString(R.string.crayon);
    }
}
