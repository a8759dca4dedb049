/*
 * Lets the user position a photo inside a square frame and returns the cropped avatar's file path
 * to the caller. onCreate reads the image path and the capture flag from the intent, then sets up
 * a main-thread handler and a worker HandlerThread. On the first onResume, the worker builds the
 * AvatarImageView (message 0), which decodes the image; the worker then asks the main thread to
 * attach it to the image parent (message 1). Confirm sends message 2, on which the worker saves
 * the crop, sets a result carrying its path and the capture flag, and finishes; cancel finishes
 * with result code 0. onDestroy frees the view's bitmaps and stops the worker.
 */
package com.tencent.zebra.ui.avatar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.LL.BackPressHandler;
import com.tencent.ibg.camera.R;

public class AvatarCropActivity extends Activity
  implements View.OnClickListener
{
  private String cropImagePath;
  private ImageView cancelButton;
  private ImageView confirmButton;
  private RelativeLayout imageParent;
  /**
   * True until the first onResume, so the crop view is built once even though onResume runs on
   * every return to the activity.
   */
  private boolean needInitView = true;
  private boolean isCaptureImg = false;

  private AvatarImageView avatarImageView = null;

  private HandlerThread workerThread = null;
  private Handler workerHandler = null;
  private Handler uiHandler = null;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Log.d("AvatarCropActivity", "[onCreate] + Begin");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.crop_avatar);
    this.cropImagePath = getIntent().getStringExtra("key_crop_image_path");
    this.isCaptureImg = getIntent().getBooleanExtra("key_is_capture_img", false);
    Log.d("AvatarCropActivity", "[onCreate] mCropPath = " + this.cropImagePath + ", mIsCapture = " + this.isCaptureImg);
    // Created on the main thread without an explicit looper, so it handles messages there; only
    // message 1 matters, and it attaches the finished view.
    this.uiHandler = new Handler()
    {
      @Override
      public void handleMessage(Message message)
      {
        switch (message.what)
        {
        default:
          return;
        case 1:
        }
        Log.d("AvatarCropActivity", "[mUiHandler][handleMessage] - MSG_SHOW_VIEW");
        // Guards against the parent lookup having failed or the view not existing yet.
        if ((AvatarCropActivity.this.imageParent == null) || (AvatarCropActivity.this.avatarImageView == null)) {
          return;
        }
        AvatarCropActivity.this.imageParent.addView(AvatarCropActivity.this.avatarImageView);
      }
    };
    // The worker thread handles image decoding and saving, keeping those slow steps off the main
    // thread.
    this.workerThread = new HandlerThread("AvatarCropActivity");
    this.workerThread.setPriority(5);
    this.workerThread.start();
    this.workerHandler = new Handler(this.workerThread.getLooper())
    {
      @Override
      public void handleMessage(Message message)
      {
        switch (message.what)
        {
        default:
          return;
        case 0:
          Log.d("AvatarCropActivity", "[mNonUiHandler][handleMessage] - MSG_NEW_VIEW");
          // The view is constructed here on the worker thread but must be added to the hierarchy
          // on the main thread, hence the message 1 hand-off.
          AvatarCropActivity.this.avatarImageView = new AvatarImageView(AvatarCropActivity.this, AvatarCropActivity.this.cropImagePath);
          if (AvatarCropActivity.this.uiHandler != null) {
            AvatarCropActivity.this.uiHandler.sendEmptyMessage(1);
          }
          return;
        case 2:
        }
        Log.d("AvatarCropActivity", "[mNonUiHandler][handleMessage] - MSG_SAVE_BMP");
        // saveImage returns null when the parent had no size or saving threw; the null path is
        // still passed back in the result. Message 2 is only sent once avatarImageView exists.
        String picPath = AvatarCropActivity.this.avatarImageView.saveImage();
        Log.d("AvatarCropActivity", "[mNonUiHandler][handleMessage] picPath=" + picPath);
        Intent intent = new Intent();
        intent.putExtra("key_crop_avatar_path", picPath);
        intent.putExtra("key_is_capture_img", AvatarCropActivity.this.isCaptureImg);
        // Result code -1 plus the intent extras; setResult and finish run from the worker thread.
        AvatarCropActivity.this.setResult(-1, intent);
        AvatarCropActivity.this.finish();
      }
    };
    initListeners();
    Log.d("AvatarCropActivity", "[onCreate] + End");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if ((this.needInitView) && (this.workerHandler != null))
    {
      Log.d("AvatarCropActivity", "[onResume] mNonUiHandler.sendEmptyMessage MSG_NEW_VIEW");
      this.workerHandler.sendEmptyMessage(0);
      this.needInitView = false;
    }
  }

  @Override
  protected void onDestroy()
  {
    // Bitmaps are recycled before the worker quits; quit drops any pending messages, so no queued
    // save runs afterwards.
    if (this.avatarImageView != null) {
      this.avatarImageView.recycleImage();
    }
    if (this.workerThread != null) {
      this.workerThread.quit();
    }
    super.onDestroy();
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    default:
      return;
    case R.id.avatar_crop_cancel:
      // Cancel returns result code 0 with no data intent.
      setResult(0);
      finish();
      return;
    case R.id.avatar_crop_confirm:
    }
    // confirmEnabled is false while a finger is down on the image and after the first confirm, so
    // a tap mid-drag or a repeated tap does not queue a second save.
    if ((this.avatarImageView != null) && (this.avatarImageView.confirmEnabled))
    {
      if (this.workerHandler == null) {
        return;
      }
      Log.d("AvatarCropActivity", "[onClick] sendEmptyMessage MSG_SAVE_BMP");
      this.workerHandler.sendEmptyMessage(2);
      this.avatarImageView.confirmEnabled = false;
      return;
    }
    Log.d("AvatarCropActivity", "[onClick] Confirm Button Unavailable, do skip");
  }

  private void initListeners()
  {
    Log.d("AvatarCropActivity", "[initListener] + Begin");
    this.cancelButton = ((ImageView)findViewById(R.id.avatar_crop_cancel));
    this.confirmButton = ((ImageView)findViewById(R.id.avatar_crop_confirm));
    this.imageParent = ((RelativeLayout)findViewById(R.id.avatar_image_parent));
    this.cancelButton.setOnClickListener(this);
    this.confirmButton.setOnClickListener(this);
    Log.d("AvatarCropActivity", "[initListener] + End");
  }

  /**
   * Read by AvatarImageView.initMatrix; it returns 0 before layout or when the parent is missing,
   * which makes initMatrix skip its setup.
   */
  public int getImageParentWidth()
  {
    if (this.imageParent != null) {
      return this.imageParent.getWidth();
    }
    return 0;
  }

  public int getImageParentHeight()
  {
    if (this.imageParent != null) {
      return this.imageParent.getHeight();
    }
    return 0;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onBackPressed()
  {
    BackPressHandler.handleBackPress(this);
  }
}
