package com.android.camera;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.gallery.common.OrientationUtils;
import com.tencent.ibg.common.utils.DateFormats;
import com.tencent.utils.ExifUtils;
import com.tencent.utils.TipBitmapUtils;
import com.tencent.watermark.WaterMarkManager;
import com.tencent.watermark.WaterMarkResourceManager;
import com.tencent.zebra.logic.cache.CacheManager;
import com.tencent.zebra.logic.core.LogicManager;
import com.tencent.zebra.logic.mgr.AppManager;
import com.tencent.zebra.logic.mgr.LaunchTracker;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import java.io.File;
import java.util.Date;

public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener,
		CameraSwitcher.CameraSwitchListener
{
    private static final String TAG = "CameraActivity";
    static Rect previewRect;
    public static int statusBarHeight;
    public static int cameraMode;
    public static int bottomBarHeight;
    public static Vibrator vibrator;
    
    CameraModule cameraModule;
    int cameraState;
    
    private GalleryAppImpl galleryApp;
    private Context appContext;
    private ProgressDialog progressDialog;
    /**
     * Volatile because the save task writes it on the job thread while button presses read it on
     * the UI thread.
     */
    private volatile boolean isRotationLocked = false;
    
    private boolean isActivityInFront;
    private boolean isDownStrategy;
    private String captionText = null;
	/**
	 * Holds the ringer mode saved before muting. -1 means nothing has been saved.
	 */
	int lastOrientation = -1;
    public int deviceOrientation = 0;
    private String addressTipText;
    private String dateTipText;
    private ShutterButton shutterButton;
    
    protected boolean isEnabled = true;
    private WaterMarkItemSelectListener itemSelectListener;
    private RotateImageView flashButton;
    private RotateImageView backButton;
    private RotateImageView cameraSwitchButton;
    private RotateImageView beautyButton2;
    private RotateImageView flashButton2;
    private RotateImageView cameraSwitchButton2;
    private WaterMarkBtnSwitch waterMarkSwitch;
    private boolean canSwitchCamera = true;
    private RotateImageView doneButton;
    private RotateImageView albumButton;
    private RotateImageView effectImage = null;
    private RelativeLayout bottomBar3;
    private View bottomBar2 = null;
    private Paint maskPaint;
    private Bitmap previewBitmap = null;
    private int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    
    private volatile boolean isReady = false;
    private Bitmap baseBitmap = null;
    private boolean isCancelled = false;
    
    class NetworkChangeReceiver extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            // Clearing the field after dismissing means a later alert has to be built anew.
            if ((com.tencent.zebra.util.Util.hasNetworkConnection(appContext)) && (alertDialog != null)
                    && (alertDialog.isShowing()))
            {
                alertDialog.dismiss();
                alertDialog = null;
            }
        }
    }
    
    private class OrientationListener extends OrientationEventListener
    {
        
        public OrientationListener(Context context, int rate)
        {
            super(context, rate);
        }
        
        public void onOrientationChanged(int newOrientation)
        {
            // Orientation is only tracked while cameraContainer has no children.
            if (cameraContainer.getChildCount() <= 0)
            {
                
                // An unknown angle also cancels any 80005 update still queued.
                if (newOrientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                {
                    handler.removeMessages(80005);
                    return;
                }
                
                // Only angles in 0–44 and 225–359 are acted on; all others are ignored.
                if ((newOrientation < 0 || newOrientation >= 45)
                        && (newOrientation < 225 || newOrientation >= 360))
                    return;
                
                CameraActivity.this.orientation = OrientationUtils.roundOrientation(newOrientation, CameraActivity.this.orientation);
                
                // For example, orientation 270 with display rotation 90 gives 360 % 360 = 0.
                int rotation = (CameraActivity.this.orientation + Util.getDisplayRotation(CameraActivity.this)) % 360;
                if (displayRotation != rotation)
                {
                    displayRotation = rotation;
                }
                
                Message msg = handler.obtainMessage();
                msg.what = 80005;
                // arg1 carries the raw angle, not the rounded orientation.
                msg.arg1 = newOrientation;
                msg.sendToTarget();
            }
        }
    }
    
    private String mergeAndSaveWatermark(boolean isTextWatermark)
	{
		int bitmapBWidth = baseBitmap.getWidth();
		int bitmapBHeight = baseBitmap.getHeight();
		// The overlay canvas is always portrait-shaped. For example, a 4000x3000 base gives a
		// 3000x4000 canvas.
		Bitmap WaterBase_Bitmap2 = Bitmap.createBitmap(
				Math.min(baseBitmap.getWidth(), baseBitmap.getHeight()),
				Math.max(baseBitmap.getWidth(), baseBitmap.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas waterCanvas = new Canvas();
		waterCanvas.setBitmap(WaterBase_Bitmap2);
		
		int deg = WaterMarkResourceManager.getInstance().degree;
		int type = 0;
		if (bitmapBHeight > bitmapBWidth)
		{
			type = 0;
		}
		else if (WaterMarkResourceManager.getInstance().degree == 90)
		{
			type = 1;
		}
		else
		{
			type = 2;
		}
		String gmTime = DateFormat.format("yyyy:MM:dd kk:mm:ss",
				System.currentTimeMillis()).toString();
		// Colons and spaces become underscores, giving a yyyy_MM_dd_kk_mm_ss title that is used as
		// the file name.
		gmTime = gmTime.replace(":", "_").replace(" ", "_");
		Storage.getFilePath(gmTime);
		WaterMarkResourceManager.getInstance().drawWaterMark(waterCanvas, maskPaint, deg);
		// Landscape bases get the overlay turned to match their shape. Type 1 (degree 90) turns it
		// by -90 and type 2 by +90, so a 3000x4000 overlay becomes 4000x3000 before merging.
		if(type == 1)
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(-90);
			WaterBase_Bitmap2 = Bitmap.createBitmap(WaterBase_Bitmap2, 0, 0,WaterBase_Bitmap2.getWidth(), WaterBase_Bitmap2.getHeight(), matrix,true);
		}
		else if(type == 2)
		{
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			WaterBase_Bitmap2 = Bitmap.createBitmap(WaterBase_Bitmap2, 0, 0,WaterBase_Bitmap2.getWidth(), WaterBase_Bitmap2.getHeight(), matrix,true);
		}
		
		LaunchTracker.getInstance().stopTiming("mark_data_time");
		LaunchTracker.getInstance().startTiming("cover_data_time");
		// RGB_565 drops alpha. The base is drawn first and the overlay on top, both at the origin.
		Bitmap Merge_Bitmap = Bitmap.createBitmap(bitmapBWidth, bitmapBHeight,
				Bitmap.Config.RGB_565);
		Canvas comboImage = new Canvas();
		comboImage.setBitmap(Merge_Bitmap);
		comboImage.drawBitmap(baseBitmap, 0f, 0f, null);
		comboImage.drawBitmap(WaterBase_Bitmap2, 0f, 0f, null);
		LaunchTracker.getInstance().stopTiming("cover_data_time");
		LaunchTracker.getInstance().startTiming("store_data_time");
		
		// Frees the overlay before the optional rotation below allocates another full-size bitmap.
		if (WaterBase_Bitmap2 != null && !WaterBase_Bitmap2.isRecycled()) {
			Logger.debug(TAG, "[mergeAndSaveWmpic] recycle WaterBase_Bitmap2");
			WaterBase_Bitmap2.recycle();
		}
		CacheManager.getInstance().clearCache();
		
		// The pixels themselves are rotated here, so storeImage is called with orientation 0 and
		// no EXIF rotation is needed.
		if (deviceOrientation == 90) {
			Matrix matrix2 = new Matrix();
			matrix2.postRotate(-90);
			Bitmap rotatedBitmap = Bitmap.createBitmap(Merge_Bitmap, 0, 0,
					Merge_Bitmap.getWidth(), Merge_Bitmap.getHeight(), matrix2,
					true);
			
			if (Merge_Bitmap != null && !Merge_Bitmap.isRecycled()) {
				Merge_Bitmap.recycle();
			}
			Merge_Bitmap = rotatedBitmap;
		}
		String fileTitle = gmTime;
		String picturePath = storeImage(Merge_Bitmap, null, fileTitle, null,
				Merge_Bitmap.getWidth(), Merge_Bitmap.getHeight(), 0);
		
		if (Merge_Bitmap != null && !Merge_Bitmap.isRecycled())
			Merge_Bitmap.recycle();
		// Only a session not launched by a third app gets the 80009 or 80010 message from here.
		// 80010 carries the saved path.
		if (!galleryApp.isLaunchedByThirdApp())
		{
			if (isTextWatermark)
			{
				handler.sendEmptyMessage(80009);
			}
			else
			{
				Bundle bundle = new Bundle();
				bundle.putString("path", picturePath);
				Message m = new Message();
				m.what = 80010;
				m.setData(bundle);
				handler.sendMessage(m);
			}
		}
		CacheManager.getInstance().clearCache();
		return picturePath;
	}
    
private String storeImage(Bitmap image, Uri uri, String title, Location loc,
	int width, int height, int orientation) 
{
	// With no target URI, a new entry is created from the title and the bitmap size.
	if (uri == null) {
		Log.d(TAG, "[storeImage] storeImage url is null");
		
		uri = Storage.createImageUri(getContentResolver(),
				title, System.currentTimeMillis(),
				image.getWidth(), image.getHeight());
	}
	boolean result = Storage.writeImage(getContentResolver(), uri, title, loc,
			orientation, null, image, width, height);

	// The new picture is broadcast only after a successful write.
	if (result) {
		Util.broadcastNewPicture(this, uri);
	}
	Log.d(TAG, "[storeImage] storeImage ok=" + result);
	String res = null;
	// Returns null on failure. On success it returns the path derived from the title, not from the
	// URI.
	if (result && uri != null) {
		res = Storage.getFilePath(title);
		Log.d(TAG, "[storeImage] storeImage path=" + res);
	}
	return res;
}

public boolean isPhotoMode()
{
	// Photo mode also requires the activity to be in front; video mode does not.
	return isActivityInFront && cameraMode == 0;
}

public boolean isVideoMode()
{
	return cameraMode == 1;
}

private void pressSaveButton()
{
	WaterMarkManager.getInstance().getCurrentSid();
	LaunchTracker.getInstance().startTiming("mark_data_time");
    LaunchTracker.getInstance().startTiming("total_save_time");
    LaunchTracker.getInstance().startTiming("finish_switch_time");
    final long savePicTimestamp = System.currentTimeMillis();
    Logger.debug(TAG, "pressSaveButton(), mIsSaving = " + isRotationLocked);
    
    // Guards against a second press while a save is in progress. isRotationLocked is cleared by
    // the finally block below on every exit path, including early returns.
    if (isRotationLocked || (!StorageUtil.isSdcardCanTakePhoto(appContext)))
    {
    	return;
    }
    isRotationLocked = true;
    
    LogicManager.getInstance().onSavePhoto();
    
    Logger.info(TAG, "pressSaveButton(), current watermark sid = "
    		+ WaterMarkManager.getInstance().getCurrentSid());
    
    DataReport.getInstance().report(
    		ReportInfo.createWithCurrentWatermarkInfo(3, 5));
    
    if (progressDialog == null)
    {
    	progressDialog = ProgressDialog.show(this, null, appContext.getResources().getString(com.tencent.ibg.camera.R.string.share_save_wait), true, false);
    }
    else if (!progressDialog.isShowing())
    {
    	progressDialog.show();
    }
    
    Runnable saveTask = new Runnable()
    {
    	@Override
    	public void run()
    	{
    		Logger.debug(TAG, "pressSaveButton(), wait photo ready, block current thread");
    		((PhotoModule)cameraModule).getShutterSignal().block();
    		Logger.debug(TAG, "pressSaveButton(), photo is ready, current thread going on");
    		try
    		{
    			// Without a preview there is nothing to merge. The finally block still clears the
    			// lock and stops the timer.
    			if (previewBitmap == null)
    			{
    				Logger.debug(TAG, "pressSaveButton(), mPhotoImage is null");
    				handler.sendEmptyMessage(80009);
    				isRotationLocked = false;
    				return;
    			}
    			Logger.debug(TAG, "mOKButton onClick in mPhotoImage.w="
    					+ previewBitmap.getWidth() + ";mPhotoImage.h="
    					+ previewBitmap.getHeight());
    			// An existing baseBitmap is kept; the preview is only a fallback.
    			if (baseBitmap == null) {
    				baseBitmap = previewBitmap;
    			}
    			
    			captionText = mergeAndSaveWatermark(true);
    			try
    			{
    					// The original capture's path, whose EXIF is copied onto the watermarked
    					// file.
    					String originPicPath = ((PhotoModule)cameraModule).getStatusText();
    					Logger.debug(TAG, "pressSaveButton(), origin pic with exif path = " + originPicPath);
    					ExifUtils.copyExif(originPicPath, captionText, AppManager.getInstance().getExifLocation(), AppManager.getInstance().getExifDescription());
    					
    					if (WaterMarkManager.getInstance().getCurrentType().equalsIgnoreCase("beauty"))
    					{
    						ExifUtils.markBeautyPhoto(captionText);
    						ExifUtils.markBeautyPhoto(AppManager.getInstance().pendingPhotoPath);
    					}
    					else
    					{
    						ExifUtils.markNormalPhoto(captionText);
    						ExifUtils.markNormalPhoto(AppManager.getInstance().pendingPhotoPath);
    					}
    				}catch(Exception ex)
    				{
    					ex.printStackTrace();
    					Logger.debug(TAG,"save photo got exception when copyExif", ex);
    				}
    			LaunchTracker.getInstance().stopTiming("store_data_time");

    		
    			CacheManager.getInstance().clearCache();
    		
    			// Must come after copyExif, because the EXIF source is this same original file.
    			deleteTempPhoto();
    			
    			AppManager.getInstance().pendingPhotoPath = "";
    			
    			isRotationLocked = false;
    			
    			Logger.debug(TAG, "mOKButton onClick in after cons Bitmap file savepicturepath=" + captionText);
    			// An empty or null path from the merge is reported as failure with 80007.
    			if (TextUtils.isEmpty(captionText))
    			{
    				handler.sendEmptyMessage(80007);// 失败
    				Logger.debug(TAG, "mOKButton onClick in SAVE_FAILED");
    			}
    			else
    			{
    				Logger.debug(TAG, "mOKButton onClick in SAVE_SUCCESS");
    				long savedTimestamp = System.currentTimeMillis();
    				Logger.debug(TAG, "observe time cost  [Save] End time: " + String.valueOf(savedTimestamp));
    				Logger.debug(TAG, "observe time cost  [Save] time: " + String.valueOf(savedTimestamp - savePicTimestamp));
    				if (galleryApp.isLaunchedByThirdApp())
    				{
    					// Removing first leaves at most one pending result message.
    					handler.removeMessages(80013);
    					Message msg = handler.obtainMessage(80013);
    					Bundle bundle = new Bundle();
    					bundle.putString("saving_path_for_third_app", captionText);
    					msg.setData(bundle);
    					msg.sendToTarget();
    				}
    				else
    				{
    					handler.removeMessages(80008);// 成功
    					Message msg = handler.obtainMessage(80008);
    					Bundle bundle = new Bundle();
    					bundle.putString("saving_path_for_third_app", captionText);
    					msg.setData(bundle);
    					msg.sendToTarget();
    				}
    			}
    		}
    		catch (OutOfMemoryError e)
    		{
    			handler.sendEmptyMessage(80014);
    			deleteFileIfExists(captionText);
    			captionText = null;
    			return;
    		}
    		catch (Exception e)
    		{
    			// An interrupted task posts no error message, but its output file is still
    			// removed.
    			if (!(e instanceof InterruptedException))
    			{
    				handler.sendEmptyMessage(80015);
    			}
    			deleteFileIfExists(captionText);
    			captionText = null;
    			return;
    		}
    		finally
    		{
    			isRotationLocked = false;
    			LaunchTracker.getInstance().stopTiming("total_save_time");
    		}
    	}
    };
    ((PhotoModule)cameraModule).postToJobThread(saveTask);
}

private void deleteTempPhoto()
{
	if (cameraModule != null)
	{
		// The original capture path. The flash mode is reset only when this path is non-null.
		String picturePath = ((PhotoModule)cameraModule).getStatusText();
		if (picturePath != null)
		{
			File tmpFile = new File(picturePath);
			if (tmpFile != null && tmpFile.exists())
			{
				tmpFile.delete();
			}
			
			((PhotoModule) cameraModule).setFlashMode((String) null);
		}
	}
}

/**
 * Null or empty paths are ignored.
 */
private void deleteFileIfExists(String filePath)
{
	if (!TextUtils.isEmpty(filePath))
	{
		File file = new File(filePath);
		if (file != null && file.exists())
		{
			file.delete();
		}
	}
}

private void gotoSelectLocalPhoto(int requestCode)
{
	Log.d("CameraMainActivity", "CameraMainActivity gotoSelectLocalPhotoActivity requestCode=" + requestCode);
	
	Intent intent = new Intent();
	intent.setType("image/*");
	intent.setAction(Intent.ACTION_GET_CONTENT);
	// The picked image comes back through onActivityResult with requestCode.
	startActivityForResult(Intent.createChooser(intent, getResources().getString(com.tencent.ibg.camera.R.string.choose_picture)), requestCode);
}

protected void saveAltitude2()
{
	// Uses the live altitude while its timer runs, otherwise the last known value.
	if (LogicManager.getInstance().isAltitudeTimerRunning())
	{
		Log.d("Altitude", "Altitude Timmer Running / saveAltitude() = " + AppManager.getInstance().getRealtimeAltitude());
		AppManager.getInstance().saveAltitude(AppManager.getInstance().getRealtimeAltitude().doubleValue());
	}
	else
	{
		Log.d("Altitude", "Altitude Timmer Not Running / saveAltitude() = " + AppManager.getInstance().getLastAltitude());
		AppManager.getInstance().saveAltitude(AppManager.getInstance().getLastAltitude().doubleValue());
	}
}

public void finishWithResult(int result, Intent resultIntent)
{
	// With no result intent, the launching intent is returned to the caller.
	if (resultIntent == null)
	{
		resultIntent = getIntent();
	}
	
	switch (result)
	{
		// Codes 101 and 102 send the same report; 102 also shows a toast.
		case 101:
	        DataReport.getInstance().report(ReportInfo.create(10, 43));
		break;
		case 102:
		{
			DataReport.getInstance().report(ReportInfo.create(10, 43));
			Toast.makeText(appContext, com.tencent.ibg.camera.R.string.error_camera_unavailable, Toast.LENGTH_SHORT).show();
		    Log.e("CameraMainActivity ", "CameraMainActivity 相机启动失败");
		}
		break;
		default:
			break;
	}
	// The result has to be set before finish() so the caller receives it.
	setResult(result, resultIntent);
	finish();
}

private void showDateTip()
{
        Date date = new Date();
        showTopBarTip(DateFormats.DATE_FORMAT.format(date), false, false, View.GONE);
}
	
private void showTipThenRestore(String text)
{
	showTopBarTip(text, false, false, View.VISIBLE);
	if (effectImage != null)
	{
		// If effectImage is null nothing is shown, so nothing needs restoring.
		effectImage.postDelayed(new Runnable()
		{
		@Override
		public void run()
		{
			showDefaultTip();
		}
		}, 2000);
	}
}

private void showDefaultTip()
{
	showTopBarTip(dateTipText, true, true, View.VISIBLE);
	if (effectImage != null)
	{
		effectImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					refreshLocation(true);
			}
		});
	}
}
	
