package com.android.camera;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.gallery.util.OrientationSmoother;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.common.log.Logger;
import com.tencent.ibg.camera.ui.widget.WaterMarkListView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.ibg.utils.utils.TCLogger;
import com.tencent.watermark.PixDpUtil;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.watermark.WaterMarkManager;
import com.tencent.watermark.WaterMarkResourceManager;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.logic.mgr.AppManager;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.data.defaults.WatermarkDefaults;
import com.tencent.zebra.util.data.local.LocalPreData;
import com.tencent.zebra.util.debug.DebugLog;
import com.tencent.zebra.util.log.QZLog;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;

public class CameraActivity extends ActivityBase 
implements DialogInterface.OnCancelListener,CameraSwitcher.CameraSwitchListener{
	private static final String TAG = "CameraActivity";
	private Context mContext;

	private RelativeLayout mCameraContainer;

	private volatile boolean busy = false;

	int mScreenOrientation;
	CameraModule mCurrentModule;

	private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	private int mDisplayRotation = 0;
	private AlertDialog m3GAlertDialog;

	private boolean mIsTimerToSetupPreview;
	private boolean mTapFlag = false;

	public static WaterMarkScrollerView sWaterMarkScroller;
	private String mStringValue;
	private WaterMarkBtnSwitch waterMarkSwitch;
	private View mImageFilterView;
	private WaterMarkListView mWaterMarkListView;
	public WaterMarkListViewNineOld mNineOldListView;

	/**
	 * This listener drives WatermarkShow and WatermarkDataManager; CameraGestureListener below
	 * does the same with WaterMarkResourceManager and WaterMarkManager.
	 */
	class OnCameraGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			QZLog.d(TAG,
					"OnCameraGestureListener -> onSingleTapUp()");
			return super.onSingleTapUp(e);
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			QZLog.d(TAG,
					"OnCameraGestureListener -> onScroll()");
			boolean ret = false;
			// In long-click mode scrolls and flings are ignored and return false; otherwise the
			// long-click state is cleared before the gesture is handled.
			if (WatermarkShow.getInstance().isLongClickModule) {
				QZLog.d(
						TAG,
						"OnCameraGestureListener -> onScroll(isLongClickModule) - "
								+ WatermarkShow.getInstance().isLongClickModule);
			} else{
				WatermarkShow.getInstance().clearLongClickStatus();
				ret = super.onScroll(e1, e2, distanceX, distanceY);
			}
			return ret;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			QZLog.d(TAG,
					"OnCameraGestureListener -> onFling()");
			boolean ret = false;
			if (WatermarkShow.getInstance().isLongClickModule) {
				QZLog.d(
						TAG,
						"OnCameraGestureListener -> onFling(isLongClickModule) - "
								+ WatermarkShow.getInstance().isLongClickModule);
			}else{
				WatermarkShow.getInstance().clearLongClickStatus();
				if (mImageFilterScrollView != null && mImageFilterScrollView.getVisibility() == View.VISIBLE) {
					// While the filter strip is shown, a fling that starts in the bottom band of
					// the viewport is consumed here and does nothing else. For example, with a
					// viewport height of 1280 and a band of 200, any start y above 1080 is
					// swallowed.
					if (e1.getY() > (WatermarkShow.getInstance().Camera_viewport_h -  getResources().getDimension(R.dimen.imagefilter_height))) {
						return true;
					}
				}
					
				if (WatermarkDataManager.getInstance().isLastWatermarkNow()) {
					QZLog.d(TAG,
							"OnCameraGestureListener -> onFling(isLast)");
						
					// At 0 or 180 degrees a leftward fling (negative velocityX) counts; at 90 or
					// 270 an upward fling (negative velocityY) counts. An angle that is not a
					// multiple of 90 matches neither.
					if ((mOrientation2 % 180 == 0 && velocityX < 0)
							|| (mOrientation2 % 180 == 90 && velocityY < 0)) {
						Log.d("jasonzchen", "-------" + e1.getY() + "--------"  + e2.getY());
						if (mImageFilterScrollView != null && mImageFilterScrollView.getVisibility() == View.VISIBLE) {
							if (e1.getY() > (WatermarkShow.getInstance().Camera_viewport_h -  getResources().getDimension(R.dimen.imagefilter_height))) {
								return true;
							}
						}
							
						if (PreferenceUtil.getDefaultPrefernceBoolean(
								mContext,
								PreferenceUtil.guideTag_watermark)) {
							if (null != mCameraContainer) {
								if(null != mContext) {
									setShowWaterMarkGuide();
								}
							}
						}
						TCLogger.d("quabqi", "isLastWatermarkNow && velocityX < 0");
						mImageFilterView.bringToFront();
						// The first list opens only when it exists and is hidden; otherwise the
						// nine-old list is tried. The switch's tag must be non-null, because its
						// string selects the current entry.
						if (null != mWaterMarkListView && mWaterMarkListView.getVisibility() != View.VISIBLE) {

							mWaterMarkListView.bringToFront();
							mWaterMarkListView.setSelection(LocalPreData
									.getIndexByTypeId(waterMarkSwitch.getTag()
											.toString()));
							setImageFilterViewGone();
							mWaterMarkListView.playExpandAnimation();
							return true;
						}else {
							if (null != mWaterMarkListViewNineOld && mWaterMarkListViewNineOld.getVisibility() != View.VISIBLE  ) {
								mWaterMarkListViewNineOld.bringToFront();
								mWaterMarkListViewNineOld
										.setSelection(LocalPreData
												.getIndexByTypeId(waterMarkSwitch
														.getTag().toString()));
								setImageFilterViewGone();
								mWaterMarkListViewNineOld.playExpandAnimation();
								return true;
							}
						}	
					}
				} else {
					QZLog.d(TAG,
							"OnCameraGestureListener -> onFling(notLast)");
					
					Rect r = new Rect();
					if (mImageFilterScrollView != null)
					{
						mImageFilterScrollView.getHitRect(r);

						// When the fling starts outside the strip's hit rect, the strip is set to
						// GONE.
						if (e1 != null && !r.contains((int)e1.getRawX(), (int)e1.getRawY()))
						{
							int visisble = mImageFilterScrollView.getVisibility(); 
							if ( visisble != View.GONE)
							{
								mImageFilterScrollView.setVisibility(View.GONE);
							}
						}	
					}
						

				}
				if (isCameraInFront()) {
					WatermarkShow.getInstance().isWatermarkPressed = false;
				}
				// Every fling outside long-click mode reports itself as consumed, even when no
				// branch above acted.
				ret = true;
			}

			return ret;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			QZLog.d(TAG,
					"OnCameraGestureListener -> onSingleTapConfirmed()");
			// mTapFlag is one-shot: a single confirmed tap passes true and then resets it, so
			// later taps pass false.
			if (mTapFlag) {
				QZLog.d(
						TAG,
						"OnCameraGestureListener -> onSingleTapConfirmed(mTapFlag==true)");
				setGesturesFlipStatus(true);
				mTapFlag = false;
			} else {
				QZLog.d(
						TAG,
						"OnCameraGestureListener -> onSingleTapConfirmed(mTapFlag==false)");
				setGesturesFlipStatus(false);
			}
			return super.onSingleTapConfirmed(e);
		}
	};

	class CameraGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			DebugLog.d(TAG,
					"OnCameraGestureListener -> onSingleTapUp()");
			return super.onSingleTapUp(event);
		}

		@Override
		public boolean onScroll(MotionEvent event, MotionEvent event1,
				float distanceX, float distanceY) {
			DebugLog.d(TAG,
					"OnCameraGestureListener -> onScroll()");
			boolean ret = false;
			// In long-click mode scrolls and flings return false; otherwise the long-click state
			// is cleared first.
			if (WaterMarkResourceManager.getInstance().longClickMode) {
				DebugLog.d(
						TAG,
						"OnCameraGestureListener -> onScroll(isLongClickModule) - "
								+ WaterMarkResourceManager.getInstance().longClickMode);
			} else{
				WaterMarkResourceManager.getInstance().clearLongClickState();
				ret = super.onScroll(event, event1, distanceX, distanceY);
			}
			return ret;
		}

		@Override
		public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX,
				float velocityY) {
			DebugLog.d(TAG,
					"OnCameraGestureListener -> onFling()");
			boolean ret = false;
			if (WaterMarkResourceManager.getInstance().longClickMode) {
				DebugLog.d(
						TAG,
						"OnCameraGestureListener -> onFling(isLongClickModule) - "
								+ WaterMarkResourceManager.getInstance().longClickMode);
			}else{
				WaterMarkResourceManager.getInstance().clearLongClickState();
				if (sWaterMarkScroller != null && sWaterMarkScroller.getVisibility() == View.VISIBLE) {
					// While the scroller is shown, a fling that starts in the bottom band of
					// height imagefilter_height is consumed here.
					if (event.getY() > (WaterMarkResourceManager.getInstance().viewportHeight -  getResources().getDimension(R.dimen.imagefilter_height))) {
						return true;
					}
				}

				if (WaterMarkManager.getInstance().isLastWatermark()) {
					DebugLog.d(TAG,
							"OnCameraGestureListener -> onFling(isLast)");

					// Same direction rule as the other listener: at 0 or 180 degrees velocityX
					// must be negative, at 90 or 270 velocityY must be negative.
					if ((mScreenOrientation % 180 == 0 && velocityX < 0)
							|| (mScreenOrientation % 180 == 90 && velocityY < 0)) {
						Log.d("jasonzchen", "-------" + event.getY() + "--------"  + event1.getY());
						if (sWaterMarkScroller != null && sWaterMarkScroller.getVisibility() == View.VISIBLE) {
							if (event.getY() > (WaterMarkResourceManager.getInstance().viewportHeight -  getResources().getDimension(R.dimen.imagefilter_height))) {
								return true;
							}
						}

						if (PreferenceUtil.getDefaultPrefernceBoolean(
								mContext,
								PreferenceUtil.guideTag_watermark)) {
							if (null != mCameraContainer) {
								if(null != mContext) {
									showWatermarkGuide();
								}
							}
						}
						Logger.d("quabqi", "isLastWatermarkNow && velocityX < 0");
						mImageFilterView.bringToFront();
						// The order is bring to front, select the current watermark, hide the
						// scroller, then expand. The nine-old list is used only when the first
						// list is absent or already visible.
						if (null != mWaterMarkListView && mWaterMarkListView.getVisibility() != View.VISIBLE) {
							mWaterMarkListView.bringToFront();
							mWaterMarkListView.selectItem(WatermarkDefaults
									.getIndex(waterMarkSwitch.getTag()
											.toString()));
							hideWaterMarkScroller();
							mWaterMarkListView.expand();
							return true;
						}else {
							if (null != mNineOldListView && mNineOldListView.getVisibility() != View.VISIBLE) {
								mNineOldListView.bringToFront();
								mNineOldListView.selectItem(WatermarkDefaults
										.getIndex(waterMarkSwitch.getTag()
												.toString()));
								hideWaterMarkScroller();
								mNineOldListView.expand();
								return true;
							}
						}
					}
				} else {
					DebugLog.d(TAG,
							"OnCameraGestureListener -> onFling(notLast)");

					Rect r = new Rect();
					if (sWaterMarkScroller != null)
					{
						sWaterMarkScroller.getHitRect(r);

						// The scroller is hidden only if the fling begins outside its hit rect and
						// it is not already GONE.
						if (event != null && !r.contains((int)event.getRawX(), (int)event.getRawY())
								&& sWaterMarkScroller.getVisibility() != View.GONE)
						{
							sWaterMarkScroller.setVisibility(View.GONE);
						}
					}
				}
				if (isPhotoMode()) {
					WaterMarkResourceManager.getInstance().watermarkPressed = false;
				}
				// Every fling outside long-click mode returns true, even when nothing above
				// changed.
				ret = true;
			}

			return ret;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			DebugLog.d(TAG,
					"OnCameraGestureListener -> onSingleTapConfirmed()");
			if (mTapFlag) {
				DebugLog.d(
						TAG,
						"OnCameraGestureListener -> onSingleTapConfirmed(mTapFlag==true)");
				flipWatermark(true);
				mTapFlag = false;
			} else {
				DebugLog.d(
						TAG,
						"OnCameraGestureListener -> onSingleTapConfirmed(mTapFlag==false)");
				flipWatermark(false);
			}
			return super.onSingleTapConfirmed(event);
		}
	}

	private class OrientationListener extends OrientationEventListener {
		public OrientationListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Orientation is tracked only while the camera container has no children.
			if (mCameraContainer.getChildCount() <= 0) {
				// An unknown reading cancels any pending 80005 message, so a stale orientation is
				// not applied.
				if (orientation == ORIENTATION_UNKNOWN) {
					mCameraChangeHandler
							.removeMessages(80005);
					return;
				}

				// Only readings in 0–44 and 225–359 degrees go further; every other reading is
				// dropped without smoothing or posting a message.
				if (!((orientation >= 0 && orientation < 45) || (orientation >= 225 && orientation < 360))) {
					return;
				}
				mOrientation = OrientationSmoother.smooth(orientation, mOrientation);
				// Combines the smoothed device angle with the display rotation, wrapped to 0–359.
				// For example, 270 + 90 = 360, which becomes 0.
				int displayRotation = (mOrientation + Util
						.getDisplayRotation(CameraActivity.this)) % 360;

				if (mDisplayRotation != displayRotation) {
					mDisplayRotation = displayRotation;
				}

				Message msg = mCameraChangeHandler.obtainMessage();
				msg.what = 80005;
				msg.arg1 = orientation;
				msg.sendToTarget();
			}
		}
	}

	private class SplashThread extends HandlerThread {

		public SplashThread() {
			super("SplashThread");
		}

		@Override
		protected void onLooperPrepared() {
			QZLog.d(TAG, "SplashThread->onLooperPrepared(), begin");

			mSplashDialog = new Dialog(mContext, R.style.SplashScreen);
			// Failing to load the splash bitmap is not fatal; a null bitmap selects the fallback
			// layout below.
			try {
				mSplashBitmap = getSplashBitmap();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
			}
			if (mSplashBitmap != null) {
				View splash = mSplashDialog.findViewById(R.id.splash_screen);
				
				if (mSplashBitmap != null) {
					ImageView iv = (ImageView) splash
							.findViewById(R.id.splash_image);
					iv.setImageBitmap(mSplashBitmap);
				}
			} else {

				mSplashDialog.setContentView(R.layout.camera_main_2_3);
				

				RelativeLayout relativeTop = (RelativeLayout) mSplashDialog
						.findViewById(R.id.top_bar_container);
				if (null != relativeTop) {
					// A top height of 0 makes the top bar INVISIBLE, which keeps its layout space
					// instead of removing it.
					if (topSpaceHeight != 0) {
						RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) relativeTop
								.getLayoutParams();
						layoutParams2.height = topSpaceHeight;
						relativeTop.setLayoutParams(layoutParams2);
						relativeTop.setVisibility(View.VISIBLE);
					} else {
						relativeTop.setVisibility(View.INVISIBLE);
					}
				}
				View bottomView = mSplashDialog.findViewById(R.id.camera_bottom_bar);
				if (null != bottomView)
				{
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
					layoutParams.height = bottomBarHeight;
					bottomView.setLayoutParams(layoutParams);
				}
			}
			// Back cannot dismiss the splash; only an explicit dismiss recycles the bitmap and
			// ends this thread.
			mSplashDialog.setCancelable(false);
			mSplashDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (mSplashBitmap != null
									&& !mSplashBitmap.isRecycled()) {
								QZLog.d(
										TAG,
										"SplashThread->onLooperPrepared(), recycle splash bitmap");
								mSplashBitmap.recycle();
								mSplashBitmap = null;
							}

							// Quitting the looper ends this HandlerThread; it stays alive until
							// the dialog is dismissed.
							quit();
						}
					});
			mSplashDialog.getWindow().setWindowAnimations(
					R.style.animFadeIn);
			mSplashDialog.show();

			QZLog.d(TAG, "SplashThread->onLooperPrepared(), end");
		}
	}

	private float mFacePicScale = 1.0f;

	private class ItemSelectHandler implements WaterMarkScrollerView.ItemSelectListener {

		@Override
		public void OnClick(View view) {
			// The view's tag must hold a decimal index; a non-numeric tag makes parseInt throw.
			String value = view.getTag().toString();
			OnClick(value);
		}

		@Override
		public void OnClick(String index) {
			if (index != null) {
				int idx = Integer.parseInt(index);
				String tid = WatermarkDefaults.getTid(idx);
				DebugLog.d(TAG,
						"WMLibScrollerViewListener->OnClick(), tid = "
								+ tid);
				// An index without a tid opens the gallery instead of loading a watermark.
				if (!TextUtils.isEmpty(tid)) {
					if (waterMarkSwitch != null) {
						waterMarkSwitch.setSelection(tid);
					}
					
					WaterMarkManager.getInstance().loadWatermark(tid, null);
					WaterMarkResourceManager.getInstance().refreshFlip(true);

					final int site_id = 4;
					final int module_id = 8;

					// Reporting is wrapped so that a failure never undoes the selection. The inner
					// try still sends the report when the category lookup fails.
					try {
						ReportInfo info = ReportInfo.create(site_id,
								module_id);
						try {
							String sid = WaterMarkManager.getInstance().getCurrentSid();
							String tidstr = AppManager.getInstance().getTidBySid(sid);
							info.setCategoryid(tidstr);
						} catch (Exception e) {
							e.printStackTrace();
						}

						DataReport.getInstance().report(info);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					CameraActivity.this.gotoGalleryActivity(null);
				}

			}
		}
	}

	private class WMLibScrollerViewListener implements WaterMarkScrollerView.ItemSelectListener {

		@Override
		public void OnClick(final View view) {
			// The tag string must parse as an int, or parseInt throws NumberFormatException.
			String index = view.getTag().toString();
			OnClick(index);
		}

		@Override
		public void OnClick(final String index) {
			if (index != null) {
				int idx = Integer.parseInt(index);
				String tid = LocalPreData.getTidByTypeIndex(idx);
				QZLog.d(TAG, "WMLibScrollerViewListener->OnClick(), tid = "
						+ tid);
				// An empty tid means the entry is not a watermark, so the gallery is opened.
				if (!TextUtils.isEmpty(tid)) {
					
					if (null != waterMarkSwitch) {
						waterMarkSwitch.setSelection(tid);
					}
					
					WatermarkDataManager.getInstance().initWatermarkData(tid,
							null);
					WatermarkShow.getInstance().refreshFlipPoint(true);

					final int site_id = 4;
					final int module_id = 8;

					// Report errors are caught at two levels: a failed category lookup still sends
					// the report, and a failed report does not affect the loaded watermark.
					try {
						ReportInfo info = ReportInfo.create(site_id,
								module_id);
						try 
						{
							String sid = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
							String tidstr = DataManager.getInstance().getTidBySid(sid);
							info.setCategoryid(tidstr);
						} catch (Exception e) {
							e.printStackTrace();
						}
						DataReport.getInstance().report(info);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					CameraActivity.this.gotoGalleryActivity(null);
				}

			}
		}
	}

	/**
	 * Rotates a bitmap off the UI thread and shows the result in the given ImageView. The source
	 * bitmap is recycled, so callers must not use it afterwards.
	 */
	class RotateImageTask extends AsyncTask<Object, Void, Bitmap> {

		Bitmap mBitmap;
		ImageView mImageView;

		public RotateImageTask(Bitmap bitmap, final ImageView imageView) {
			mBitmap = bitmap;
			mImageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {

			if (null == mBitmap) {
				return null;
			}

			// params[0] must be a Float giving the angle in degrees; any other type or null throws
			// here.
			float rotate = (Float) params[0];
			Matrix m = new Matrix();
			m.setRotate(rotate);
			Bitmap bmp = mBitmap;
			mBitmap = PixDpUtil
					.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
							m);

			// The rotated copy replaces the source, which is released here
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			return mBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Runs on the UI thread; a null result leaves the view and mFacePicBitmap unchanged.
			if (null != result) {
				mFacePicBitmap = result;
				mImageView.setImageBitmap(mFacePicBitmap);
			}
		}

	}

		
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a regained connection closes the dialog; losing the connection does nothing
            // here. The field is cleared so a later broadcast does not dismiss it twice.
            if (com.tencent.zebra.util.Util.hasNetworkConnection(mContext)) {
                if (m3GAlertDialog != null && m3GAlertDialog.isShowing()) {
                    m3GAlertDialog.dismiss();
                    m3GAlertDialog = null;
                }
            }
        }
    }

    private enum State {
        STATE_TAKE_PHOTO, STATE_PREVIEW_PHOTO
    }


}
