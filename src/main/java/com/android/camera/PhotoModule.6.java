/*
 * Handles the camera's JPEG result and saves photos to storage. JpegPictureCallback records
 * capture timings and reads EXIF on a posted job. It then rotates and, for the front camera, flips
 * the bytes, and passes them on as message 0 to JobThread and as message 30 to mHandler.
 * ImageNamer creates media-store entries ahead of time on its own thread. ImageSaver runs a
 * bounded queue of SaveRequest objects: it resizes each one, writes it through Storage and then
 * signals mHandler with message 30 or 32. The autofocus callbacks either pass focus results to the
 * focus manager or delay them as message 28.
 */
package com.android.camera;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.CameraManager;
import com.android.camera_sdk.PhotoModuleRender;
import com.tencent.camera.RoundProgressBar;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.common.Exif;
import com.tencent.common_sdk.BitmapUtils;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.utils.ExifUtil;
import com.tencent.watermark.PixDpUtil;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.mgr.TimeCostRecorder;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;

import java.io.File;
import java.util.ArrayList;

@TargetApi(9)
public abstract class PhotoModule implements android.hardware.Camera.PreviewCallback, SensorEventListener, SurfaceHolder.Callback, android.view.View.OnClickListener, CameraModule, com.android.camera.CameraPreference.OnPreferenceChangedListener, FocusOverlayManager.Listener, LocationManager.Listener, PreviewFrameLayout.OnSizeChangedListener, PreviewGestures.Listener, com.android.camera.ShutterButton.OnShutterButtonListener, CameraManager.StartPreviewCallback, com.android.camera_sdk.PhotoModuleRender.PhotoModuleRenderListener, RoundProgressBar.ProgressListener, com.tencent.camera.CameraEventListener.CameraEventCallback
{
	Camera.Parameters mCameraParameters;
	int mCount = 0;
	public boolean mFlag = false;

	/**
	 * Background looper thread whose handler saves a copy of the JPEG under a date title when it
	 * receives message 0.
	 */
	private class JobThread extends HandlerThread
	{

		private Handler handler;

		public JobThread()
		{
			super("jobThread");
			start();
		}

		@Override
		protected void onLooperPrepared()
		{
			// The no-argument Handler is built inside onLooperPrepared, which runs on this thread,
			// so it binds to this thread's looper. handler stays null until the looper has been
			// prepared.
			handler = new Handler() {

				@Override
				public void handleMessage(Message message)
				{
					Logger.d("TencentModule", "JobThread -> handleMessage(), msg.what = " + message.what);
					switch (message.what)
					{
					case 0:
						byte data[] = (byte[]) message.obj;
						saveToSDCard(data, PhotoModule.getDateTitle());
						break;
					default:
						break;
					}
				}

			};
		}
	}