private void showAddressTip()
{
	showTopBarTip(addressTipText, false, true, View.VISIBLE);
}

private void showTopBarTip(String text, boolean drawRefreshIcon,
			boolean refreshOnClick, int visibility)
{
	if (effectImage != null)
	{
		int textColor = Color.BLACK;
		int textSize = (int) getResources().getDimension(com.tencent.ibg.camera.R.dimen.top_bar_tip_size);
		Bitmap bubble = null;
		// Without a status bar, a different bubble and white text are used.
		if (statusBarHeight <= 0)
		{
			if (drawRefreshIcon)
			{
				bubble = BitmapFactory.decodeResource(getResources(), com.tencent.ibg.camera.R.drawable.refresh);
			}
			else
			{
				bubble = BitmapFactory.decodeResource(getResources(), com.tencent.ibg.camera.R.drawable.refresh_tips_bg);
			}
				textColor = Color.WHITE;
		}
		else
		{
			bubble = BitmapFactory.decodeResource(getResources(),com.tencent.ibg.camera.R.drawable.btn_refresh_tips);
		}
		
		Bitmap bitmap = TipBitmapUtils.createTipBitmap(text, bubble, true, textSize, textColor);
		effectImage.setImageBitmap(bitmap);
		
		if (statusBarHeight <= 0)
		{
			// Swap the tip's width and height when the device is held sideways
			if (orientation % 180 == 90)
			{
				if (effectImage.getDrawable() != null)
				{
					int width = effectImage.getDrawable().getIntrinsicWidth();
					int height = effectImage.getDrawable().getIntrinsicHeight();
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) effectImage.getLayoutParams();
					layoutParams.height = width;
					layoutParams.width = height;
					effectImage.setLayoutParams(layoutParams);
				}
			}
			else
			{
				if (effectImage.getDrawable() != null)
				{
						int width = effectImage.getDrawable().getIntrinsicWidth();
						int height = effectImage.getDrawable().getIntrinsicHeight();
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) effectImage.getLayoutParams();
						layoutParams.height = height;
						layoutParams.width = width;
						effectImage.setLayoutParams(layoutParams);
				}
			}
		}
		effectImage.requestLayout();
		effectImage.setVisibility(visibility);
	}
}
	
