/*
 * Draws a dial bitmap with a needle bitmap over it, rotated by pointerAngle degrees. Both images
 * are decoded in the constructor through BitmapUtils; if decoding throws, the error is logged and
 * onDraw skips any null bitmap. updateLayout, called by the constructor and setSize, derives the
 * radius, needle thickness and both target rectangles from size. setPointerAngle and setSize only
 * change fields, so the caller has to invalidate or relayout to see the change.
 */
package com.tencent.zebra.foundation.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tencent.ibg.camera.R;
import com.tencent.zebra.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public class SpeedPlateView extends View {
    private static final String logTag = SpeedPlateView.class.getSimpleName();

    private Context context;
    private Paint paint;
    private Bitmap plateBitmap;
    private RectF plateBounds;
    private Bitmap pointerBitmap;
    private RectF pointerBounds;
    private float centerY;
    private float centerX;
    protected float radius;//半径
    /**
     * updateLayout overwrites this in the constructor, so the start value of 24 is never drawn
     * with.
     */
    protected float pointerWidth = 24;
    public int pointerAngle = 0;
    protected float size;//控件的实际尺寸


    public SpeedPlateView(Context context) {
        this(context, null);
    }

    public SpeedPlateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedPlateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
        // Default diameter in pixels, taken from a dimension resource and used until setSize is
        // called.
        this.size = this.context.getResources().getDimension(R.dimen.speed_plate_default_size);
        InputStream inputStream = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            plateBitmap = BitmapUtils.decodeBitmap(context, "speedDirection", "speed_plate.png", 0, options);
            pointerBitmap = BitmapUtils.decodeBitmap(context, "speedDirection", "pointer.png", 0, options);


        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SpeedPlateView", String.valueOf(e.getMessage()));
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        updateLayout();

    }

    /**
     * With size 342: radius 171 and needle thickness 171 * 38 / 171 = 38. The dial rect is inset 3
     * px on each side (3..339). The needle rect spans the full 0..342 width and is 38 px tall
     * (157..195), centred 5 px below the centre.
     */
    protected void updateLayout() {
        radius = this.size / 2;
        pointerWidth = radius * 38 / 171;
        centerY = centerX = radius;//圆心
        plateBounds = new RectF(3, 3, 2 * radius - 3, 2 * radius - 3);
        pointerBounds = new RectF(0, centerY - pointerWidth / 2 + 5, centerX * 2, centerY + pointerWidth / 2 + 5);
    }

    public void setSize(int size) {
        this.size = size;
        updateLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.paint.reset();
        if (this.plateBitmap != null) {
            canvas.save();
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            canvas.drawBitmap(plateBitmap, null/*纹理坐标*/, plateBounds/*X轴Y轴坐标*/, paint);
            canvas.restore();
        }
        if (this.pointerBitmap != null) {
            canvas.save();
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            // The pivot sits 5 px below the centre, matching the shift in pointerBounds, so the
            // needle turns about its own middle.
            canvas.rotate(pointerAngle, centerX, centerY + 5);
            canvas.drawBitmap(pointerBitmap, null/*纹理坐标*/, pointerBounds/*X轴Y轴坐标*/, paint);
            canvas.restore();
        }
    }

    /**
     * Text that is not a whole number, including null, falls back to 0 through
     * NumberFormatException.
     */
    public void setPointerAngle(String angle) {
        int itmpPointAngle = 0;
        try {
            itmpPointAngle = Integer.valueOf(angle);
        } catch (NumberFormatException e) {

        }
        pointerAngle = itmpPointAngle;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // Without an exact spec, both sides use size, which keeps the view square.
        setMeasuredDimension(wMode == MeasureSpec.EXACTLY ? wSize : (int) size, hMode == MeasureSpec.EXACTLY ? hSize : (int) size);
    }
}