	/**
	 * Receives the final JPEG for one capture, together with the location that was current when
	 * the capture started.
	 */
	private final class JpegPictureCallback
	    implements android.hardware.Camera.PictureCallback
	{

		Location mLocation;

		public JpegPictureCallback(Location l)
		{
			super();
			mLocation = l;
		}

		@Override
		public void onPictureTaken(byte jpegData[], Camera camera)
		{
		
			// A paused module discards the result, but it still opens mPictureLock and clears the
			// processing flag so the capture state is released.
			if (mPaused)
			{
				mPictureLock.open();
				setProcessingPic(false);
				return;
			}
			long tmpBeginTime = System.currentTimeMillis();
			long currentTime = System.currentTimeMillis();
			Logger.v("TencentModule", "onPictureTaken(), [1], after capture, time cost = " + (currentTime - mCaptureStartTime));
			TimeCostRecorder.getInstance().log("take_photo_time");
			TimeCostRecorder.getInstance().add("pic_show_time");
			Logger.d("TencentModule", "onPictureTaken(), [2], totalTakePhotoTime = " + (System.currentTimeMillis() - TimeCostRecorder.getInstance().get("total_photo_time").longValue()));
			mIsAfterTakePicture = true;
			
			mCaptureProgressBar.getProgressBar().setVisibility(View.GONE);
			clearScreen();
			mErrorCount = 0;
			if ("hdr".equals(mSceneMode))
			{
				mActivity.showSwitcher();
				mActivity.setSwipingEnabled(true);
			}
			mFocusManager.setDisableFocus(true);
			mCaptureEndTime = System.currentTimeMillis();
			int i;
			// Uses the real display time when it was set, else the fallback time. Example: shutter
			// 1000, display 1200 and capture end 1500 give 200 ms from shutter to display and 300
			// ms from display to callback.
			if (mPictureDisplayTime != 0L)
			{
				mShutterToPictureDisplayedTime = mPictureDisplayTime - mShutterTime;
				mPictureDisplayedToJpegCallbackTime = mCaptureEndTime - mPictureDisplayTime;
			} else
			{
				mShutterToPictureDisplayedTime = mFallbackDisplayTime - mShutterTime;
				mPictureDisplayedToJpegCallbackTime = mCaptureEndTime - mFallbackDisplayTime;
			}
			Logger.v("TencentModule", "mPictureDisplayedToJpegCallbackTime = " + mPictureDisplayedToJpegCallbackTime + "ms");
			Logger.d("TencentModule", "onPictureTaken(), [1], time cost = " + DateUtils.calcTimeCost(tmpBeginTime));
			tmpBeginTime =System.currentTimeMillis();
			// A null result ends the capture early and releases the same lock and flag as the
			// paused path.
			if (jpegData == null)
			{
				Logger.e(this, "onPictureTaken jpegData is null");
				setProcessingPic(false);
				mPictureLock.open();
				return;
			}
			// The final copy keeps a reference to the untouched camera bytes, because jpegData is
			// reassigned by the rotation and flip steps below.
			final byte finalJpegData[] = jpegData;
			Runnable saveOriginJpgWithExifJob = new Runnable() {
				@Override
				public void run()
				{
						try
						{
							// EXIF is read from a clone of the original bytes. If that runs out of
							// memory, the EXIF fields in DataManager are simply not updated.
							mSrcExif = ExifUtil.getSrcExif(finalJpegData.clone(), mActivity);
							DataManager.getInstance().picPath = mSrcExif;
							DataManager.getInstance().setSpecifiedExifInfo(false);
						} catch (OutOfMemoryError E){
							
						}
				}
			};
			post(saveOriginJpgWithExifJob);
			// The display orientation is reduced mod 360 first, so 450 is treated as 90. The
			// rotation is written only when the resulting degree is non-zero.
			int jpegRotation = Util.getJpegDegree(mCameraId, mDisplayOrientation % 360);
			if (jpegRotation != 0)
			{
				i = jpegRotation % 360;
				jpegData = Util.writeOrientation(jpegData, i);
				if (jpegData == null)
				{
					Logger.e(this, "onPictureTaken1 jpegData is null");
					setProcessingPic(false);
					mPictureLock.open();
					return;
				}
			}
			Logger.d("TencentModule", "onPictureTaken(), [2], time cost = " + DateUtils.calcTimeCost(tmpBeginTime));
			tmpBeginTime =System.currentTimeMillis();

			
			// The mirror step runs only when the camera is the front one, the phone profile asks
			// for flipping and flipping is enabled. The step reads the orientation that was just
			// written.
			if (CameraHolder.isFrontCamera(mCameraId)
			        && PhoneProperty.instance().getFrontNeedFlip() && mFrontFlipEnabled)
			{
			     int exif = Exif.getOrientation(jpegData);
			     jpegData = Util.setFrontCameraJpeg(jpegData, exif);
			     if (jpegData == null)
			     {
			         Logger.e(this, "onPictureTaken1 jpegData is null");
			         setProcessingPic(false);
			         mPictureLock.open();
					return;
			     }
			}
			Logger.d("TencentModule", "onPictureTaken(), [3], time cost = " + DateUtils.calcTimeCost(tmpBeginTime));
			tmpBeginTime =System.currentTimeMillis();
			WatermarkDataManager.getInstance().PHOTO_JPEG_DATA = jpegData;
			// This path needs origin-picture mode 1 and non-empty data. The same array object is
			// also attached to message 30 below, so both consumers share it.
			if (GlobalConfig.getOriginPicCode() == 1 && jpegData != null && jpegData.length > 0)
			{
				Message msg = mJobThread.handler.obtainMessage(0);
				msg.obj = jpegData;
				msg.sendToTarget();
			}
			Logger.d("TencentModule", "onPictureTaken(), [4], time cost = " + DateUtils.calcTimeCost(tmpBeginTime));
			tmpBeginTime =System.currentTimeMillis();
			mActivity.updateStorageSpaceAndHint();
			mActivity.setEnableedCancelBtn(false);
			long tmpTakePictureEndTime = System.currentTimeMillis();
			mJpegCallbackFinishTime = tmpTakePictureEndTime - mCaptureEndTime;
			Logger.v("TencentModule", "mJpegCallbackFinishTime = " + mJpegCallbackFinishTime + "ms");
			Logger.d("TencentModule", "onPictureTaken(), [5], time cost = " + DateUtils.calcTimeCost(tmpBeginTime));
			tmpBeginTime =System.currentTimeMillis();
			Logger.d("TencentModule", "onPictureTaken(), [3], totalTakePhotoTime = " + (System.currentTimeMillis() - TimeCostRecorder.getInstance().get("total_photo_time").longValue()));
			Logger.v("TencentModule", "onPictureTaken(), [2], after capture, time cost = " + (System.currentTimeMillis() - mCaptureStartTime));
			// Any pending message 30 is removed first, so only one message for the newest bytes is
			// queued.
			mHandler.removeMessages(30);
			Message msg = mHandler.obtainMessage(30);
			msg.obj = jpegData;
			msg.sendToTarget();
			Logger.d("TencentModule", "onPictureTaken(), [6], time cost = " + DateUtils.calcTimeCost(tmpBeginTime));
		}
	}

