package com.android.camera;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.gallery.common.OrientationSmoother;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.util.log.LogUtil;
import com.tencent.ibg.camera.ui.widget.WaterMarkAdapter;
import com.tencent.ibg.camera.ui.widget.WaterMarkListView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.watermark.WaterMarkManager;
import com.tencent.watermark.WaterMarkResourceManager;
import com.tencent.zebra.logic.mgr.AppManager;
import com.tencent.zebra.ui.location.LocationActivity;
import com.tencent.zebra.ui.settings.SettingsActivity;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.data.database.AlbumRecord;
import com.tencent.zebra.util.log.Logger;
import com.tencent.zebra.util.qqface.QQFace;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import java.util.ArrayList;

/**
 * Camera screen that rotates its own controls on device orientation changes and hosts the
 * watermark, flash, location and beauty level controls.
 */
public class CameraActivity extends
		ActivityBase implements
		DialogInterface.OnCancelListener,
		CameraSwitcher.CameraSwitchListener {
	public static WaterMarkScrollerView waterMarkScroller;
	private static final String TAG;
	public static int statusBarHeight;
	public static int cameraMode;
	private int cameraIndex;
	private RotateImageView flashButton;
	private RotateImageView backButton;
	
	private Button feedbackButton;
	private RotateImageView flashButton2;
	private RotateImageView beautyButton;
	private RotateImageView cosmeticButton;
	private RotateImageView switchRotateView; // 最强
	private RotateImageView beautyButton2;
	private RotateImageView cosmeticNoneButton;
	private RotateImageView cosmeticWeakButton;
	private RotateImageView cameraSwitchButton;
	private WaterMarkBtnSwitch waterMarkSwitch;
	private LinearLayout bottomBar;
	private View contentView;
	private FrameLayout containerLayout;
	private RelativeLayout cosmeticPart;
	private ShutterButton shutterButton;
	static Rect previewRect;
	private RotateImageView albumButton;
	private RotateImageView doneButton;
	private Bitmap faceBitmap = null;
	private volatile boolean isResumed;

	private volatile boolean locationPicking = false;
	private int screenHeight = 0;

	private RelativeLayout bottomBar3;
	CameraModule cameraModule;

	private float facePicScale = 1.0f;
	private boolean isDownStrategy;
	private View mOverlayView = null;
	private LinearLayout bottomLayout = null;
	private RotateImageView effectImage = null;
	private ViewGroup flashBar;
	private CameraFlashModeSelectionView flashModeView;
	private ViewGroup bottomContainer;
	private RotateImageView cameraSwitchButton2;
	private View bottomBar2 = null;
	private WaterMarkListView waterMarkList;
	private WaterMarkAdapter waterMarkAdapter;
	public WaterMarkListViewNineOld waterMarkListView;
	int uiOrientation;
	private int cosmeticLevel = 0;
	private int cosmeticTextSize = 26;
	public int deviceOrientation = 0;
	public int displayOrientation = 0;
	protected boolean isEnabled = true;
	int pendingIndex = -1;

	// Shows the loaded bitmap in the preview image and closes the progress dialog
	@SuppressLint("HandlerLeak")
	Handler imageLoadedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			previewImageView.setImageBitmap(bitmapB);
			// The reference is cleared after dismissing so a later message does not dismiss the
			// same dialog again.
			if (downloadDialog != null) {
				downloadDialog.dismiss();
				downloadDialog = null;
			}
		}
	};

	class NetworkChangeReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The alert is dismissed only once a connection is back; losing the network does
			// nothing here.
			if(com.tencent.zebra.util.Util.hasNetworkConnection(appContext))
			{
				if (alertDialog != null && alertDialog.isShowing())
				{					
					alertDialog.dismiss();
					alertDialog = null;
				}
			}
		}
		
	}

	/**
	 * Posts message 80005 carrying the raw sensor angle and keeps orientation and displayRotation
	 * up to date.
	 */
	private class CameraOrientationListener extends OrientationEventListener
	{
		public CameraOrientationListener(Context context, int rate)
		{
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int degrees)
		{
			// Orientation updates are only processed while cameraContainer has no children.
			if (cameraContainer.getChildCount() <= 0)
			{
				// -1 is OrientationEventListener's unknown orientation (device lying flat); any
				// queued 80005 message is dropped so a stale angle is not applied.
				if (degrees == -1)
				{
					handler.removeMessages(80005);
				}
				else if (degrees >= 0 && degrees < 45 || degrees >= 225 && degrees < 360)
				{
					// Only angles in [0,45) or [225,360) reach here; 45 to 224 are ignored. The
					// raw degrees, not the rounded value, travel in arg1.
					orientation = OrientationSmoother.roundOrientation(degrees, orientation);
					// Adds the display rotation to the rounded sensor orientation and wraps at
					// 360, e.g. 270 + 90 = 360 gives 0.
					int rotation = (orientation + Util.getDisplayRotation(CameraActivity.this)) % 360;
					if (displayRotation != rotation)
					{
						displayRotation = rotation;
					}
					Message message = handler.obtainMessage();
					message.what = 80005;
					message.arg1 = degrees;
					message.sendToTarget();
				}
			}
		}
	}

	private void initSettingButton()
	{
		flashButton = (RotateImageView) findViewById(R.id.setting_button);
		updateBackButton();
		
		// With a positive status bar height the button drops its background and uses the shadow
		// selector.
		if (statusBarHeight > 0){
			flashButton.setBackgroundDrawable(null);
			flashButton.setImageResource(R.drawable.btn_setting_shadow_selector);					
		}
		
		flashButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// The watermark scroller is hidden before the settings screen opens.
				hideWaterMarkScroller();
				Intent intent =  new Intent();
				intent.setClass(CameraActivity.this, SettingsActivity.class);
				CameraActivity.this.startActivity(intent);
				CameraActivity.this.overridePendingTransition(R.anim.bottom_in, R.anim.up_out);
			}
			
		});
	}
	private void initFeedbackButton()
	{
		feedbackButton = (Button) findViewById(R.id.feedback);
	}

	private void initLocationButton()
	{
		flashButton2 = (RotateImageView) findViewById(R.id.location_button);

		flashButton2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				hideWaterMarkScroller();
				// Outside cameraMode 1, taps are ignored while the PhotoModule cameraState is 3 or
				// 4; short-circuit evaluation means the cast only happens in that case.
				if ((cameraMode != 1) && ((((PhotoModule) cameraModule).cameraState == 4) || (((PhotoModule) cameraModule).cameraState == 3)))
					return;
				DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(5, 20));
				Intent intent = new Intent();
				String tName = WaterMarkManager.getInstance().getCurrentTemplateName();
				// Only the "restaurantReview" template adds location_type=food to the picker
				// intent.
				if (tName != null && tName.equals("restaurantReview"))
					intent.putExtra("location_type", "food");
				intent.setClass(CameraActivity.this, LocationActivity.class);
				CameraActivity.this.startActivityForResult(intent, 1006);
				// locationPicking is set only after the picker has been started with request code
				// 1006.
				locationPicking = true;
				CameraActivity.this.overridePendingTransition(R.anim.bottom_in, R.anim.up_out);
			}
		});
	}
	
	private void refreshLocationList(){
		// Does nothing until the adapter exists; names keep the order of the location records.
		if(waterMarkAdapter != null) {
			ArrayList<AlbumRecord> locationRecords = AppManager.getInstance().getLocationRecords();
            ArrayList<String> locationNames = new ArrayList<String>(locationRecords.size());
            for(int i = 0; i < locationRecords.size(); i++) {
                locationNames.add(locationRecords.get(i).getName());
            }
            waterMarkAdapter.setLocationNames(locationNames);
		}
		
	}


	public void applyOrientation(int orientation) {
		this.uiOrientation = orientation;
		
		// effectImage turns only when statusBarHeight is not positive, the same condition under
		// which freshTopBar reshapes the bars.
		if (effectImage != null && statusBarHeight <= 0){			
			effectImage.setOrientation(orientation, false);
		}
		if (cameraSwitchButton != null) {
			this.cameraSwitchButton.setOrientation(orientation, false);
		}
		if (cameraSwitchButton2 != null){
			this.cameraSwitchButton2.setOrientation(orientation, true);
		}
		if (flashButton != null) {
			this.flashButton.setOrientation(orientation, true);
		}
		if (backButton != null) {
			this.backButton.setOrientation(orientation, true);
		}

		// flashModeView is dereferenced without a check, so it must be set before the first call.
		if (flashModeView.getCurrentFlash() != null)
			flashModeView.getCurrentFlash().setOrientation(orientation, true);
		if (flashButton2 != null) {
			this.flashButton2.setOrientation(orientation, true);
		}

		if (albumButton != null) {
			this.albumButton.setOrientation(orientation, true);
		}
		if (doneButton != null) {
			this.doneButton.setOrientation(orientation, true);
		}

		if (beautyButton2 != null) {
			this.beautyButton2.setOrientation(orientation, true);
		}

		if (waterMarkScroller != null) {
			// An open watermark scroller is closed on every orientation change.
			if(waterMarkScroller.getVisibility() != View.GONE){
				waterMarkScroller.setVisibility(View.GONE);
			}
			waterMarkScroller.setOrientation(orientation);
		}
		// waterMarkList takes precedence; waterMarkListView is only rotated when waterMarkList is
		// null.
		if (waterMarkList != null){
			waterMarkList.rotateTo(orientation);
		}
		else if (waterMarkListView != null){
			waterMarkListView.rotateTo(orientation);
		}
		
		if (waterMarkSwitch != null) {
			waterMarkSwitch.setOrientation(orientation);				
		}
	}

	private void handleOrientationChanged(int newOrientation) {
		Logger.debug(TAG, "[onOrientationChanged] old = " + this.deviceOrientation + ", new = " + newOrientation);
		// deviceOrientation is stored first because freshTopBar and checkPreviewImageRotation2
		// both read it.
		this.deviceOrientation = newOrientation;
		flashModeView.updateCameraFlashIcon();
		Logger.debug(TAG, "[onOrientationChanged] topSpaceHeight = " + statusBarHeight);
		// The top bar is only re-laid out when statusBarHeight is not positive.
		if (statusBarHeight <= 0)
			freshTopBar();
		checkPreviewImageRotation2();
	}

	/**
	 * Recomputes the watermark preview rotation after the overlay preview has been turned.
	 */
	private void checkPreviewImageRotation2() {
		long t = System.currentTimeMillis();
		// Nothing runs unless the overlay is visible; the orientation and previewRotation held by
		// WaterMarkResourceManager keep their old values.
		if (mOverlayView != null && mOverlayView.getVisibility() == View.VISIBLE) {			
			Logger.debug(TAG, "checkPreviewImageRotation(), [1], time cost = " + (System.currentTimeMillis() - t));

			t = System.currentTimeMillis();
			// Matching orientations turn the preview +90 when displayOrientation is 90 and -90
			// otherwise; a mismatch uses the opposite sign.
			if (displayOrientation == deviceOrientation) {
				rotatePreview(displayOrientation == 90 ? 90 : -90);
				Logger.debug(TAG, "checkPreviewImageRotation(), [2], time cost = " + (System.currentTimeMillis() - t));
				t = System.currentTimeMillis();
			} else {
				rotatePreview(displayOrientation == 90 ? -90 : 90);
				Logger.debug(TAG, "checkPreviewImageRotation(), [3], time cost = " + (System.currentTimeMillis() - t));
				t = System.currentTimeMillis();
			}
			int degree = 0;
			// With isDownStrategy set, degree stays 0 and the capture rotation settings are not
			// read.
			if (!isDownStrategy){
				if (((PhotoModule) cameraModule).isFrontCamera()) {
					degree = GlobalConfig.getCaptureFrontPhotoRotate();
					Logger.debug(TAG, "PREVIEW FrontCamera ROTATE Degree = " + degree);
				} else {
					degree = GlobalConfig.getCaptureBackPhotoRotate();
					Logger.debug(TAG, "PREVIEW BackCamera ROTATE Degree = " + degree);
				}				
			}
			Logger.debug(TAG, "checkPreviewImageRotation(), [4], time cost = " + (System.currentTimeMillis() - t));
			t = System.currentTimeMillis();
			// While isResumed is set the configured capture rotation is ignored and
			// previewRotation follows displayOrientation alone.
			if (isResumed)
				degree = 0;
			
			WaterMarkResourceManager.getInstance().orientation = deviceOrientation;
			// Keeps the preview rotation in 0..179, e.g. displayOrientation 90 plus degree 90
			// gives 0, while degree 0 leaves it at 90.
			WaterMarkResourceManager.getInstance().previewRotation = (displayOrientation + degree) % 180;
			WaterMarkResourceManager.getInstance().getWaterMarkContainer().getAdapter().refresh();

			Logger.debug(TAG, "checkPreviewImageRotation(), [5], time cost = " + (System.currentTimeMillis() - t));
		}
	}

	/**
	 * Moves the bars between a top strip for 0/180 and a right-hand column for 90/270.
	 */
	private void freshTopBar(){
		// 动态修改UI的位置
        int minHeight = (int) getResources().getDimension(R.dimen.camera_top_bar_min_height);
		if (bottomBar3 != null) {
			// Only 0, 90, 180 and 270 change the layout; any other deviceOrientation leaves it
			// untouched.
			switch (deviceOrientation) {
			
			case 90:
			case 270: {
				// bottomBar3 进行旋转
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar3.getLayoutParams();
				// -1 is RelativeLayout.TRUE and 0 removes a rule, so each branch clears the
				// anchors the other orientation set.
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);							
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				params.width = minHeight;
				// Before the first layout pass getHeight() is 0, so the bar is measured
				// unconstrained to get its natural height.
				int bottomBar2Height = bottomBar2.getHeight();
				if (bottomBar2Height == 0){
					bottomBar2.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					bottomBar2Height = bottomBar2.getMeasuredHeight();					
				}
				LogUtil.log("layout_test", "### bottomBar = " + bottomBar2Height);				
				// The side bar fills the height left over by bottomBar2, e.g. 1920 - 300 = 1620
				// pixels.
				params.height = screenHeight - bottomBar2Height;
				bottomBar3.setLayoutParams(params);

				LogUtil.log("MI", "freshTopBar_90 -- H = " + params.height + "; W = " + params.width);
				
				/**
				 * flashModeView rotate
				 */
				RelativeLayout.LayoutParams flashModeParams = (RelativeLayout.LayoutParams) flashModeView.getCurrentFlash().getLayoutParams();
				flashModeView.getCurrentFlash().setLayoutParams(flashModeParams);
				flashModeView.updateFlashBg(90);				

				/**
				 * effectImage rotate
				 */
				if (effectImage.getDrawable() != null) {
					// Width and height are swapped for the sideways bar, e.g. a 60x40 drawable
					// gets a slot 40 wide and 60 tall; CENTER keeps the image from being scaled
					// into it.
					int dw = effectImage.getDrawable().getIntrinsicWidth();
					int dh = effectImage.getDrawable().getIntrinsicHeight();
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) effectImage.getLayoutParams();
					lp.height = dw;
					lp.width = dh;
					effectImage.setScaleType(android.widget.ImageView.ScaleType.CENTER);
					effectImage.setLayoutParams(lp);
				}
								
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flashBar.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);		
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				((LinearLayout) flashBar).setOrientation(LinearLayout.VERTICAL);
				flashBar.setLayoutParams(lp);
                // Removing and re-adding at index 0 keeps flashModeView as the first child
                // whichever way the bar is oriented.
                flashBar.removeView(flashModeView);
                flashBar.addView(flashModeView, 0);

				lp = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				((LinearLayout) bottomContainer).setOrientation(LinearLayout.VERTICAL);
				bottomContainer.setLayoutParams(lp);

				lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
				lp.addRule(RelativeLayout.BELOW, R.id.left_part);
				lp.addRule(RelativeLayout.LEFT_OF, 0);
				lp.addRule(RelativeLayout.RIGHT_OF, 0);
				lp.addRule(RelativeLayout.ABOVE, R.id.right_part);
				bottomLayout.setLayoutParams(lp);

				// flashButton's background is swapped together with backButton's, and only when
				// backButton exists.
				if (backButton != null) {					
					backButton.setBackgroundResource(R.drawable.top_btn_bg);
					flashButton.setBackgroundResource(R.drawable.bottom_btn_bg);
				}

				break;
			}
			case 0:
			case 180: {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar3.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				params.height = (int) minHeight;
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				bottomBar3.setLayoutParams(params);

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
				lp.addRule(RelativeLayout.BELOW, 0);
				lp.addRule(RelativeLayout.RIGHT_OF, R.id.left_part);
				lp.addRule(RelativeLayout.LEFT_OF, R.id.right_part);
				lp.addRule(RelativeLayout.ABOVE, 0);
				bottomLayout.setLayoutParams(lp);

				if (effectImage.getDrawable() != null) {
					int dw = effectImage.getDrawable().getIntrinsicWidth();
					int dh = effectImage.getDrawable().getIntrinsicHeight();
					LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) effectImage.getLayoutParams();
					llp.height = dh;
					llp.width = dw;
					effectImage.setLayoutParams(llp);
				}

				/**
				 * flashModeView
				 */
				LinearLayout.LayoutParams flashModeViewLP = (LinearLayout.LayoutParams) flashModeView.getLayoutParams();				
				flashModeView.setLayoutParams(flashModeViewLP);
				flashModeView.updateFlashBg(0);
				
				/**
				 * flashBar
				 */
				lp = (RelativeLayout.LayoutParams) flashBar.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				((LinearLayout) flashBar).setOrientation(LinearLayout.HORIZONTAL);
				flashBar.setLayoutParams(lp);
                flashBar.removeView(flashModeView);
				flashBar.addView(flashModeView, 0);

				lp = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				((LinearLayout) bottomContainer).setOrientation(LinearLayout.HORIZONTAL);
				bottomContainer.setLayoutParams(lp);

				
				if (backButton != null) {
					backButton.setBackgroundResource(R.drawable.left_btn_bg);
					flashButton.setBackgroundResource(R.drawable.right_btn_bg);
				}

				break;
			}
		}
		}
	}

	@Override
	public void onCameraSelected(int paramInt) {
		// Only the first selection of a different camera sets cameraSwitched; nothing here clears
		// it.
		if ((!this.cameraSwitched) && (paramInt != this.cameraIndex)) {
			boolean i = true;
			this.cameraSwitched = i;
		}
	}

	public View getPreviewRootView() {
		return this.containerLayout.getRootView();
	}

	@Override
	public void onShowSwitcherPopup() {
		this.cameraModule.onShowSwitcherPopup();
	}

	public ShutterButton getShutterButton() {
		return this.shutterButton;
	}

	private void hidePreviewControls() {
		flashBar.setVisibility(View.INVISIBLE);
		effectImage.setVisibility(View.INVISIBLE);
	}

	private void showLocationButton() {
		if (this.flashButton2 != null)
			this.flashButton2.setVisibility(0);
	}

	private void hideLocationButton() {
		if (this.flashButton2 != null)
			this.flashButton2.setVisibility(View.INVISIBLE);
	}

	private void showWaterMarkSwitch() {
		if (this.waterMarkSwitch != null)
			this.waterMarkSwitch.setVisibility(0);
	}

	private void hideWaterMarkSwitch() {
		if (this.waterMarkSwitch != null)
			this.waterMarkSwitch.setVisibility(View.INVISIBLE);
	}

	public void hideControls() {
		if (this.contentView != null) {
				this.contentView.setVisibility(View.INVISIBLE);
		}
		if (this.shutterButton != null){
			this.shutterButton.setVisibility(View.GONE);
		}
		if (this.flashButton != null)
			this.flashButton.setVisibility(View.GONE);
		if (this.bottomBar != null)
			this.bottomBar.setVisibility(View.GONE);
	}
	public void updateFaceMakeupButtons(QQFace.FaceMakeupDegree degree) {
		int pressedTextColor = getResources().getColor(
				R.color.setting_cosmetic_choosen_color_blue);
		int textColor = getResources().getColor(
				R.color.setting_cosmetic_default_color_white);

		// Exactly one level is drawn in pressedTextColor; the default branch highlights None, as
		// FaceMakeupDegreeNone does.
		switch (degree) {
		case FaceMakeupDegreeNone:
			showTextOnImageSized(cosmeticNoneButton,
					getResources().getString(R.string.cosmetic_level_none),
					cosmeticTextSize, pressedTextColor);
			showTextOnImageSized(cosmeticWeakButton,
					getResources().getString(R.string.cosmetic_level_weak),
					cosmeticTextSize, textColor);
			showTextOnImageSized(beautyButton,
					getResources().getString(R.string.cosmetic_level_medium),
					cosmeticTextSize, textColor);
			showTextOnImageSized(switchRotateView,
					getResources().getString(R.string.cosmetic_level_strong),
					cosmeticTextSize, textColor);
			break;

		case FaceMakeupDegreeWeak:
			showTextOnImageSized(cosmeticNoneButton,
					getResources().getString(R.string.cosmetic_level_none),
					cosmeticTextSize, textColor);
			showTextOnImageSized(cosmeticWeakButton,
					getResources().getString(R.string.cosmetic_level_weak),
					cosmeticTextSize, pressedTextColor);
			showTextOnImageSized(beautyButton,
					getResources().getString(R.string.cosmetic_level_medium),
					cosmeticTextSize, textColor);
			showTextOnImageSized(switchRotateView,
					getResources().getString(R.string.cosmetic_level_strong),
					cosmeticTextSize, textColor);
			break;

		case FaceMakeupDegreeMiddle:
			showTextOnImageSized(cosmeticNoneButton,
					getResources().getString(R.string.cosmetic_level_none),
					cosmeticTextSize, textColor);
			showTextOnImageSized(cosmeticWeakButton,
					getResources().getString(R.string.cosmetic_level_weak),
					cosmeticTextSize, textColor);
			showTextOnImageSized(beautyButton,
					getResources().getString(R.string.cosmetic_level_medium),
					cosmeticTextSize, pressedTextColor);
			showTextOnImageSized(switchRotateView,
					getResources().getString(R.string.cosmetic_level_strong),
					cosmeticTextSize, textColor);
			break;

		case FaceMakeupDegreeStrong:
			showTextOnImageSized(cosmeticNoneButton,
					getResources().getString(R.string.cosmetic_level_none),
					cosmeticTextSize, textColor);
			showTextOnImageSized(cosmeticWeakButton,
					getResources().getString(R.string.cosmetic_level_weak),
					cosmeticTextSize, textColor);
			showTextOnImageSized(beautyButton,
					getResources().getString(R.string.cosmetic_level_medium),
					cosmeticTextSize, textColor);
			showTextOnImageSized(switchRotateView,
					getResources().getString(R.string.cosmetic_level_strong),
					cosmeticTextSize, pressedTextColor);
			break;
		default:
			showTextOnImageSized(cosmeticNoneButton,
					getResources().getString(R.string.cosmetic_level_none),
					cosmeticTextSize, pressedTextColor);
			showTextOnImageSized(cosmeticWeakButton,
					getResources().getString(R.string.cosmetic_level_weak),
					cosmeticTextSize, textColor);
			showTextOnImageSized(beautyButton,
					getResources().getString(R.string.cosmetic_level_medium),
					cosmeticTextSize, textColor);
			showTextOnImageSized(switchRotateView,
					getResources().getString(R.string.cosmetic_level_strong),
					cosmeticTextSize, textColor);
			break;
		}
	}

	private void applyCosmeticLevel(int level) {
		// Setting the same level again does nothing. The level is stored even when cameraModule or
		// faceBitmap is null, so asking for that level again later will not call faceCosmetic.
		if (this.cosmeticLevel != level) {
			this.cosmeticLevel = level;
			if ((this.cameraModule != null) && (this.faceBitmap != null)) {
				Logger.debug(TAG, "onStopTrackingTouch, facePicScale = " + this.facePicScale);
				this.cameraModule.faceCosmetic(this.faceBitmap,this.facePicScale, this.cosmeticLevel);
			}
		}
	}

	/**
	 * bottomBar is not touched here, so a bar hidden by hideControls stays GONE after this call.
	 */
	public void showControls() {
		if (contentView != null) {
			contentView.setVisibility(View.VISIBLE);
		}

		if (this.shutterButton != null) {
			this.shutterButton.setVisibility(View.VISIBLE);
		}
		if (this.flashButton != null)
			this.flashButton.setVisibility(View.VISIBLE);
	}

	public void hideTopControls() {
		if (cameraSwitchButton2 != null)
			cameraSwitchButton2.setVisibility(View.INVISIBLE);
		if (flashModeView != null)
			flashModeView.setVisibility(View.INVISIBLE);
	}

	public void onEmptyHook() {
	}

}
