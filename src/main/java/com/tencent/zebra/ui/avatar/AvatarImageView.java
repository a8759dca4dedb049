/*
 * Shows a decoded photo on a SurfaceView under a square crop frame, lets the user drag and pinch
 * it, and writes out the framed square as the avatar. On first surface creation, initMatrix sizes
 * everything from the hosting AvatarCropActivity's image parent, centring the image and scaling it
 * to fill the frame. Touch handling then posts scale and translate changes into imageMatrix, while
 * transX/transY track the image centre and scale tracks the zoom. Every change is redrawn through
 * drawImage, which paints the image plus a darkened mask and a white border around cropRect.
 * saveImage renders the same matrix off-screen and cuts out cropRect.
 */
package com.tencent.zebra.ui.avatar;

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

public class AvatarImageView extends SurfaceView
  implements SurfaceHolder.Callback
{
  /**
   * Maps bitmap pixels to view coordinates; stays null until initMatrix finds a parent with a
   * non-zero size.
   */
  private Matrix imageMatrix;
  private Rect cropRect;
  private float scale;
  private int bmpWidth;
  private int bmpHeight;
  private Context context;
  private boolean needInit = true;
  private Bitmap srcBitmap;
  private Rect viewRect;
  private int viewWidth;
  private int viewHeight;
  /**
   * The scale at which the image just covers the frame; releasing a gesture below it snaps the
   * image back to this fit.
   */
  private float fitScale;
  /**
   * View coordinates of the image centre, kept in step with every translate so pinches can scale
   * about that point.
   */
  private float transX;
  private float transY;
  private int baseWidth;
  private int baseHeight;
  private Bitmap outBitmap;
  private float lastTouchX = -1.0F;
  private float lastTouchY = -1.0F;
  private Paint maskPaint = new Paint();
  /**
   * Read by AvatarCropActivity to decide whether confirm may start a save; touch handling clears
   * it on down and sets it on release.
   */
  public boolean confirmEnabled = true;

  public AvatarImageView(Context context, String imagePath)
  {
    super(context);
    Log.d("AvatarImageView", "[AvatarImageView] Constructor + Begin");
    this.context = context;
    // The constructor decodes the image, and AvatarCropActivity calls it on its worker thread.
    this.srcBitmap = Util.decodeBitmap(imagePath, false);
    getHolder().addCallback(this);
    setupTouchListener();
    Log.d("AvatarImageView", "[AvatarImageView] Constructor + End");
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    // Setup runs only on the first creation, so when the surface is created again the user's
    // position and zoom are kept and just redrawn.
    if (this.needInit)
    {
      initMatrix();
      this.needInit = false;
    }
    drawImage();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
  }

  private void setupTouchListener()
  {
    setOnTouchListener(new View.OnTouchListener()
    {
      // px/py hold the previous drag position; lastDist holds the previous finger spread, with 0
      // meaning there is no pinch baseline yet.
      float px;
      float py;
      float lastDist;

      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        switch (event.getAction())
        {
        default:
          return false;
        case 0:
          AvatarImageView.this.lastTouchX = event.getX();
          AvatarImageView.this.lastTouchY = event.getY();
          this.px = AvatarImageView.this.lastTouchX;
          this.py = AvatarImageView.this.lastTouchY;
          this.lastDist = 0.0F;

          // On a down event (action 0), a drag starts from this point and confirm is blocked until
          // the finger lifts.
          AvatarImageView.this.confirmEnabled = false;
          break;
        case 2:
          if (event.getPointerCount() == 2)
          {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            float dist = (float)Math.sqrt(dy * dy + dx * dx);
            // The first two-finger move only records the spread. Later moves rescale once the
            // spread has changed by at least 10 px, using the ratio to the last recorded spread.
            // Example: 200 px to 250 px gives ratio 1.25, applied about (transX, transY), so the
            // centre stays put and scale grows by 1.25.
            if (this.lastDist == 0.0F)
            {
              this.lastDist = dist;
            }
            else if ((dist - this.lastDist >= 10.0F) || (dist - this.lastDist <= -10.0F))
            {
              float ratio = dist / this.lastDist;
              this.lastDist = dist;
              AvatarImageView.this.imageMatrix.postScale(ratio, ratio, AvatarImageView.this.transX, AvatarImageView.this.transY);
              AvatarImageView.this.scale *= ratio;
              AvatarImageView.this.drawImage();
            }
          }
          else if (event.getPointerCount() == 1)
          {
            // A one-finger move shifts both the matrix and the tracked centre by the distance
            // since the last event.
            float x = event.getX();
            float y = event.getY();
            if (this.lastDist != 0.0F)
            {
              // Coming out of a pinch: restart the drag from here and clear the pinch baseline.
              this.px = x;
              this.py = y;
              this.lastDist = 0.0F;
            }
            float dx = x - this.px;
            float dy = y - this.py;
            if (AvatarImageView.this.imageMatrix != null) AvatarImageView.this.imageMatrix.postTranslate(dx, dy);
            AvatarImageView.this.transX += dx;
            AvatarImageView.this.transY += dy;
            this.px = x;
            this.py = y;
            AvatarImageView.this.drawImage();
          }
          break;
        case 1:
          // On release, an image zoomed out below the fit is rebuilt at fitScale before being
          // pulled back inside the frame.
          if (AvatarImageView.this.fitScale > AvatarImageView.this.scale) {
            AvatarImageView.this.fitImageToCrop();
          }
          AvatarImageView.this.constrainImage();

          AvatarImageView.this.confirmEnabled = true;
        }
        return true;
      }
    });
  }

  private void constrainImage()
  {
    if (this.cropRect == null) initCropRect();
    // Bounds for the image centre: the scaled image's edge may not move inside the frame. Example:
    // frame x from 10 to 710 and scaled width 1000 give leftLimit 510 and rightLimit 210; a centre
    // at 600 gets deltaX -90, putting the left edge at 10.
    float leftLimit = this.cropRect.left + this.baseWidth * this.scale / 2.0F;
    float rightLimit = this.cropRect.right - this.baseWidth * this.scale / 2.0F;
    float topLimit = this.cropRect.top + this.baseHeight * this.scale / 2.0F;
    float bottomLimit = this.cropRect.bottom - this.baseHeight * this.scale / 2.0F;

    float deltaX = 0.0F; float deltaY = 0.0F;
    if (this.transX > leftLimit) deltaX = leftLimit - this.transX;
    if (this.transX <= rightLimit) deltaX = rightLimit - this.transX;
    if (this.transY > topLimit) deltaY = topLimit - this.transY;
    if (this.transY <= bottomLimit) deltaY = bottomLimit - this.transY;
    Log.d("AvatarImageView", "deltaX, deltaY = " + deltaX + " : " + deltaY);
    this.imageMatrix.postTranslate(deltaX, deltaY);
    this.transX += deltaX;
    this.transY += deltaY;
    drawImage();
  }

  private void initMatrix()
  {
    // The cast requires the context to be AvatarCropActivity. If the parent is not yet laid out,
    // the method returns here and imageMatrix stays null.
    this.viewWidth = ((AvatarCropActivity)this.context).getImageParentWidth();
    this.viewHeight = ((AvatarCropActivity)this.context).getImageParentHeight();
    if ((this.viewWidth <= 0) || (this.viewHeight <= 0)) {
      return;
    }
    this.imageMatrix = new Matrix();
    this.imageMatrix.setScale(1.0F, 1.0F);

    if (this.srcBitmap != null)
    {
      this.bmpWidth = this.srcBitmap.getWidth();
      this.bmpHeight = this.srcBitmap.getHeight();
      this.baseWidth = this.bmpWidth;
      this.baseHeight = this.bmpHeight;
      if (this.baseWidth > this.baseHeight);
      initViewRect();
      // Starts at the scale that covers the crop frame, which is also stored as fitScale.
      this.scale = computeScale(this.bmpWidth, this.bmpHeight, this.cropRect.width(), this.cropRect.height());
      this.imageMatrix.postScale(this.scale, this.scale);
      this.fitScale = this.scale;

      // Centres the image: offset = view centre minus half the scaled size. For example, a 720 px
      // wide view with a 700 px wide scaled image gives offsetX 10.
      this.transX = (this.viewWidth / 2);
      this.transY = (this.viewHeight / 2);

      float offsetX = this.transX - this.bmpWidth * this.scale / 2.0F;
      float offsetY = this.transY - this.bmpHeight * this.scale / 2.0F;
      this.imageMatrix.postTranslate(offsetX, offsetY);
    }
  }

  /**
   * Returns the factor that makes the source cover the destination. A 1000×2000 image into a
   * 700×700 frame has 2.0 >= 1.0, so it scales by width (0.7) to 700×1400; a 2000×1000 image
   * scales by height to 1400×700.
   */
  private float computeScale(float srcWidth, float srcHeight, float dstWidth, float dstHeight)
  {
    if (srcHeight / srcWidth >= dstHeight / dstWidth) return dstWidth / srcWidth;
    return dstHeight / srcHeight;
  }

  public void drawImage()
  {
    // Locks on an interned string literal, so draws from every instance of this class are
    // serialized.
    synchronized ("AvatarImageView")
    {
      SurfaceHolder holder = getHolder();
      holder.setFormat(-2);
      // lockCanvas returns null when the surface is not ready; nothing is drawn then and there is
      // nothing to unlock.
      Canvas canvas = holder.lockCanvas(null);
      if ((canvas != null) && (this.srcBitmap != null))
      {
        // The surface is cleared to transparent first so earlier image positions do not remain on
        // it.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(this.srcBitmap, this.imageMatrix, null);
        drawOverlay(canvas);
      }
      if (canvas != null)
        holder.unlockCanvasAndPost(canvas);
    }
  }

  private void drawOverlay(Canvas canvas)
  {
    this.maskPaint.setColor(-16777216);
    this.maskPaint.setStyle(Paint.Style.FILL);
    this.maskPaint.setAlpha(160);

    Paint borderPaint = new Paint();
    borderPaint.setColor(-1);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(5.0F);
    borderPaint.setAlpha(255);

    canvas.save();
    // Rebuilds cropRect from the current view size on every frame; viewRect is created once.
    initViewRect();
    // A DIFFERENCE clip leaves everything except the frame, so the mask (black, alpha 160 of
    // 255) darkens only the outside.
    canvas.clipRect(this.cropRect, Region.Op.DIFFERENCE);
    canvas.drawRect(this.viewRect, this.maskPaint);

    Path path = new Path();
    path.moveTo(this.cropRect.left, this.cropRect.top);
    path.lineTo(this.cropRect.right, this.cropRect.top);
    path.lineTo(this.cropRect.right, this.cropRect.bottom);
    path.lineTo(this.cropRect.left, this.cropRect.bottom);
    path.close();
    canvas.drawPath(path, borderPaint);

    canvas.restore();
  }

  private void initViewRect()
  {
    if (this.viewRect == null)
    {
      this.viewRect = new Rect(0, 0, this.viewWidth, this.viewHeight);
    }
    initCropRect();
  }

  /**
   * The frame is a square with sides viewWidth minus 20, inset 10 px left and right and centred
   * vertically. For example, a 720×1280 view gives Rect(10, 290, 710, 990).
   */
  private void initCropRect()
  {
    int cropSize = this.viewWidth - 20;

    int top = this.viewHeight / 2 - cropSize / 2;
    int right = this.viewWidth - 10;
    int bottom = this.viewHeight / 2 + cropSize / 2;

    this.cropRect = new Rect(10, top, right, bottom);
  }

  public String saveImage()
  {
    String path = null;
    Logger.log("AvatarImageView", "[saveImage] + Begin");
    Logger.log("AvatarImageView", "[saveImage] Source bitmap width: " + this.viewWidth + ", height: " + this.viewHeight);
    if ((this.viewWidth <= 0) || (this.viewHeight <= 0)) {
      return path;
    }
    // Renders the image with the on-screen matrix at view size, without the overlay, so the
    // cut-out matches what the frame showed.
    Bitmap fullBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
    Logger.log("AvatarImageView", "[saveImage] mDstBmp.width = " + fullBitmap.getWidth() + ", height = " + fullBitmap.getHeight());

    Canvas canvas = new Canvas(fullBitmap);
    if (this.srcBitmap != null) canvas.drawBitmap(this.srcBitmap, this.imageMatrix, null);
    if (this.cropRect == null) initCropRect();

    Logger.log("AvatarImageView", "[saveImage] Create bitmap from rect: (" + this.cropRect.left + "," + this.cropRect.top + ")-(" + this.cropRect.right + "," + this.cropRect.bottom + ")");

    // Copies just the frame area, 700×700 in the earlier example. The full-size bitmap is
    // recycled, while outBitmap is kept until recycleImage.
    this.outBitmap = Bitmap.createBitmap(fullBitmap, this.cropRect.left, this.cropRect.top, this.cropRect.right - this.cropRect.left, this.cropRect.bottom - this.cropRect.top);
    if (fullBitmap != null)
    {
      Log.d("AvatarImageView", "[saveImage] recycle bitmap");
      fullBitmap.recycle();
    }
    try
    {
      // If saveAvatar throws, path stays null and null is returned.
      path = Util.saveAvatar(this.outBitmap);
    }
    catch (Exception e) {
    }
    return path;
  }

  private void fitImageToCrop()
  {
    // Rebuilds the matrix from scratch by centring the unscaled bitmap and then scaling about the
    // centre. The factor is the larger of frame width over bitmap width and frame height over
    // bitmap height, so the frame is covered.
    this.imageMatrix = new Matrix();
    this.imageMatrix.setScale(1.0F, 1.0F);
    this.transX = (this.viewWidth / 2);
    this.transY = (this.viewHeight / 2);

    float offsetX = this.transX - this.bmpWidth / 2;
    float offsetY = this.transY - this.bmpHeight / 2;

    this.imageMatrix.postTranslate(offsetX, offsetY);

    if (this.cropRect == null) initCropRect();
    float scaleX = (float)this.cropRect.width() / this.baseWidth;
    float scaleY = (float)this.cropRect.height() / this.baseHeight;

    if (scaleX >= scaleY)
    {
      this.imageMatrix.postScale(scaleX, scaleX, this.transX, this.transY);
      this.scale = scaleX;
    }
    else
    {
      this.imageMatrix.postScale(scaleY, scaleY, this.transX, this.transY);
      this.scale = scaleY;
    }

    this.fitScale = this.scale;
    drawImage();
  }

  /**
   * Called from AvatarCropActivity.onDestroy. The fields are nulled, so a later drawImage skips
   * drawing the image.
   */
  public void recycleImage()
  {
    Log.d("AvatarImageView", "[AvatarImageView] recycleImage + Begin");
    if (this.srcBitmap != null)
    {
      Log.d("AvatarImageView", "[AvatarImageView] recycleImage mInBitmap");
      this.srcBitmap.recycle();
      this.srcBitmap = null;
    }
    if (this.outBitmap != null)
    {
      Log.d("AvatarImageView", "[AvatarImageView] recycleImage mOutBitmap");
      this.outBitmap.recycle();
      this.outBitmap = null;
    }
    Log.d("AvatarImageView", "[AvatarImageView] recycleImage + End");
  }
}