private void refreshLocation(boolean force)
{
	if (force)
	{
		showAddressTip();
		AppManager.getInstance().startLocating();
		AppManager.getInstance().requestAddress();
	}
	else
	{
		long lastTimestamp = AppManager.getInstance().getLastLocateTime();
		long thirty_minute = 30 * 60 * 1000L;
		// A non-forced refresh happens only when there has never been a fix (-1) or the last one
		// is at least 1,800,000 ms (30 minutes) old.
		if (lastTimestamp == -1L || lastTimestamp <= System.currentTimeMillis() - thirty_minute)
		{
			showAddressTip();
			AppManager.getInstance().startLocating();
			AppManager.getInstance().requestAddress();
		}
	}
}

private void setBottomBarVisible(boolean visible)
{
	if (bottomBar3 != null) bottomBar3.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
}

private void setCameraMode(int mode)
{
    // cameraMode is static, so the value is shared by every instance of this activity.
    cameraMode = mode;
    
    if (cameraMode == 1)
    {
            cameraSwitchButton2.setVisibility(View.VISIBLE);
    }
    else
    {
            cameraSwitchButton2.setVisibility(View.GONE);
    }
        
}

private void muteRingerIfSilent()
{
	if (GlobalConfig.getSilentCode() == 1)
	{
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		muteRinger(am);
	}
}

