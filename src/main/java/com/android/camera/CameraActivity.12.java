package com.android.camera;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.LoadingProgressDialog;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.LL.BackPressHandler;
import com.tencent.gallery.common.Utils;
import com.tencent.gallery.util.OrientationSmoother;
import com.tencent.ibg.base.log.DebugLogger;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.filter.filtertype.ImageFilterManager;
import com.tencent.ibg.camera.ui.widget.WaterMarkListView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.watermark.WaterMarkManager;
import com.tencent.watermark.WaterMarkResourceManager;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.cache.CacheManager2;
import com.tencent.zebra.logic.update.UpdateResult;
import com.tencent.zebra.ui.camera.GuidePageHelper;
import com.tencent.zebra.util.BitmapUtils;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.data.config.WatermarkDefaults;
import com.tencent.zebra.util.logging.Logger;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends ActivityBase
		implements DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener {
	
	
	private static final String TAG;
	private Bitmap previewBitmap = null;
	private Bitmap bitmapB = null;
	private WaterMarkListView waterMarkList;
	public WaterMarkListViewNineOld waterMarkListView;
	private Dialog dialog;
	static Rect previewRect;
	private long lastSaveTime;
	private Context appContext;
	private int orientation = -1;
	private int displayRotation = 0;
	private int imageState = 0;
	private int cameraId;
	private float zoomScale = 1.0F;
	private long lastSplashCheckTime;
	private String photoPath;
	private String photoName;
	private String pendingName = null;
	private String waterMarkName;
	private volatile boolean isPausing = false;
	private volatile boolean isCapturing = false;
	private RelativeLayout controlLayout;
	private RotateImageView logoView;
	CameraModule cameraModule;

	private SharedPreferences preferences;
	private ProgressDialog upgradeDialog;
	private ProgressDialog downloadDialog;
	private RelativeLayout cameraContainer;
	private FrameLayout firstRunLayout;

	public static Vibrator vibrator;

	private boolean isActivityInFront;
	private volatile boolean isLoading = false;
	private ConnectivityReceiver networkReceiver;
	private IntentFilter receiverFilter;

	private void showUpdateDialog(final UpdateResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.appContext);
		builder.setTitle(result.getTitle());
		builder.setMessage(result.getMessage());
		builder.setPositiveButton(result.getPositiveText(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(result.getUrl()));
				CameraActivity.this.startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(result.getNegativeText(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Looper.prepare throws if the calling thread already has a Looper, so this must run on a
		// worker thread, never the main thread. Looper.loop then blocks that thread to serve the
		// dialog, so nothing after this call runs until the loop quits.
		if (isActivityInFront) {
			Looper.prepare();
			builder.create().show();
			Looper.loop();
		}
	}

	class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The alert is dismissed once a network is reported. Setting it to null makes later
			// broadcasts no-ops until another alert is assigned.
			if (com.tencent.zebra.util.Util.hasNetworkConnection(appContext)) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
					alertDialog = null;
				}
			}
		}
	}

	public static int statusBarHeight;

	/**
	 * 关闭Splash
	 */
	protected void hideSplash() {
		// 隐藏闪屏
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 控制闪屏逻辑
	 */
	protected void showSplash() {
		// The same Looper rule applies: call only from a thread without a Looper. The loop below
		// keeps this thread alive to drive the splash dialog, and it blocks here.
		Looper.prepare();
		dialog = new Dialog(this, R.style.SplashScreen);
		dialog.setContentView(R.layout.splash_screen);
		View mSplashView = dialog.findViewById(R.id.splash_screen);
		Bitmap splashBitmap = null;
		try {
			splashBitmap = loadSplashBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (splashBitmap != null) {
			ImageView splashImg = (ImageView) mSplashView.findViewById(R.id.splash_image);
			splashImg.setImageBitmap(splashBitmap);
		}

		dialog.setCancelable(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				CameraActivity.this.overridePendingTransition(-1, android.R.anim.fade_out);
			}
		});
		dialog.getWindow().setWindowAnimations(R.style.animFadeOut);
		dialog.show();// 设置闪屏计时时间
		// The time the splash was shown, kept as the reference point for timing the splash.
		lastSaveTime = System.currentTimeMillis();

		Looper.loop();
	}

	/**
	 * Returns null when no splash name is stored, when either time is 0, when the file is missing
	 * or undecodable, or when the current time is outside the window. Only the out-of-window case
	 * clears the stored state. An exception from close() reaches the caller.
	 */
	private Bitmap loadSplashBitmap() throws Exception {
		Bitmap bitmapSplash = null;
		Logger.info(TAG, "[changeSplashLogic] + Begin");
		final SharedPreferences preferences = appContext.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE);
		final String flashPicName = preferences.getString("splash_location", null);

		if (flashPicName == null) {
			Logger.warning(TAG, "[changeSplashLogic] flashPicName is null, do return");
			return null;
		}

		Logger.info(TAG, "[changeSplashLogic] flashPicName = " + flashPicName);
		long startTime = preferences.getLong("splash_start_time", 0);
		long endTime = preferences.getLong("splash_end_time", 0);
		boolean isInDate = false;

		// A zero start or end returns null and leaves the stored name and file untouched.
		if (startTime == 0 || endTime == 0) {
			Logger.warning(TAG, "[changeSplashLogic] beginTime or endTime is null.");
		} else {
			SimpleDateFormat simpleDatFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date startDate = new Date(startTime);
			Date endDate = new Date(endTime);
			Date currentDate = new Date();

			// Both bounds are exclusive: a time exactly equal to start or end counts as out of
			// date.
			if (startDate != null && endDate != null && currentDate.after(startDate) && currentDate.before(endDate)) {
				// show闪屏图片
				isInDate = true;
				FileInputStream fileIn = null;

				try {
					Logger.info(TAG, "[changeSplashLogic] show splash pic.");
					fileIn = appContext.openFileInput(flashPicName);
					if (fileIn != null) {
						bitmapSplash = BitmapFactory.decodeStream(fileIn);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (fileIn != null) {
						fileIn.close();
					}
				}
			}

			// Once cleared, the name is "" and both times are 0, so later calls log the zero-time
			// warning and return null without deleting again.
			if (!isInDate) {
				// 不在范围内，清空保存的起始时间时间
				Logger.info(TAG, "[changeSplashLogic] splash pic out of date & delete.");
				preferences.edit().putLong("splash_start_time", 0).commit();
				preferences.edit().putLong("splash_end_time", 0).commit();

				if (flashPicName != null) {
					// The file is deleted off the calling thread, so it may still exist briefly
					// after this method returns.
					new Thread(new Runnable() {
						public void run() {
							appContext.deleteFile(flashPicName);
						}
					}).start();
				}

				preferences.edit().putString("splash_location", "").commit();
			}

			Logger.info(TAG, "[changeSplashLogic] + End");
		}
		return bitmapSplash;
	}

	public boolean isRunning() {
		return isActivityInFront;
	}

	/**
	 * 是否有向导页面正在显示
	 */
	public boolean isGuideShowing() {
		return firstRunLayout != null && firstRunLayout.getVisibility() == View.VISIBLE;
	}

	public static void vibrate(final int duration) {
		// The pattern is a 10 ms pause, then vibration for duration ms. A repeat index of -1 plays
		// it once. The static vibrator must be set before this is called.
		vibrator.vibrate(new long[] {10L,duration}, -1);
	}
	public static WaterMarkScrollerView waterMarkScroller;

	/**
	 * 显示升级进度条
	 */
	private void showUpgradeProgress() {

		if (upgradeDialog == null) {
			upgradeDialog = new ProgressDialog(appContext);
			upgradeDialog.setMessage(this.appContext.getString(R.string.upgrade_progress_msg));
			upgradeDialog.setCanceledOnTouchOutside(false);
		}
		// 向导页面显示时暂不展示该提示框，只记录状态
		if (isGuideShowing()) {
			// While a guide page covers the screen, the dialog is not shown. The flag records that
			// an upgrade is in progress.
			isLoading = true;
		} else {
			if (!upgradeDialog.isShowing() && isRunning()) {
				upgradeDialog.show();
			}
		}
	}

	/**
	 * 隐藏升级提示框
	 */
	private void hideUpgradeProgress() {
		// The flag is cleared even when the dialog was never shown, so a deferred upgrade prompt
		// is dropped.
		isLoading = false;
		if (upgradeDialog != null && upgradeDialog.isShowing()) {
			upgradeDialog.dismiss();
			upgradeDialog = null;
		}
	}

	public void setFaceDetectorEnabled(boolean enable) {
		if (cameraModule != null) {
			cameraModule.toggleFaceDetector(enable);
		}
	}

	public void triggerPhotoAction() {
		if (cameraModule != null) {
			((PhotoModule) cameraModule).resendPendingMessage();
		}
	}

	private void showTextOnImage(RotateImageView imageView, String str, int orientation) {
		if (imageView != null) {
			Bitmap bitmap = BitmapUtils.makeTextBitmap(str, null, true, orientation);
			imageView.setImageBitmap(bitmap);
			imageView.requestLayout();
		}
	}

	private void showTextOnImageSized(RotateImageView imageView, String str, int orientation, int textSize) {
		if (imageView != null) {
			Bitmap bitmap = BitmapUtils.makeTextBitmap(str, null, true, orientation, textSize);
			imageView.setImageBitmap(bitmap);
			imageView.requestLayout();
		}
	}

	public void showWaterMarkGuide(int postion) {
		String wallpaperName = "";
		int offsetX = 0, offsetY = 0;
		// Applies only when the current watermark is the first default entry and the click guide
		// flag is still set. hideClickGuide clears that flag, so this guide then stops showing.
		if (WatermarkDefaults.defaults[0][1].equals(WaterMarkManager.getInstance().getCurrentName())) {
			if (!PreferenceUtil.getDefaultPrefernceBoolean(appContext, PreferenceUtil.guide_click))
				return;
			wallpaperName = WaterMarkManager.getInstance().getItemName(postion);
			final WaterMarkDomData data = CacheManager2.getInstance().getData(wallpaperName);
			if (data == null){
				return;
			}
			// Layout numbers assume a 320-wide design. For example, a 720 px screen gives hScale
			// 2.25, so 263 * hScale is 591 after the int cast.
			float hScale = WaterMarkResourceManager.getInstance().screenWidth / 320f;
			// orientation starts at -1, and -1 % 180 is -1, so the portrait branch is used until
			// the first sensor reading arrives.
			if (orientation % 180 == 90) {
				offsetY = ((int) (263 * hScale));
				offsetY = data.rootView.getHeight() + statusBarHeight - offsetY;
				offsetX = data.rootView.getWidth() - data.rootLayout.sizes[1];
				GuidePageHelper.showGuideAt(cameraContainer, this, offsetX, offsetY);
			
				int guideClickLeft = (int) (60 * hScale);
				int guideClickTop = statusBarHeight;
				int guideClickRight = (int) (100 * hScale);
				int guideClickBottom = WaterMarkResourceManager.getInstance().screenHeight + guideClickTop;
				// previewRect is static and is only written here, not allocated.
				previewRect.set(guideClickLeft, guideClickTop, guideClickRight, guideClickBottom);

			} else {
				offsetX = (int) (133 * hScale);
				if (data.rootLayout != null && data.rootLayout.offsets != null && data.rootLayout.offsets.length > 0)
					offsetX += data.rootLayout.offsets[0];
				offsetY = (int) (125 * hScale);
				offsetY = data.rootView.getHeight() + statusBarHeight - offsetY;
				GuidePageHelper.showGuideAt(cameraContainer, this, offsetX, offsetY);
				previewRect.set(0, (int) (statusBarHeight + 325 * hScale), WaterMarkResourceManager.getInstance().screenWidth, (int) (statusBarHeight + 374 * hScale));
			}
		}
	}

	protected void hideClickGuide() {
		if (PreferenceUtil.getDefaultPrefernceBoolean(appContext, PreferenceUtil.guide_click)) {
			if (cameraContainer != null && cameraContainer.getVisibility() == View.VISIBLE) {
				GuidePageHelper.setGuideVisible(cameraContainer, CameraActivity.this, true);
			}
			PreferenceUtil.setDefaultPrefernceBoolean(appContext, PreferenceUtil.guide_click, false);
		}
	}
	
	public void hideWaterMarkScroller() {
		if (waterMarkScroller != null && waterMarkScroller.getVisibility() == View.VISIBLE) {
			waterMarkScroller.setVisibility(View.GONE);
		}
	}

	public void showImageFilterGuide() {
		float hScale = WaterMarkResourceManager.getInstance().screenWidth / 320f;
		if (orientation % 180 == 90) {
			// 设置引导信息的位置
			int offsetY = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_imagefilter_y));
			offsetY += statusBarHeight;
			int offsetX = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_imagefilter_x));
			GuidePageHelper.showBottomGuideAt(cameraContainer, CameraActivity.this, offsetX, offsetY);
			previewRect.set((int) (118 * hScale), statusBarHeight, (int) (267 * hScale), WaterMarkResourceManager.getInstance().screenHeight + statusBarHeight);

		} else {
			int offsetX = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_imagefilter_x));
			int offsetY = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_imagefilter_y));
			offsetY += statusBarHeight;
			GuidePageHelper.showBottomGuideAt(cameraContainer, CameraActivity.this, offsetX, offsetY);
			previewRect.set(0, (int) (statusBarHeight + 325 * hScale), WaterMarkResourceManager.getInstance().screenWidth, (int) (statusBarHeight + 374 * hScale));

		}
	}

	public void showWatermarkGuide() {
		float hScale = WaterMarkResourceManager.getInstance().screenWidth / 320f;
		if (orientation % 180 == 90) {
			int offsetY = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_watermark_y));
			offsetY += statusBarHeight;
			int offsetX = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_watermark_x));
			GuidePageHelper.showBottomGuideAt(cameraContainer, CameraActivity.this, offsetX, offsetY);
			previewRect.set((int) (118 * hScale), statusBarHeight, (int) (267 * hScale), WaterMarkResourceManager.getInstance().screenHeight + statusBarHeight);
		} else {
			int offsetX = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_watermark_x));
			int offsetY = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_watermark_y));
			offsetY += statusBarHeight;
			GuidePageHelper.showBottomGuideAt(cameraContainer, CameraActivity.this, offsetX, offsetY);
			previewRect.set(0, (int) (statusBarHeight + 325 * hScale), WaterMarkResourceManager.getInstance().screenWidth, (int) (statusBarHeight + 374 * hScale));
		}
	}

	@SuppressLint("HandlerLeak")
	Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			previewImageView.setImageBitmap(bitmapB);
			if (downloadDialog != null) {
				downloadDialog.dismiss();
				downloadDialog = null;
			}
		}
	};

	protected void applyFilter(final int index) {
		if (downloadDialog == null) {
			downloadDialog = new LoadingProgressDialog(CameraActivity.this, R.style.dialog);
			Window window = downloadDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = 0.5f;
			window.setAttributes(lp);
			downloadDialog.show();
		} else {
			if (!downloadDialog.isShowing()) {
				downloadDialog.show();
			}
		}

		// Filtering runs off the UI thread. Message 0 is sent on both success and Throwable, so
		// the loading dialog is dismissed either way. After a failure, bitmapB keeps its previous
		// value.
		new Thread(new Runnable() {
			public void run() {
				try {
					// mIsChange is a shared flag between runs. A run that finds it set clears it
					// and exits without sending a message.
					if (ImageFilterManager.mIsChange) {
						ImageFilterManager.mIsChange = false;
						return;
					}
					ImageFilterManager.mIsChange = true;
					// Landscape previews pass true to createImage.
					if (orientation % 180 == 90) {
						bitmapB = ImageFilterManager.instance().getFilter(index).createImage(previewBitmap, true);
					} else {
						bitmapB = ImageFilterManager.instance().getFilter(index).createImage(previewBitmap);
					}

				} catch (Throwable t) {
					ImageFilterManager.mIsChange = false;
					imageHandler.sendEmptyMessage(0);
					return;
				}

				ImageFilterManager.mIsChange = false;
				imageHandler.sendEmptyMessage(0);
			}

		}).start();
	}

	/**
	 * Shown at most once: the preference is cleared before the guide is made visible.
	 */
	private void showWatermarkGuideOnce() {
		boolean showWatermarkGuide = PreferenceUtil.getDefaultPrefernceBoolean(appContext,
				PreferenceUtil.guideTag_watermark);
		if (showWatermarkGuide) {
			PreferenceUtil.setDefaultPrefernceBoolean(appContext, PreferenceUtil.guideTag_watermark, false);
			GuidePageHelper.setGuideVisible(cameraContainer, this, true);
		}
	}

	public void showMoveGuide() {
		boolean showMoveGuide = PreferenceUtil.getDefaultPrefernceBoolean(appContext, PreferenceUtil.guideTag_move);
		// Skipped while another guide page is visible. The last argument is true for portrait and
		// false for landscape.
		if (showMoveGuide && !GuidePageHelper.isVisible) {
			if (orientation % 180 == 90) {
				GuidePageHelper.showMoveGuideAt(cameraContainer, this, WaterMarkResourceManager.getInstance().screenWidth,
						WaterMarkResourceManager.getInstance().screenHeight, false);
			} else {
				GuidePageHelper.showMoveGuideAt(cameraContainer, this, WaterMarkResourceManager.getInstance().screenWidth,
						WaterMarkResourceManager.getInstance().screenHeight, true);
			}
		}
	}

	public void collapseWaterMarkList() {
		if (waterMarkList != null) {
			waterMarkList.hide();
		} else if (this.waterMarkListView != null) {
			DebugLogger.log("jdoe", "playCollapseAnimation setWaterMarkListViewGone");
			this.waterMarkListView.collapse();
		}
	}

	public void updateGuideLayout() {
		// The bottom guide is shown only once a positive status bar height is known.
		if (statusBarHeight > 0) {
			GuidePageHelper.setBottomGuideVisible(cameraContainer, this, true);
		} else {
			GuidePageHelper.setBottomGuideVisible(cameraContainer, this, false);
		}
		hideLocationButton();
		hideWaterMarkSwitch();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// getApplicationContext delegates to the base context, so it can only be called after
		// super.attachBaseContext.
		super.attachBaseContext(newBase);
		BackPressHandler.init(getApplicationContext());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private class MyOrientationEventListener extends OrientationEventListener {
		public MyOrientationEventListener(Context context) {
			super(context);
		}

		public MyOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			int cameraCount = cameraContainer.getChildCount();
			// Orientation is tracked only while cameraContainer has no children.
			if(cameraCount <= 0){
				// We keep the last known orientation. So if the user first orient
				// the camera then point the camera to floor or sky, we still have
				// the correct orientation.
				if (orientation == ORIENTATION_UNKNOWN) {
					// An unknown reading (device flat) drops pending 80005 messages and keeps the
					// last known orientation.
					handler.removeMessages(80005);
					return;
				}else if((orientation >= 0 && orientation < 45) || (orientation >= 225 && orientation < 360)){
					CameraActivity.this.orientation = Utils.roundOrientation(orientation, CameraActivity.this.orientation);
				
					// Example: a smoothed orientation of 270 with a display rotation of 90 gives
					// (270 + 90) % 360 = 0.
					int orientationCompensation = (CameraActivity.this.orientation + Util.getDisplayRotation(CameraActivity.this)) % 360;
					if (displayRotation != orientationCompensation) {
						displayRotation = orientationCompensation;
					}
					Message msg = handler.obtainMessage();
					msg.what = 80005;
					// arg1 carries the raw sensor angle, not the rounded value stored in the
					// field.
					msg.arg1 = orientation;
					msg.sendToTarget();
				}
			}
		}
	}
	
	private class OrientationListener extends OrientationEventListener {

		public OrientationListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			int cameraCount = cameraContainer.getChildCount();
			if(cameraCount <= 0){
				// We keep the last known orientation. So if the user first orient
				// the camera then point the camera to floor or sky, we still have
				// the correct orientation.
				if (orientation == ORIENTATION_UNKNOWN) {
					handler.removeMessages(80005);
					return;
				}else if((orientation >= 0 && orientation < 45) || (orientation >= 225 && orientation < 360)){
					// Same rules as MyOrientationEventListener, but rounding goes through
					// OrientationSmoother, with the previous value as the reference.
					CameraActivity.this.orientation = OrientationSmoother.smooth(
							orientation, CameraActivity.this.orientation);
					int orientationCompensation = (CameraActivity.this.orientation + Util
							.getDisplayRotation(CameraActivity.this)) % 360;
					if (displayRotation != orientationCompensation) {
						displayRotation = orientationCompensation;
					}
	
					Message msg = handler.obtainMessage();
					msg.what = 80005;
					msg.arg1 = orientation;
					msg.sendToTarget();
				}
			}

		}

	}

	class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Same effect as ConnectivityReceiver: the alert is dismissed only when a network is
			// present and the alert is showing.
			if (com.tencent.zebra.util.Util.hasNetworkConnection(appContext)
					&& alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
				alertDialog = null;
			}
		}
	}

}