	/**
	 * Creates media-store entries on its own thread. A caller asks with prepareUri and later
	 * collects the result with getUri.
	 */
	private static class ImageNamer extends Thread
	{

		private long mDateTaken;
		private int mHeight;
		private boolean mRequestPending;
		private ContentResolver mResolver;
		private boolean mStop;
		private String mTitle;
		private Uri mUri;
		private int mWidth;

		public ImageNamer()
		{
			start();
		}

		/**
		 * Blocks until any pending request has finished. It then hands the URI over and clears the
		 * field, so cleanOldUri will not delete an entry that has been claimed.
		 */
		public synchronized Uri getUri()
		{
			while (mRequestPending) 
			{
				try
				{
					wait();
				}
				catch (InterruptedException e)
				{
				}
			}

			Uri uri = mUri;
			mUri = null;
			return uri;
		}

		/**
		 * Example: a 4000x3000 image at rotation 90 or 270 is stored as 3000x4000, while rotation
		 * 180 keeps 4000x3000.
		 */
		public synchronized void prepareUri(ContentResolver resolver, long dateTaken, int width, int height, int rotation)
		{
			// Swap the dimensions when the image is rotated by 90 or 270 degrees
			if (rotation % 180 != 0)
			{
				int tmp = width;
				width = height;
				height = tmp;
			}
			mRequestPending = true;
			mResolver = resolver;
			mDateTaken = dateTaken;
			mWidth = width;
			mHeight = height;
			notifyAll();
		}

		public synchronized String getTitle()
		{
			return mTitle;
		}

		public synchronized void finish()
		{
			mStop = true;
			notifyAll();
		}

		/**
		 * The method is synchronized, so it holds the lock except while in wait(). A URI left
		 * unclaimed is deleted before the next one is generated, and again when the thread stops.
		 */
		@Override
		public synchronized void run()
		{
			while (!mStop)
			{
				if (!mRequestPending)
				{
					try
					{
						wait();
					}
					catch (InterruptedException interruptedexception)
					{
					}
				} else
				{
					cleanOldUri();
					generateUri();
					mRequestPending = false;
					notifyAll();
				}
			}

			cleanOldUri();
		}

		private void generateUri()
		{
			mTitle = Util.createJpegName(mDateTaken);
			mUri = Storage.newImage(mResolver, mTitle, mDateTaken, mWidth, mHeight);
		}

		private void cleanOldUri()
		{
			if (mUri != null)
			{
				Storage.deleteImage(mResolver, mUri);
				mUri = null;
			}
		}
	}

	/**
	 * Writes save requests in order on a worker thread and posts each callback to mHandler once
	 * its image is stored.
	 */
	private class ImageSaver extends Thread
	{

		private static final int QUEUE_LIMIT = 6;
		private Runnable mNotifyFinishTask;
		private ArrayList<SaveRequest> mQueue;
		private boolean mStop;

