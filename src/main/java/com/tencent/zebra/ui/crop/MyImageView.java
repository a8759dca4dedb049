/*
 * Shows a decoded picture on a SurfaceView under a centred 4:3 or 3:4 crop frame, pans it with one
 * finger, zooms it with two, and saves the framed area to a file. Placement lives in one Matrix
 * plus viewPosX/viewPosY, the image centre in view space, which the transforming methods update
 * together. surfaceCreated runs initImage on the first surface, after the host activity has laid
 * out.
 */
package com.tencent.zebra.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.android.camera.Util;
import com.tencent.zebra.util.logging.Logger;

public class MyImageView extends SurfaceView
  implements SurfaceHolder.Callback
{
  private int bitmapHeight;
  private int bitmapWidth;
  private Rect cropRect;
  private Bitmap croppedBitmap;
  private Context context;
  /**
   * Uniform factor the matrix currently applies to bitmap pixels; pinches multiply it, while
   * initImage and resetMatrix set it to the cover scale.
   */
  private float currentScale;
  private boolean firstDraw = true;
  // image size as seen after the current rotation
  private int imageHeightRot;
  private int imageWidthRot;
  // true while the rotation is 0 or 180 degrees
  private boolean landscape = true;
  private Matrix matrix;
  private float minScale;
  private final int noValue = -1;
  // rotation of the image in degrees: 0, 90, 180 or 270
  int orientate = 0;
  private Paint paint = new Paint();
  // 0: wide crop frame, 1: tall crop frame
  private int ratioMode;
  private float savePosX;
  private float savePosY;
  private Matrix saveState;
  private Bitmap sourceBitmap;
  // false while a finger is down
  private boolean touchEnabled = true;
  private float touchPosX = -1.0F;
  private float touchPosY = -1.0F;
  private int viewHeight;
  /**
   * View-space position of the image centre, kept equal to where the matrix puts it; pinch scaling
   * and rotation pivot on it so it does not move.
   */
  private float viewPosX;
  private float viewPosY;
  private Rect viewRect;
  private int viewWidth;

  public MyImageView(Context paramContext, String paramString)
  {
    super(paramContext);
    this.context = paramContext;
    // The bitmap may be absent; initImage, redraw and saveCrop each test sourceBitmap for null
    // before drawing from it.
    this.sourceBitmap = Util.decodeBitmap(paramString, true);
    getHolder().addCallback(this);
    setupTouchListener();
  }

  public boolean isTouchEnabled()
  {
    return this.touchEnabled;
  }

  public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int format, int width, int height)
  {
  }

  public void surfaceCreated(SurfaceHolder paramSurfaceHolder)
  {
    // Only the first surface sets up geometry; a later surfaceCreated repaints with the matrix the
    // user left.
    if (this.firstDraw)
    {
      initImage();
      this.firstDraw = false;
    }
    redraw();
  }

  public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder)
  {
  }

  private void setupTouchListener()
  {
    setOnTouchListener(new View.OnTouchListener()
    {
      // Zero means no pinch baseline: set on down and when a pinch gives way to one finger.
      float lastDistance;
      float lastX;
      float lastY;

      public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
      {
        switch (paramMotionEvent.getAction())
        {
        default:
          return false;
        case 0:
          MyImageView.this.touchPosX = paramMotionEvent.getX();
          MyImageView.this.touchPosY = paramMotionEvent.getY();
          this.lastX = MyImageView.this.touchPosX;
          this.lastY = MyImageView.this.touchPosY;
          this.lastDistance = 0.0F;
          // Cleared while a finger is down, so the activity's confirm button does nothing
          // mid-gesture.
          MyImageView.this.touchEnabled = false;
          return true;
        case 1:
          // A zoom below the cover scale restores the fit first; adjustPosition then pulls the
          // image back over the frame.
          if (MyImageView.this.minScale > MyImageView.this.currentScale)
            MyImageView.this.resetMatrix();
          MyImageView.this.adjustPosition();
          MyImageView.this.touchEnabled = true;
          return true;
        case 2:
        }
        if (paramMotionEvent.getPointerCount() == 2)
        {
          float dx = paramMotionEvent.getX(0) - paramMotionEvent.getX(1);
          float dy = paramMotionEvent.getY(0) - paramMotionEvent.getY(1);
          float distance = (float) Math.sqrt(dy * dy + dx * dx);
          // The first two-finger move only records the baseline distance.
          if (this.lastDistance == 0.0F)
          {
            this.lastDistance = distance;
            return true;
          }
          // ignore pinch changes smaller than 10 pixels
          if (((distance - this.lastDistance >= 10.0F) || (distance - this.lastDistance <= -10.0F)))
          {
            // Example: fingers spreading from 250 to 300 px give factor 1.2, taking currentScale
            // from 0.5 to 0.6.
            float factor = distance / this.lastDistance;
            this.lastDistance = distance;
            MyImageView.this.matrix.postScale(factor, factor, MyImageView.this.viewPosX, MyImageView.this.viewPosY);
            MyImageView outerView = MyImageView.this;
            outerView.currentScale = (factor * outerView.currentScale);
            MyImageView.this.redraw();
            return true;
          }
          return true;
        }
        if (paramMotionEvent.getPointerCount() == 1)
        {
          float x = paramMotionEvent.getX();
          float y = paramMotionEvent.getY();
          if (this.lastDistance != 0.0F)
          {
            // A pinch just ended: restart the pan from where the remaining finger is now.
            this.lastDistance = 0.0F;
            this.lastX = x;
            this.lastY = y;
            return true;
          }
          // Pan: the image and its tracked centre move by the finger's step since the last event.
          float deltaX = x - this.lastX;
          float deltaY = y - this.lastY;
          MyImageView.this.matrix.postTranslate(deltaX, deltaY);
          MyImageView.this.viewPosX += deltaX;
          MyImageView.this.viewPosY += deltaY;
          this.lastX = x;
          this.lastY = y;
          MyImageView.this.redraw();
          return true;
        }
        return true;
      }
    });
  }

  // moves the image back so that it covers the crop rect
  private void adjustPosition()
  {
    float deltaY = 0.0F;
    if (this.cropRect == null)
      computeCropRect();
    float leftLimit = this.cropRect.left + this.imageWidthRot * this.currentScale / 2.0F;
    float rightLimit = this.cropRect.right - this.imageWidthRot * this.currentScale / 2.0F;
    float topLimit = this.cropRect.top + this.imageHeightRot * this.currentScale / 2.0F;
    float bottomLimit = this.cropRect.bottom - this.imageHeightRot * this.currentScale / 2.0F;
    float deltaX;
    if (this.viewPosX > leftLimit)
      deltaX = leftLimit - this.viewPosX;
    else
      deltaX = 0.0F;
    if (this.viewPosX <= rightLimit)
      deltaX = rightLimit - this.viewPosX;
    if (this.viewPosY > topLimit)
      deltaY = topLimit - this.viewPosY;
    if (this.viewPosY <= bottomLimit)
      deltaY = bottomLimit - this.viewPosY;
    Log.d("zebra", "deltaX, deltaY = " + deltaX + " : " + deltaY);
    this.matrix.postTranslate(deltaX, deltaY);
    this.viewPosX = (deltaX + this.viewPosX);
    this.viewPosY += deltaY;
    redraw();
  }

  public void initImage()
  {
    // The hosting context must be a PictureCropActivity or the casts fail; the size read here is
    // zero unless that activity's image parent has been laid out.
    this.viewWidth = ((PictureCropActivity)this.context).getViewWidth();
    this.viewHeight = ((PictureCropActivity)this.context).getViewHeight();
    this.matrix = new Matrix();
    this.matrix.setScale(1.0F, 1.0F);
    if (this.sourceBitmap != null)
    {
      this.bitmapWidth = this.sourceBitmap.getWidth();
      this.bitmapHeight = this.sourceBitmap.getHeight();
      this.imageWidthRot = this.bitmapWidth;
      this.imageHeightRot = this.bitmapHeight;
      // A wider-than-tall image gets the wide frame; a square or taller one gets the tall frame.
      if (this.imageWidthRot > this.imageHeightRot)
        this.ratioMode = 0;
      else
        this.ratioMode = 1;
      ((PictureCropActivity)this.context).updateRatioIcon();
      // The frame must exist before the cover scale can be computed from its size.
      ensureCropRect();
      this.currentScale = computeMinScale(this.bitmapWidth, this.bitmapHeight, this.cropRect.width(), this.cropRect.height());
      this.matrix.postScale(this.currentScale, this.currentScale);
      this.minScale = this.currentScale;
      this.viewPosX = (this.viewWidth / 2);
      this.viewPosY = (this.viewHeight / 2);
      // Example: view 1080x1920, bitmap 2000x1500, wide frame (10,563)-(1070,1357): scale 0.53, so
      // translateX = 540 - 530 = 10 and translateY = 960 - 397.5 = 562.5, placing the scaled image
      // just over the frame.
      float translateX = this.viewPosX - this.bitmapWidth * this.currentScale / 2.0F;
      float translateY = this.viewPosY - this.bitmapHeight * this.currentScale / 2.0F;
      this.matrix.postTranslate(translateX, translateY);
      this.saveState = new Matrix(this.matrix);
      this.savePosX = this.viewPosX;
      this.savePosY = this.viewPosY;
    }
  }

  // smallest scale at which the image still covers the crop rect
  private float computeMinScale(float imageWidth, float imageHeight, float cropWidth, float cropHeight)
  {
    // Compares height-to-width ratios: if the image is relatively taller than the frame, width is
    // the tight side, else height. Example: 2000x1500 (0.75) in 1060x794 (about 0.749) gives
    // 1060/2000 = 0.53.
    float imageRatio = imageHeight / imageWidth;
    float cropRatio = cropHeight / cropWidth;
    if (imageRatio >= cropRatio)
      return cropWidth / imageWidth;
    return cropHeight / imageHeight;
  }

  public void redraw()
  {
    SurfaceHolder localSurfaceHolder = getHolder();
    localSurfaceHolder.setFormat(-2);
    Canvas localCanvas = localSurfaceHolder.lockCanvas(null);
    // lockCanvas yields null when the surface is not ready; the frame is then skipped and nothing
    // is unlocked.
    if ((localCanvas != null) && (this.sourceBitmap != null))
    {
      localCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
      localCanvas.drawBitmap(this.sourceBitmap, this.matrix, null);
      drawOverlay(localCanvas);
      localSurfaceHolder.unlockCanvasAndPost(localCanvas);
    }
  }

  /**
   * The XOR clip against the frame confines the dark fill over the whole view to the area outside
   * the frame; the white 5 px path then outlines the frame.
   */
  private void drawOverlay(Canvas paramCanvas)
  {
    this.paint.setColor(-16777216);
    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setAlpha(160);
    Paint localPaint = new Paint();
    localPaint.setColor(-1);
    localPaint.setStyle(Paint.Style.STROKE);
    localPaint.setStrokeWidth(5.0F);
    localPaint.setAlpha(255);
    paramCanvas.save();
    ensureCropRect();
    paramCanvas.clipRect(this.cropRect, Region.Op.XOR);
    paramCanvas.drawRect(this.viewRect, this.paint);
    Path localPath = new Path();
    localPath.moveTo(this.cropRect.left, this.cropRect.top);
    localPath.lineTo(this.cropRect.right, this.cropRect.top);
    localPath.lineTo(this.cropRect.right, this.cropRect.bottom);
    localPath.lineTo(this.cropRect.left, this.cropRect.bottom);
    localPath.close();
    paramCanvas.drawPath(localPath, localPaint);
    paramCanvas.restore();
  }

  private void ensureCropRect()
  {
    // The view rect is fixed on first use from the size read in initImage; the crop rect is
    // rebuilt on every call.
    if (this.viewRect == null)
      this.viewRect = new Rect(0, 0, this.viewWidth, this.viewHeight);
    computeCropRect();
  }

  // centered 4:3 (wide) or 3:4 (tall) crop frame
  private void computeCropRect()
  {
    // Wide: full width minus 10 px margins, height 3/4 of that, centred vertically. Example: view
    // 1080x1920 gives (10,563)-(1070,1357).
    if (this.ratioMode == 0)
    {
      int height = (-20 + this.viewWidth) * 3 / 4;
      int top = this.viewHeight / 2 - height / 2;
      int right = -10 + this.viewWidth;
      int centerY = this.viewHeight / 2;
      int halfHeight = height / 2;
      this.cropRect = new Rect(10, top, right, centerY + halfHeight);
      return;
    }
    // Tall: full height minus 20, width 3/4 of that, narrowed to view width minus 20 when too
    // wide. Example: 1080x1920 gives 1060 by 1413 at (10,254)-(1070,1666).
    int height = -20 + this.viewHeight;
    int width = height * 3 / 4;
    if (width > this.viewWidth)
    {
      width = -20 + this.viewWidth;
      height = width * 4 / 3;
    }
    int left = this.viewWidth / 2 - width / 2;
    int top = this.viewHeight / 2 - height / 2;
    int centerX = this.viewWidth / 2;
    int halfWidth = width / 2;
    int centerY = this.viewHeight / 2;
    int halfHeight = height / 2;
    this.cropRect = new Rect(left, top, centerX + halfWidth, centerY + halfHeight);
  }

  public String saveCrop()
  {
    String path = null;
    // Renders with the on-screen matrix into a view-sized bitmap, so the frame's view coordinates
    // index it directly and the output has on-screen pixel size.
    Bitmap fullBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
    Canvas localCanvas = new Canvas(fullBitmap);
    if (this.sourceBitmap != null)
      localCanvas.drawBitmap(this.sourceBitmap, this.matrix, null);
    Logger.log("MyImageView", "Source bitmap width: " + this.viewWidth + "height: " + this.viewHeight);
    if (this.cropRect == null)
      computeCropRect();
    Logger.log("MyImageView", "Create bitmap from rect: (" + this.cropRect.left + "," + this.cropRect.top + ")-(" + this.cropRect.right + "," + this.cropRect.bottom + ")");
    this.croppedBitmap = Bitmap.createBitmap(fullBitmap, this.cropRect.left, this.cropRect.top, this.cropRect.right - this.cropRect.left, this.cropRect.bottom - this.cropRect.top);
    if (fullBitmap != null)
      fullBitmap.recycle();
    try
    {
      // On a save failure the exception is dropped and null is returned as the path.
      path = Util.saveBitmap("crop_cache", this.croppedBitmap);
    }
    catch (Exception localException)
    {
    }
    return path;
  }

  public void rotate()
  {
    this.matrix.postRotate(90.0F, this.viewPosX, this.viewPosY);
    // orientate steps 0, 90, 180, 270, 0; landscape flips each time, swapping the rotated width
    // and height.
    this.orientate = (90 + this.orientate);
    this.orientate %= 360;
    this.landscape = !this.landscape;
    if (this.landscape)
    {
      this.imageHeightRot = this.bitmapHeight;
      this.imageWidthRot = this.bitmapWidth;
    }
    else
    {
      this.imageWidthRot = this.bitmapHeight;
      this.imageHeightRot = this.bitmapWidth;
    }
    // resetMatrix rebuilds the matrix from orientate, so the result is a centred cover fit at the
    // new angle; earlier zoom and pan are not kept.
    resetMatrix();
    adjustPosition();
  }

  public void toggleRatio()
  {
    this.ratioMode = this.ratioMode == 0 ? 1 : 0;
    // The frame follows the new mode before the later steps read it, also when no canvas can be
    // locked for the redraw.
    computeCropRect();
    redraw();
    // adjustPosition works on the old matrix; resetMatrix afterwards replaces it with a centred
    // cover fit for the new frame.
    adjustPosition();
    resetMatrix();
  }

  /**
   * Builds the matrix anew: bitmap centred in the view, rotated by orientate about that centre,
   * then scaled about it by the larger frame-to-rotated-image ratio. Example: one turn, 2000x1500
   * bitmap, 1060x794 frame gives max(1060/1500, 794/2000) = 0.707.
   */
  private void resetMatrix()
  {
    this.matrix = new Matrix();
    this.matrix.setScale(1.0F, 1.0F);
    this.viewPosX = (this.viewWidth / 2);
    this.viewPosY = (this.viewHeight / 2);
    float translateX = this.viewPosX - this.bitmapWidth / 2;
    float translateY = this.viewPosY - this.bitmapHeight / 2;
    this.matrix.postTranslate(translateX, translateY);
    switch (this.orientate)
    {
    case 90:
      this.matrix.postRotate(90.0F, this.viewPosX, this.viewPosY);
      break;
    case 180:
      this.matrix.postRotate(180.0F, this.viewPosX, this.viewPosY);
      break;
    case 270:
      this.matrix.postRotate(270.0F, this.viewPosX, this.viewPosY);
      break;
    default:
      break;
    }
    if (this.cropRect == null)
      computeCropRect();
    float scaleX = (float) this.cropRect.width() / this.imageWidthRot;
    float scaleY = (float) this.cropRect.height() / this.imageHeightRot;
    if (scaleX >= scaleY)
    {
      this.matrix.postScale(scaleX, scaleX, this.viewPosX, this.viewPosY);
      this.currentScale = scaleX;
    }
    else
    {
      this.matrix.postScale(scaleY, scaleY, this.viewPosX, this.viewPosY);
      this.currentScale = scaleY;
    }
    this.minScale = this.currentScale;
    redraw();
  }

  public boolean isWideRatio()
  {
    return this.ratioMode == 0;
  }

  public void release()
  {
    if (this.sourceBitmap != null)
    {
      this.sourceBitmap.recycle();
      this.sourceBitmap = null;
    }
    if (this.croppedBitmap != null)
    {
      this.croppedBitmap.recycle();
      this.croppedBitmap = null;
    }
  }
}
