/*
 * Draws its image as usual, then lays a translucent black fill over the image rect everywhere
 * except the inner rect, so only the inner area keeps full brightness. setRect must run before the
 * first draw, which reads both rects.
 */
package com.tencent.zebra.ui.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.widget.ImageView;

class HighlightView extends ImageView
{
  private Rect mImageRect;
  private Rect mInnerRect;
  private Paint paint = new Paint();

  public HighlightView(Context paramContext)
  {
    super(paramContext);
    if (Build.VERSION.SDK_INT >= 11)
      setLayerType(1, null);
  }

  public void draw(Canvas paramCanvas)
  {
    super.draw(paramCanvas);
    this.paint.setColor(-16777216);
    this.paint.setStyle(Paint.Style.FILL);
    // Alpha 160 of 255 dims the image while leaving it visible.
    this.paint.setAlpha(160);
    paramCanvas.save();
    // darken everything outside the inner rect
    paramCanvas.clipRect(this.mInnerRect, Region.Op.XOR);
    paramCanvas.drawRect(this.mImageRect, this.paint);
    paramCanvas.restore();
  }

  public void setRect(Rect imageRect, Rect innerRect)
  {
    this.mInnerRect = innerRect;
    this.mImageRect = imageRect;
  }
}