		public void addFinishNotifier(Runnable runnable)
		{
			mNotifyFinishTask = runnable;
		}

		public void addImage(byte data[], Bitmap bitmap, Uri uri, String title, Location loc, int width, int height, int orientation, Runnable callback)
		{
			SaveRequest saverequest = new SaveRequest();
			saverequest.bitmap = bitmap;
			saverequest.data = data;
			saverequest.uri = uri;
			saverequest.title = title;
			if (loc != null)
			{
				// The location is copied, so later changes to the caller's object do not reach the
				// queued request.
				saverequest.loc = new Location(loc);
			} else
			{
				saverequest.loc = null;
			}
			saverequest.width = width;
			saverequest.height = height;
			saverequest.orientation = orientation;
			saverequest.callback = callback;
			synchronized (this)
			{
				// The caller blocks while six requests are queued and resumes when the worker
				// removes one after storing it.
				while (mQueue.size() >= 6)
				{
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
					}
				}

				mQueue.add(saverequest);
				notifyAll();
			}
		}

		@Override
		public void run()
		{
			do
			{
				SaveRequest saverequest;
				synchronized (this)
				{
					// When the queue is empty, the finish notifier is posted once and then
					// dropped, and waiters in waitDone are woken. Only at that point is mStop
					// checked, so queued work is always written before exit.
					if (mQueue.isEmpty())
					{
						if (mNotifyFinishTask != null)
						{
							mHandler.post(mNotifyFinishTask);
							mNotifyFinishTask = null;
						}
						notifyAll();
						if (mStop)
						{
							return;
						}
						try
						{
							wait();
						}
						catch (InterruptedException interruptedexception)
						{
						}
						continue;
					}
					// The request is read but not removed, so waitDone still counts it as pending
					// until storeImage has returned.
					saverequest = mQueue.get(0);
				}
				storeImage(saverequest.data, saverequest.bitmap, saverequest.uri, saverequest.title, saverequest.loc, saverequest.width, saverequest.height, saverequest.orientation);
				if (saverequest.callback != null)
				{
					mHandler.post(saverequest.callback);
				}
				synchronized (this)
				{
					mQueue.remove(0);
					notifyAll();
				}
			} while (true);
		}

		/**
		 * The order is drain, then set the stop flag, then join. By the time join returns, every
		 * queued image has been stored.
		 */
		public void finish()
		{
			waitDone();
			synchronized (this)
			{
				mStop = true;
				notifyAll();
			}
			try
			{
				join();
			}
			catch (InterruptedException interruptedexception)
			{
			}
		}

		public ImageSaver()
		{
			super();
			mQueue = new ArrayList<SaveRequest>();
			start();
		}

		public void waitDone()
		{
			synchronized (this)
			{
				while (!mQueue.isEmpty())
				{
					try
					{
						wait();
					}
					catch (InterruptedException interruptedexception)
					{
					}
				}
			}
		}

