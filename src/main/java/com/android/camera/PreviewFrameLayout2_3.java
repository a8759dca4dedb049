/*
 * Draws a preview frame overlay above the child views. After the children are drawn, it can cover
 * the whole view in opaque black for a brief shutter flash. It then draws composition guide lines,
 * stretched from two nine-patch drawables. setDrawTakePicture and setAssistLine set the two flags,
 * and each dispatchDraw pass reads both. The bitmaps are decoded once in the constructor and
 * reused on every draw.
 */
package com.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.tencent.ibg.camera.R;

public class PreviewFrameLayout2_3 extends PreviewFrameLayout
{
    @SuppressWarnings("unused")
    private static final String   TAG      = "PreviewFrameLayout23";
    /**
     * DISTANCEX is used as the top edge of the vertical lines and DISTANCEY as the left edge of
     * the horizontal lines, both 32 px.
     */
    private final float                   DISTANCEX = 32;
    private final float                   DISTANCEY = 32;
    private NinePatch                     np                  = null;
    private NinePatch                     npRotate            = null;
    private Bitmap                        mlineBitmap         = null;
    private Bitmap                        mlineRotateBitmap   = null;
    private RectF                         mlineRectF          = null;
    /**
     * 0 draws no lines, 1 draws lines at thirds, and 2 draws lines at the 0.38 and 0.62 fractions
     * of the width and height.
     */
    private int                           mCompositionType;
    private boolean                       mDawTakePicture;
    private Paint                         mPaint;
    public  PreviewFrameLayout2_3(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mlineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.compositionline_bg);
        // The nine-patch chunk is read from the decoded bitmap itself, so the drawable must be a
        // compiled nine-patch for the line to stretch along its length.
        np = new NinePatch(mlineBitmap, mlineBitmap.getNinePatchChunk(),null);
        mlineRotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.compositionline_transverse_bg);
        npRotate = new NinePatch(mlineRotateBitmap, mlineRotateBitmap.getNinePatchChunk(),null);
        mPaint = new Paint();
        // Opaque black, used only for the shutter flash rectangle.
        mPaint.setARGB(255,0,0,0);
        mPaint.setStyle(Paint.Style.FILL);
    }

  	@Override
  	public void setDrawTakePicture(boolean animation){
  		
  		mDawTakePicture  = animation;
  		
  		// The delayed runnable clears the flag and redraws, so the black cover lasts about 200 ms
  		// even if no caller turns it off.
  		if (mDawTakePicture) {
			// 避免黑屏长时间停留
			postDelayed(new Runnable() {
				@Override
				public void run() {
					mDawTakePicture = false;
					postInvalidate();
				}
			}, 200);
		}
  			
  		postInvalidate();
  	}
    @Override
    protected void dispatchDraw(Canvas canvas) 
    {
        // Children are drawn first so that the flash and the guide lines land on top of them.
        super.dispatchDraw(canvas);
        
        // 绘制拍照效果
        if (mDawTakePicture) {
        	canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		}
        
        // 0: no lines, 1: rule-of-thirds grid, 2: golden-ratio grid
        if (mCompositionType != 0)
        {
            int width = getWidth();
            int height = getHeight();
            if (mCompositionType == 1)
            {
                // Integer division places the lines. With a width of 720, the vertical lines start
                // at x 240 and 480, each as wide as the bitmap and running from y 32 to the
                // bottom.
                mlineRectF = new RectF(width / 3, DISTANCEX, width / 3 + mlineBitmap.getWidth(), height);
                np.draw(canvas, mlineRectF);
                mlineRectF = new RectF(width * 2 / 3, DISTANCEX, width * 2 / 3+ mlineBitmap.getWidth(), height);
                np.draw(canvas, mlineRectF);
                mlineRectF = new RectF(DISTANCEY, height / 3, width, height / 3 + mlineRotateBitmap.getHeight());
                npRotate.draw(canvas, mlineRectF);
                mlineRectF = new RectF(DISTANCEY, height * 2 / 3, width, height * 2 / 3  + mlineRotateBitmap.getHeight());
                npRotate.draw(canvas, mlineRectF);
            }
            else if (mCompositionType == 2)
            {
                // The casts truncate. With a width of 720, 273.6 becomes 273 and 446.4 becomes
                // 446.
                mlineRectF = new RectF((int) (width * 0.38), DISTANCEX, (int) (width * 0.38) + mlineBitmap.getWidth(), height);
                np.draw(canvas, mlineRectF);
                mlineRectF = new RectF((int) (width * 0.62), DISTANCEX, (int) (width * 0.62) + mlineBitmap.getWidth(), height);
                np.draw(canvas, mlineRectF);
                mlineRectF = new RectF(DISTANCEY, (int) (height * 0.38), width, (int) (height * 0.38) + mlineRotateBitmap.getHeight());
                npRotate.draw(canvas, mlineRectF);
                mlineRectF = new RectF(DISTANCEY, (int) (height * 0.62), width, (int) (height * 0.62) + mlineRotateBitmap.getHeight());
                npRotate.draw(canvas, mlineRectF);
            }
        }
    }

    @Override
    public void setAssistLine(boolean check)
    {
        if (check){
        	mCompositionType = 1;
        }
        else{
        	mCompositionType = 0;
        }
        // invalidate must be called on the UI thread, unlike setDrawTakePicture, which uses
        // postInvalidate.
        invalidate();
    }
}