private void restoreRinger()
{
	AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
	restoreRingerMode(am);
}

protected void restoreRingerMode(AudioManager am)
{
	// The saved mode is not reset afterwards, so a later call applies it again.
	if (lastOrientation != -1)
	{
		am.setRingerMode(lastOrientation);
	}
}

protected void muteRinger(AudioManager am)
{
	int i = am.getRingerMode();
	// Saves the mode only if the ringer is not already silent, so restoring never applies silent
	// back.
	if (i != AudioManager.RINGER_MODE_SILENT)
	{
		lastOrientation = i;
		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}
}

private void updateBackButton()
{
	try
	{
		if (!galleryApp.isLaunchedByThirdApp())
		{
			if (backButton != null)
			{
				backButton.setVisibility(View.GONE);
				flashButton.setBackgroundDrawable(null);
				flashButton.setImageResource(com.tencent.ibg.camera.R.drawable.setting_normal_without_bg);
			}
		}
		else
		{
			backButton = (RotateImageView) findViewById(com.tencent.ibg.camera.R.id.back_button);
			if (statusBarHeight > 0)
			{
				backButton.setBackgroundDrawable(null);
			}
			backButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only an ACTION_DOWN back key event is sent.
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
				}
			});
			backButton.setVisibility(View.VISIBLE);
			flashButton.setBackgroundResource(com.tencent.ibg.camera.R.drawable.right_btn_bg);
			flashButton.setImageResource(com.tencent.ibg.camera.R.drawable.setting_normal_without_bg);
		}
	}
	catch (Exception ex)
	{
		ex.printStackTrace();
	}
}

private void reportCameraType()
{
	try
	{
		// "-1" means unknown or failed, "0" the back camera, "1" the front camera. A hidden switch
		// button is also reported as "1".
		if (cameraSwitchButton.getVisibility() != View.GONE && cameraSwitchButton.getVisibility() != View.INVISIBLE)
		{
			if (cameraModule == null)
			{
				DataReport.getInstance().setCamera("-1");
			}
			else
			{
				if (((PhotoModule) cameraModule).isBackCamera())
				{
					DataReport.getInstance().setCamera("0");
				}
				else
				{
					DataReport.getInstance().setCamera("1");
				}
			}
		}
		else
		{
			DataReport.getInstance().setCamera("1");
		}
	}
	catch (Exception e)
	{
		DataReport.getInstance().setCamera("-1");
		e.printStackTrace();
	}
}

private void initAppAndReport()
{
	// The global context is set only if it is still unset.
	if (GlobalConfig.getContext() == null)
	{
		GlobalConfig.setContext(this);
	}
	galleryApp.setLaunchedByThirdApp(false);
	DataReport.getInstance().setLaunchMode("1");
}
}