		/**
		 * Produces the bitmap to write and gets or creates a URI for it. It then updates the media
		 * store and either broadcasts the new picture or deletes the partial entry.
		 */
		private void storeImage(byte data[], Bitmap bitmap, Uri uri, String title, Location loc,
		        int width, int height, int orientation)
		{
		    if (title == null)
		    {
		        title = Util.createJpegName(System.currentTimeMillis());                      
		    }
		    
		    Bitmap resizedBitmap = null;
		    if (bitmap != null)
		    {
		    	// A zero resize ratio uses the given bitmap as it is. Any other ratio scales it to
		    	// mResizeWidth by mResizeHeight.
		    	if (mResizeRatio != 0.0F)
                {
                    resizedBitmap = BitmapUtils.resizeBitmap(bitmap, mResizeWidth, mResizeHeight);
                } else {
                	resizedBitmap = bitmap;
                }
		    } else
		    {
		        // Raw data is decoded only when resizing is on and the size differs. Example:
		        // 4000x3000 against a 1600x1200 target is decoded and scaled. When the sizes
		        // already match, nothing is produced, so the next check sends 32.
		        if (mResizeRatio != 0.0F && (width != mResizeWidth || height != mResizeHeight))
		        {
		            bitmap = BitmapUtils.makeFitBitmap(data, orientation, PhoneProperty.instance().isUseSmallPicture());

		            resizedBitmap = BitmapUtils.resizeBitmap(bitmap, mResizeWidth, mResizeHeight);
		            
		        }
		    }
		    // When there is no bitmap to write, the method reports message 32 and stores nothing.
		    if (resizedBitmap == null)
		    {
		        mHandler.sendEmptyMessage(32);
		        return;
		    }
		    
		    // Without a prepared URI, the entry is created with the source size. That size comes
		    // from the bitmap, or else from a bounds-only decode that reads just the header, and
		    // it stays 0x0 when both are null.
		    if (uri == null)
		    {
		        int w = 0;
		        int h = 0;
		        if (bitmap != null)
		        {
		        	w = bitmap.getWidth();
		        	h = bitmap.getHeight();
		        }
	            else if(data != null)
	            {
	            	BitmapFactory.Options opts = new BitmapFactory.Options();
	            	opts.inJustDecodeBounds = true;
	            	BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	            	w = opts.outWidth;
	            	h = opts.outHeight;
	            }
		        uri = Storage.newImage(mContentResolver, title, System.currentTimeMillis(), w, h);
		    }
		    
		    if(null != resizedBitmap)
		    {
		    	boolean bUpdateSuccess = Storage.updateImage(mContentResolver, uri, title, loc, orientation, null, resizedBitmap, resizedBitmap.getWidth(), resizedBitmap.getHeight());
                if (bUpdateSuccess)
		        {
		            Util.broadcastNewPicture(mActivity, uri);
		            
		            // The saved URI is published under the module's lock, and message 30 is
		            // re-sent without data to mark that the save is done.
		            synchronized (PhotoModule.this)
		            {
		            	mSavedUri = uri;
	                    mHandler.removeMessages(30);
	                    mHandler.sendEmptyMessage(30);
		            }
		        }
		        else
		        {
		        	// On a failed update, both the media-store row and any file already on disk at
		        	// that URI's path are removed.
		        	Storage.deleteImage(mContentResolver, uri);
		            try
		            {
		                String photopath = PixDpUtil.getAbsoluteImagePath(mActivity, uri);
		                Log.d("PhotoModule", "PhotoModule storeImage fail photopath=" + photopath);
		                if (photopath != null)
		                {
		                    File photofile = new File(photopath);
		                    if (photofile.exists())
		                    {
		                        photofile.delete();
		                    }
		                }
		            }
		            catch (Exception e)
		            {
		                e.printStackTrace();
		            }
		        }
		    }
		}

	}
	/**
	 * Holds the arguments of one addImage call until the worker stores them.
	 */
	private static class SaveRequest
	{

		byte data[];
		Bitmap bitmap;
		Runnable callback;
		int height;
		Location loc;
		int orientation;
		String title;
		Uri uri;
		int width;
	}

	/**
	 * Passes continuous-focus movement start and stop events to the focus manager.
	 */
	@TargetApi(16)
	private final class AutoFocusMoveListener
	    implements android.hardware.Camera.AutoFocusMoveCallback
	{
		@Override
		public void onAutoFocusMoving(boolean start, Camera camera)
		{
			focusManager.onAutoFocusMoving(start);
		}

	}
	/**
	 * Measures how long autofocus took and decides whether its result is applied now or later.
	 */
	private final class AutoFocusResultCallback
	    implements android.hardware.Camera.AutoFocusCallback
	{

		@Override
		public void onAutoFocus(boolean focused, Camera camera)
		{
			if (!paused)
			{
				mAutoFocusTime = System.currentTimeMillis() - autoFocusStartTime;
				Logger.i("TencentModule", "mAutoFocusTime = " + mAutoFocusTime + "ms");
				// A very fast focus result is reported through a delayed message
				if (mAutoFocusTime < 500L)
				{
					Message msg = new Message();
					msg.what = 28;
					int i;
					if (focused)
					{
						i = 1;
					} else
					{
						i = 0;
					}
					msg.arg1 = i;
					mainHandler.sendMessageDelayed(msg, 1500L);
				} else
				{
					// Any delayed result still pending is dropped, so an earlier fast result
					// cannot arrive after this one.
					if (mainHandler.hasMessages(28))
					{
						mainHandler.removeMessages(28);
					}
					setCameraState(1);
					focusManager.onAutoFocus(focused, shutterButton.isPressed());
				}
			}
		}
	}

}
