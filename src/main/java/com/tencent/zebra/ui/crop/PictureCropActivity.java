/*
 * Hosts the crop screen: it binds four buttons and an AbsoluteLayout parent, waits for the
 * parent's first layout, then creates MyImageView through a Handler so the view reads a real
 * parent size. Clicks route to rotate, ratio toggle, cancel or confirm; confirm saves the crop and
 * returns its file path in the result intent. The nested ScaleGestureListener instead resizes and
 * moves the image view by absolute layout params, using the activity's size and offset fields.
 */
package com.tencent.zebra.ui.crop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.tencent.LL.BackPressHandler;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.ibg.camera.R;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

public class PictureCropActivity extends Activity
  implements View.OnClickListener
{
  private ImageView cancelButton;
  private int cropHeight = 0;
  private int cropWidth = 0;
  private ImageView confirmButton;
  /**
   * Message 0, sent once after the first layout, creates the image view.
   */
  private Handler handler;
  private float heightRatio = 0.0F;
  private AbsoluteLayout imageParent;
  private String imagePath;
  /**
   * Null until that message is handled; onDestroy checks for this.
   */
  private MyImageView imageView;
  /**
   * Top-left of the image view within the AbsoluteLayout, written by onScale.
   */
  private int offsetX = 0;
  private int offsetY = 0;
  private int originHeight = 0;
  private int originWidth = 0;
  private ImageView ratioButton;
  private ImageView rotateButton;
  /**
   * Current image-view size for scaling; 0 means unset, and onScaleBegin then uses the origin
   * size.
   */
  private int scaledHeight = 0;
  private int scaledWidth = 0;
  private int viewHeight = 0;
  private int viewWidth = 0;
  private float widthRatio = 0.0F;

  private void bindViews()
  {
    this.cancelButton = ((ImageView)findViewById(R.id.crop_cancel));
    this.confirmButton = ((ImageView)findViewById(R.id.crop_confirm));
    this.rotateButton = ((ImageView)findViewById(R.id.rotate));
    this.ratioButton = ((ImageView)findViewById(R.id.ratio));
    this.imageParent = ((AbsoluteLayout)findViewById(R.id.image_parent));
  }

  private void setClickListeners()
  {
    this.cancelButton.setOnClickListener(this);
    this.confirmButton.setOnClickListener(this);
    this.rotateButton.setOnClickListener(this);
    this.ratioButton.setOnClickListener(this);
  }

  private void createHandler()
  {
    this.handler = new Handler()
    {
      public void handleMessage(Message paramMessage)
      {
        if (paramMessage.what == 0)
        {
          // Runs on the main thread after the layout pass that queued the message, so initImage
          // reads a nonzero parent size; the view casts this context back to the activity.
          PictureCropActivity.this.imageView = new MyImageView(PictureCropActivity.this, PictureCropActivity.this.imagePath);
          PictureCropActivity.this.imageParent.addView(PictureCropActivity.this.imageView);
        }
      }
    };
  }

  // creates the image view once the parent has its size
  private void waitForLayout()
  {
    this.imageParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      // The listener stays registered; only the first layout sends the message, so one view is
      // created.
      boolean isFirstLayout = true;

      public void onGlobalLayout()
      {
        if (this.isFirstLayout)
        {
          this.isFirstLayout = false;
          if (PictureCropActivity.this.handler != null)
            PictureCropActivity.this.handler.sendEmptyMessage(0);
        }
      }
    });
  }

  public int getViewWidth()
  {
    // Before the parent's first layout its width is 0, which is why view creation waits for it.
    if (this.imageParent != null)
      return this.imageParent.getWidth();
    return 0;
  }

  public int getViewHeight()
  {
    if (this.imageParent != null)
      return this.imageParent.getHeight();
    return 0;
  }

  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.crop_main);
    bindViews();
    setClickListeners();
    createHandler();
    this.imagePath = getIntent().getStringExtra("image_path");
    waitForLayout();
  }

  protected void onDestroy()
  {
    if (this.imageView != null)
      this.imageView.release();
    super.onDestroy();
  }

  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    // Unknown ids return; crop_confirm falls out of the switch into the code after it.
    default:
      return;
    case R.id.rotate:
      this.imageView.rotate();
      return;
    case R.id.crop_cancel:
      // 0 is RESULT_CANCELED; confirm uses -1, RESULT_OK.
      setResult(0);
      finish();
      return;
    case R.id.ratio:
      this.imageView.toggleRatio();
      // Icon refreshed after the toggle so it matches the new mode.
      updateRatioIcon();
      return;
    case R.id.crop_confirm:
    }
    // False while a finger is on the image, so a confirm tap mid-gesture is ignored.
    if (this.imageView.isTouchEnabled())
    {
      DataReport.getInstance().report(ReportInfo.create(2, 3));
      String str = getCroppedPath();
      Logger.log("PictureCropActivity", "PictureCropActivity onClick crop_confirm picpath=" + str);
      Intent localIntent = new Intent();
      // The path is null when saving the crop failed.
      localIntent.putExtra("key_output_crop_photo_path", str);
      setResult(-1, localIntent);
      finish();
    }
  }

  public void updateRatioIcon()
  {
    // Mode 0 draws the 4:3 frame, so the wide state shows the 43 drawable.
    if (this.imageView.isWideRatio())
    {
      this.ratioButton.setImageResource(R.drawable.btn_crop_43_selector);
      return;
    }
    this.ratioButton.setImageResource(R.drawable.btn_crop_34_selector);
  }

  private String getCroppedPath()
  {
    return this.imageView.saveCrop();
  }

  public void onBackPressed()
  {
    BackPressHandler.handle(this);
  }

  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  /**
   * Zooms the image view by resizing and repositioning it in the AbsoluteLayout rather than
   * through a matrix; the state it changes is the activity's size, offset and crop fields.
   */
  public class ScaleGestureListener
    implements ScaleGestureDetector.OnScaleGestureListener
  {
    float focus_pos_x = 0.0F;
    float focus_pos_y = 0.0F;
    int img_start_h = 0;
    int img_start_w = 0;
    float startScalePoint_x = 0.0F;
    float startScalePoint_y = 0.0F;

    public ScaleGestureListener()
    {
    }

    public boolean onScale(ScaleGestureDetector paramScaleGestureDetector)
    {
      paramScaleGestureDetector.getFocusX();
      float focusY = paramScaleGestureDetector.getFocusY();
      float scaleFactor = paramScaleGestureDetector.getScaleFactor();
      float focusX = this.startScalePoint_x;
      // New size is the starting size times the factor; if either side drops below the view, both
      // are set to the view size.
      PictureCropActivity.this.scaledWidth = (int)(this.img_start_w * scaleFactor);
      PictureCropActivity.this.scaledHeight = (int)(this.img_start_h * scaleFactor);
      if ((PictureCropActivity.this.scaledHeight < PictureCropActivity.this.viewHeight) || (PictureCropActivity.this.scaledWidth < PictureCropActivity.this.viewWidth))
      {
        PictureCropActivity.this.scaledHeight = PictureCropActivity.this.viewHeight;
        PictureCropActivity.this.scaledWidth = PictureCropActivity.this.viewWidth;
      }
      // Keeps the focal fraction from onScaleBegin under the focus. Example: start 1000 px wide at
      // offset 0, focus 250 (fraction 0.25), factor 2 gives width 2000 and offsetX 250 - 500 =
      // -250. X uses the starting focus, Y the current one.
      PictureCropActivity.this.offsetX = (int)(focusX - PictureCropActivity.this.scaledWidth * this.focus_pos_x);
      PictureCropActivity.this.offsetY = (int)(focusY - PictureCropActivity.this.scaledHeight * this.focus_pos_y);
      // Crop size scales with the image through the width and height ratios.
      PictureCropActivity.this.cropWidth = (int)(PictureCropActivity.this.widthRatio * PictureCropActivity.this.scaledWidth);
      PictureCropActivity.this.cropHeight = (int)(PictureCropActivity.this.heightRatio * PictureCropActivity.this.scaledHeight);
      // Cross-multiplying compares the crop's and view's aspect ratios without dividing: a
      // relatively wide crop is bounded horizontally, a relatively tall one vertically.
      if (PictureCropActivity.this.cropWidth * PictureCropActivity.this.viewHeight >= PictureCropActivity.this.cropHeight * PictureCropActivity.this.viewWidth)
      {
        if (PictureCropActivity.this.cropWidth < PictureCropActivity.this.viewWidth)
        {
          // A crop narrower than the view is handled by centring the whole image horizontally.
          PictureCropActivity.this.offsetX = (PictureCropActivity.this.viewWidth - PictureCropActivity.this.scaledWidth) / 2;
        }
        else
        {
          // Treats the crop as centred in the scaled image (extra halved by integer division) and
          // clamps offsetX so it spans the view. Example: scaled 1500, crop 1200, view 1080:
          // halfExtra 150, so offsetX stays within -270 to -150.
          float halfExtraWidth = (PictureCropActivity.this.scaledWidth - PictureCropActivity.this.cropWidth) / 2;
          if (PictureCropActivity.this.offsetX + halfExtraWidth > 0.0F)
            PictureCropActivity.this.offsetX = (int)(-1.0F * halfExtraWidth);
          if (PictureCropActivity.this.offsetX + halfExtraWidth + PictureCropActivity.this.cropWidth < PictureCropActivity.this.viewWidth)
            PictureCropActivity.this.offsetX = (int)(PictureCropActivity.this.viewWidth - PictureCropActivity.this.cropWidth - halfExtraWidth);
        }
      }
      else if (PictureCropActivity.this.cropWidth * PictureCropActivity.this.viewHeight < PictureCropActivity.this.cropHeight * PictureCropActivity.this.viewWidth)
      {
        if (PictureCropActivity.this.cropHeight < PictureCropActivity.this.viewHeight)
        {
          PictureCropActivity.this.offsetY = (PictureCropActivity.this.viewHeight - PictureCropActivity.this.scaledHeight) / 2;
        }
        else
        {
          float halfExtraHeight = (PictureCropActivity.this.scaledHeight - PictureCropActivity.this.cropHeight) / 2;
          if (PictureCropActivity.this.offsetY + halfExtraHeight > 0.0F)
            PictureCropActivity.this.offsetY = (int)(-1.0F * halfExtraHeight);
          if (PictureCropActivity.this.offsetY + halfExtraHeight + PictureCropActivity.this.cropHeight < PictureCropActivity.this.viewHeight)
            PictureCropActivity.this.offsetY = (int)(PictureCropActivity.this.viewHeight - PictureCropActivity.this.cropHeight - halfExtraHeight);
        }
      }
      else
      {
        if (PictureCropActivity.this.offsetX > 0)
          PictureCropActivity.this.offsetX = 0;
        if (PictureCropActivity.this.offsetX + PictureCropActivity.this.scaledWidth < PictureCropActivity.this.viewWidth)
          PictureCropActivity.this.offsetX = PictureCropActivity.this.viewWidth - PictureCropActivity.this.scaledWidth;
        if (PictureCropActivity.this.offsetY > 0)
          PictureCropActivity.this.offsetY = 0;
        if (PictureCropActivity.this.offsetY + PictureCropActivity.this.scaledHeight < PictureCropActivity.this.viewHeight)
          PictureCropActivity.this.offsetY = PictureCropActivity.this.viewHeight - PictureCropActivity.this.scaledHeight;
      }
      AbsoluteLayout.LayoutParams localLayoutParams = new AbsoluteLayout.LayoutParams(PictureCropActivity.this.scaledWidth, PictureCropActivity.this.scaledHeight, PictureCropActivity.this.offsetX, PictureCropActivity.this.offsetY);
      PictureCropActivity.this.imageView.setLayoutParams(localLayoutParams);
      // Returning false leaves the detector's reference span at the gesture start, so
      // getScaleFactor stays relative to onScaleBegin, matching the multiplication of img_start_w
      // and img_start_h.
      return false;
    }

    public boolean onScaleBegin(ScaleGestureDetector paramScaleGestureDetector)
    {
      // Zero means no scale yet, so the origin size is the start.
      if (PictureCropActivity.this.scaledWidth == 0)
        PictureCropActivity.this.scaledWidth = PictureCropActivity.this.originWidth;
      if (PictureCropActivity.this.scaledHeight == 0)
        PictureCropActivity.this.scaledHeight = PictureCropActivity.this.originHeight;
      this.img_start_w = PictureCropActivity.this.scaledWidth;
      this.img_start_h = PictureCropActivity.this.scaledHeight;
      this.startScalePoint_x = paramScaleGestureDetector.getFocusX();
      this.startScalePoint_y = paramScaleGestureDetector.getFocusY();
      // Focus as a fraction of the image view; example: offset 0, width 1000, focus at 250 gives
      // 0.25.
      this.focus_pos_x = ((this.startScalePoint_x - PictureCropActivity.this.offsetX) / PictureCropActivity.this.scaledWidth);
      this.focus_pos_y = ((this.startScalePoint_y - PictureCropActivity.this.offsetY) / PictureCropActivity.this.scaledHeight);
      return true;
    }

    public void onScaleEnd(ScaleGestureDetector paramScaleGestureDetector)
    {
    }
  }
}
