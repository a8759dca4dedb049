package com.android.camera;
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
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.gallery.util.OrientationSmoother;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.ibg.camera.ui.widget.AnimationViewPager;
import com.tencent.ibg.camera.ui.widget.SytlizedFontCheckBox;
import com.tencent.ibg.camera.ui.widget.WaterMarkAdapter;
import com.tencent.ibg.camera.ui.widget.WaterMarkListView;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.zebra.foundation.widget.page.CirclePageIndicator;

/**
 * Camera screen activity; it also handles dialog cancellation and camera-switch callbacks.
 */
public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener
{

	public static Vibrator vibrator;
	public static WaterMarkScrollerView waterMarkScroller;
	private static final String TAG;
	public static int screenWidth;
	public static int screenHeight;
	public static int bottomBarHeight;
	private static int bottomPadding;
	static Rect previewRect;

	private Context appContext;
	private GalleryAppImpl galleryApp;
	private CirclePageIndicator pageIndicator;
	private boolean isActivityInFront;
	private boolean isFocusEnable;
	private volatile boolean isStopped;
	private int cameraIndex;
	private long lastSaveTime;
	private String lastPhotoPath;
	private RotateImageView cosmeticWeakButton;
	private RotateImageView cosmeticNoneButton;
	private Button feedbackButton;
	private LinearLayout bottomBar;
	private RelativeLayout cosmeticPart;
	private RotateImageView cosmeticButton;
	private RotateImageView switchRotateView;
	private RotateImageView flashButton;
	private RotateImageView albumButton;
	private RotateImageView cameraSwitchButton;
	private RotateImageView backButton;
	private ShutterButton shutterButton;
	private RotateImageView doneButton;
	private RotateImageView beautyButton;
	private RotateImageView beautyButton2;
	private RotateImageView cameraSwitchButton2;
	private WaterMarkBtnSwitch waterMarkSwitch;
	private ItemSelectHandler itemSelectHandler;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	private Dialog currentDialog;
	private long lastSplashCheckTime;
	private SharedPreferences preferences;
	private String categoryId;
	private String dateTipText;
	private String addressTipText;
	private String fileNameSuffix;
	private String locationText;
	private String locationText2;
	private String defaultText;
	private OrientationListener orientationListener;
	private RelativeLayout cameraContainer;
	private ViewStub guidePageStub;
	private FrameLayout firstRunLayout;
	private ImageView previewMask;
	private RelativeLayout cameraLayout;
	private View contentView;
	private FrameLayout previewFrame;
	private RelativeLayout markLayout;
	private WaterMarkListView waterMarkListView;
	private WaterMarkAdapter waterMarkAdapter;
	private RelativeLayout containerLayout;
	private ViewGroup flashBar;
	private ViewGroup bottomContainer;
	private RotateImageView guideButton;
	private CameraFlashModeSelectionView flashModeView;
	private NetworkChangeReceiver networkReceiver;
	private IntentFilter receiverFilter;
	private WatermarkGestureListener gestureListener;
	private GestureDetector gestureDetector;
	private Paint maskPaint;
	private Intent launchIntent;
	private IWXAPI wxApi;
	private Dialog dialog;
	private ProgressDialog faceDetectDialog;
	private ProgressDialog beautyDialog;
	private AnimationViewPager guideViewPager;
	private View guidePage4;
	private SytlizedFontCheckBox guideCheckBox;
	private TextView guideTextView;
	private ProgressDialog upgradeDialog;
	private ProgressDialog downloadDialog;
	CameraModule cameraModule;
	public WaterMarkListViewNineOld waterMarkList;
	int cameraMode;

	private Bitmap previewBitmap = null;
	private Bitmap thumbnailBitmap = null;
	private Bitmap faceBitmap = null;
	private Bitmap maskBitmap = null;
	private boolean isFaceDetectEnabled = false;
	private boolean autoFocusEnabled = true;
	private boolean isActivityReady = false;
	private boolean frontCameraAvailable = true;
	private boolean canSwitchCamera = true;
	private boolean isCancelled = false;
	private boolean isRecording = false;
	/**
	 * Volatile so that writes from one thread are seen by the others that read this flag.
	 */
	private volatile boolean isSwitching = false;
	private volatile boolean isResumed = false;

	private int cameraState = 0;

	/**
	 * Starts as ORIENTATION_UNKNOWN (-1) until the first usable reading. Until then it is the
	 * previous value passed to roundOrientation.
	 */
	private int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	private int displayRotation = 0;
	private float facePicScale = 1.0f;
	private String captionText = null;

	private View mOverlayView = null;
	private ImageView previewImageView = null;
	private LinearLayout bottomLayout = null;
	private RotateImageView timerButton = null;
	private View timerView = null;
	private int fontIndex = 0;
	private int fontSize = 26;
	public int previewWidth = 0;
	public int previewHeight = 0;

	// Timer
	boolean isTimerOn = false;
	private boolean isDialogShowing = false;
	private int selectedIndex = -1;

	private class OrientationListener extends OrientationEventListener
	{

		public OrientationListener(Context context, int rate)
		{
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation)
		{
			// While cameraContainer holds any child view, every reading is ignored. This includes
			// unknown readings, so queued 80005 messages are not cleared then.
			if (cameraContainer.getChildCount() > 0)
			{
				return;
			}

			// An unknown reading only cancels pending 80005 updates and posts none, so the UI
			// keeps its last orientation.
			if (orientation == ORIENTATION_UNKNOWN)
				handler.removeMessages(80005);
			else if (!(orientation >= 0 && orientation < 45) && !(orientation >= 225 && orientation < 360))
			{
				// only orientations in these two ranges are handled
				return;
			}
			else
			{
				// 对动画方向转向设定进行矫正
				CameraActivity.this.orientation = OrientationSmoother.roundOrientation(orientation, CameraActivity.this.orientation);

				// Sums the smoothed device angle and the display rotation, wrapped into 0–359. For
				// example, 270 + 90 = 360, which gives 0.
				int myDegree = (CameraActivity.this.orientation + Util.getDisplayRotation(CameraActivity.this)) % 360;// 屏幕旋转值加上屏幕orientation方向的角度值，得到显示的方向值

				if (displayRotation != myDegree)
				{
					displayRotation = myDegree;
				}

				// 改变方向时，通知UI更新
				Message m = handler.obtainMessage();
				// Uses the same code that an unknown reading removes, so such a reading can drop
				// updates that are still queued.
				m.what = 80005;
				// Carries the raw sensor angle, not the smoothed value stored in this.orientation.
				m.arg1 = orientation; // 当前的orientation
				m.sendToTarget();
			}
		}
	}

	/**
	 * Reacts only when a connection is present; a broadcast that reports no network changes
	 * nothing.
	 */
	class NetworkChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 网络恢复时关闭提示Dialog
			if (com.tencent.zebra.util.Util.hasNetworkConnection(appContext))
			{
				// The broadcast can arrive when no alert was ever created or it is already closed.
				if (alertDialog != null && alertDialog.isShowing())
				{
					alertDialog.dismiss();
					// Cleared so that later broadcasts skip the dismiss and the field no longer
					// holds a closed dialog.
					alertDialog = null;
				}
			}
		}
	}

}
