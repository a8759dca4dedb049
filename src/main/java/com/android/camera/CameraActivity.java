/*
 * Runs the camera screen: it lays out controls around a watermark layer, drives a CameraModule
 * that is cast to PhotoModule throughout, and switches between the live camera (cameraMode 0) and
 * the preview of a taken or picked photo (cameraMode 1). DataManager, WatermarkShow and this
 * class's background threads report back as numbered messages to handler, which opens dialogs and
 * screens on the main thread. A capture goes through changeToPreviewState2, then pressSaveButton,
 * which waits on the shutter signal, merges and stores the watermarked image and posts 80008 or
 * 80013. resumeCameraState returns to the camera. Static fields and the watermark singletons hold
 * the shared state.
 */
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
import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;
import com.tencent.ibg.camera.R;
import com.tencent.watermark.WatermarkTextViewTag;
import com.tencent.zebra.logic.mgr.ProxyDataManager;
import com.tencent.zebra.logic.mgr.TimeCostRecorder;
import com.tencent.zebra.ui.avatar.AvatarMgrActivity;
import com.tencent.zebra.ui.hometown.HometownActivity;
import com.tencent.zebra.ui.location.LocationActivity;
import com.tencent.zebra.ui.share.SaveShareActivity;
import com.tencent.zebra.util.DialogUtils;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.data.database.DatabaseItem;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import com.android.camera_sdk.CameraHolder;
import com.android.camera_sdk.MyCamCrashHandler;
import com.tencent.camera_sdk.PhoneProperty;
import com.tencent.gallery.common_sdk.ApiHelper;
import com.tencent.stat.StatService;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.memory.CacheManager;
import com.tencent.zebra.logic.mgr.VersionManager;
import com.tencent.zebra.ui.camera.AnimationGuide;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.GlobalConfig;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.provider.MediaStore;
import com.tencent.camera_sdk.DeviceMatchParse;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.logic.mgr.ModeManager;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SosoMapLocation;
import java.util.List;
import android.graphics.Matrix;
import com.tencent.ibg.common.util.DensityUtil2;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.qqface.QQFace;
import com.tencent.zebra.ui.settings.SettingsActivity;
import com.tencent.zebra.util.data.database.AlbumRecord;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.tencent.ibg.camera.logic.sharemodule.TwitterManager;
import com.tencent.zebra.logic.font.FontSettings;
import com.tencent.zebra.util.report.mmreport.MMReportManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import com.android.camera_sdk.Exif;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.zebra.util.qqface.QQFaceNode;
import java.io.ByteArrayOutputStream;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import com.tencent.zebra.ui.crop.PictureCropActivity;
import com.tencent.zebra.util.BitmapUtils;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.media.AudioManager;
import android.text.format.DateFormat;
import com.tencent.utils.ExifUtils;
import java.util.Date;
import android.content.res.ColorStateList;
import android.support.v4.view.ZebraViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import com.tencent.component.utils.PlatformUtil;
import com.tencent.ibg.camera.ui.widget.AnimationPageClick;
import com.tencent.ibg.camera.ui.widget.AnimationPageMove;
import com.tencent.ibg.camera.ui.widget.AnimationPageSwipe;
import com.tencent.ibg.camera.ui.widget.AnimationPageWhite;
import com.tencent.ibg.camera.ui.widget.AnimationViewPagerAdapter;
import com.tencent.watermark.ImageElement;
import com.tencent.watermark.FrameElement;
import com.tencent.watermark.NodeElement;
import com.tencent.watermark.WatermarkViewTag;
import com.tencent.watermark.TextElement;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.appupdate.AppUpdateListener;
import com.tencent.zebra.logic.appupdate.AppUpdateData;
import com.tencent.zebra.util.BlackList;
import com.tencent.zebra.util.UriUtils;
import java.io.UnsupportedEncodingException;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import com.android.camera.ui.LoadingProgressDialog;
import com.tencent.LL.BackPressHandler;
import com.tencent.ibg.camera.filter.filtertype.ImageFilterManager;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import com.tencent.watermark.PixDpUtil;
import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.WatermarkShow;
import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.data.local.LocalPreData;

/**
 * The activity is also the listener for dialog cancels and camera-switcher callbacks. Of those
 * callbacks, only onCameraSelected and onShowSwitcherPopup have bodies in this class, and
 * onShowSwitcherPopup forwards straight to cameraModule.
 */
public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener
{
	/**
	 * Set in onCreate from the application's vibrator service. The static vibrate helper reads it
	 * without a null check, so vibrate can only be called once an instance has passed through
	 * onCreate.
	 */
	public static Vibrator vibrator;
	/**
	 * Static so other classes can reach the filter strip. initViews looks it up, and message
	 * 10020, the gesture listener and several hide helpers change its visibility.
	 */
	public static WaterMarkScrollerView filterPanel;
	private static final String TAG = "CameraActivity";
    /**
     * initViews copies this value into cameraBottomBar's layout height. filterPanel then gets the
     * same value as its bottom margin, so the filter strip sits directly above the bar.
     */
    public static int bottomBarHeight = 0;
    /**
     * Records the shape of the last previewed photo: 0 until the first preview, then -1 or 1.
     * changeToPreviewState2 clears the watermark cache whenever a new photo gives the other value.
     */
    private static int bottomPadding = 0;
    /**
     * The guide methods set this to the screen region their touch guide points at, in pixels. It
     * is recomputed each time a guide is added.
     */
    static Rect previewRect = new Rect();
	/**
	 * Mode 0 is the live camera and mode 1 is the preview of a photo. The album button sets 2
	 * while the system picker is open. isPhotoMode, isVideoMode, onBackPressed, onResume and the
	 * location button all branch on this value.
	 */
	public static int cameraMode;
    /** The height above the preview, written by the watermark layout (WatermarkShow). */
    public static int statusBarHeight = 0;
	private int screenHeight;
	private Context appContext;
	private GalleryAppImpl galleryApp;
	private CirclePageIndicator pageIndicator;
	/**
	 * True from onResume until onPause. showDialog, showUpdateDialog, isPhotoMode and message
	 * 10023 check it, so nothing pops up over another screen.
	 */
	private boolean isActivityInFront;
    /**
     * Set at the start of launchThirdPartyCamera so it runs at most once until result 1002 clears
     * the flag after the system camera returns a photo.
     */
    private volatile boolean isStopped = false;
	private int cameraIndex;
	private long lastSaveTime;
	/**
	 * Holds a watermark sid, not a file path. It comes from the wmId query parameter, the push
	 * extras or the saved preference key_pref_wm_last_sid, and startInitThread applies it together
	 * with categoryId.
	 */
	private String lastPhotoPath;
	private RotateImageView cosmeticWeak;
	private RotateImageView cosmeticNone;
	private Button feedbackButton;
	private LinearLayout bottomBar;
	private RelativeLayout cosmeticPart;
	private RotateImageView switchRotateView;
	private RotateImageView flashButton;
	private RotateImageView albumButton;
	private RotateImageView cameraSwitchButton;
	private RotateImageView backButton;
	private ShutterButton shutterButton;
	private RotateImageView doneButton;
	private RotateImageView beautyButton;
	private WaterMarkBtnSwitch waterMarkSwitch;
	private ItemSelectHandler itemSelectHandler;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	private Dialog currentDialog;
	private long lastSplashCheckTime;
	private SharedPreferences preferences;
	/**
	 * Holds the watermark category id (tid) to restore. It is filled from the launch intent or
	 * from preference key_pref_wm_last_tid, and it falls back to the first entry of
	 * LocalPreData.ARRAY_TIDS.
	 */
	private String categoryId;
	private String dateTipText;
	/**
	 * These strings are read from resources in onCreate and passed to showTopBarTip:
	 * addressTipText while locating, fileNameSuffix while refreshing, locationText on success, and
	 * locationText2 or dateTipText after a failure.
	 */
	private String addressTipText;
	private String fileNameSuffix;
	private String locationText;
	private String locationText2;
	private OrientationListener orientationListener;
	private RelativeLayout cameraContainer;
	private ViewStub guidePageStub;
	private FrameLayout firstRunLayout;
	public WaterMarkListViewNineOld waterMarkListView;
	private WaterMarkAdapter waterMarkAdapter;
	private ViewGroup flashBar;
	private ViewGroup bottomContainer;
	private ImageView guideButton;
	private CameraFlashModeSelectionView flashModeView;
	private NetworkChangeReceiver networkReceiver;
	private IntentFilter receiverFilter;
	/**
	 * Filled when a save succeeds and a calling activity exists. onBackPressed then passes it to
	 * finishWithResult with result code 10001, so the caller receives the saved file's URI under
	 * the extra SaveURI.
	 */
	private Intent savedPictureResult;
	private WatermarkGestureListener gestureListener;
	private GestureDetector gestureDetector;
	private Paint maskPaint;
	/**
	 * Assigned in initWeChatApi on the first window focus. saveAndShare and message 80013 read its
	 * platform extra, so they rely on that focus event having happened.
	 */
	private Intent launchIntent;
	private IWXAPI wxApi;
	private Dialog dialog;
	private ProgressDialog faceDetectDialog;
	private ProgressDialog beautyDialog;
	private AnimationViewPager guideViewPager;
	private View guidePage4;
	private ProgressDialog upgradeDialog;
	private ProgressDialog downloadDialog;
	/**
	 * Created in onCreate and then driven through every lifecycle callback. Many calls cast it to
	 * PhotoModule for methods such as isFrontCamera, getShutterSignal and postToJobThread.
	 */
	CameraModule cameraModule;
	private WaterMarkListView waterMarkList;
	private Bitmap previewBitmap = null;
	private Bitmap faceBitmap = null;
	/**
	 * Holds the first_run preference that onCreate reads, so it is true only on the first launch.
	 * When true, the guide pages run, the start-up update check and network dialog are skipped,
	 * and a default watermark is chosen.
	 */
	private boolean isFaceDetectEnabled = false;
	/**
	 * A one-shot flag. onWindowFocusChanged clears it after the first focus, so the WeChat API and
	 * TwitterManager are set up only once.
	 */
	private boolean autoFocusEnabled = true;
	/**
	 * True from onCreate until the end of the first onResume. onResume refreshes the location only
	 * on later resumes, when the flag has already been cleared.
	 */
	private boolean isActivityReady = false;
	private boolean frontCameraAvailable = true;
	/**
	 * Lowered by switchCamera and raised again 500 ms later or on resume. A second tap inside that
	 * window is ignored.
	 */
	private boolean canSwitchCamera = true;
	private boolean isCancelled = false;
	private boolean isRecording = false;
	/**
	 * True when the preview shows a photo picked from the album (result 1005).
	 * changeToPreviewState2 and checkPreviewImageRotation2 then use a rotation of 0 instead of the
	 * configured capture rotation. resumeCameraState clears it.
	 */
	private volatile boolean isResumed = false;
	private int cameraState = 0;

	/**
	 * The sensor orientation after OrientationSmoother rounds it. showTopBarTip, applyFilter and
	 * the guides compare orientation % 180 with 90 to decide whether the device is held sideways.
	 */
	private int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	/**
	 * The rounded sensor angle plus the display's own rotation, modulo 360. It is computed for
	 * each accepted sensor event and nothing else reads it.
	 */
	private int displayRotation = 0;
	private float facePicScale = 1.0f;
	private String captionText = null;
	private ImageView previewImageView = null;

	// Timer
	boolean isTimerOn = false;
	private RotateImageView flashButton2;

    private volatile boolean locationPicking = false;

    /**
     * The UI orientation last applied by message 80005: -1 before the first event, then 0 or 90.
     * Keeping it lets repeated sensor events skip the costly relayout.
     */
    private int mCurrentOrientation = -1;
	/**
	 * Main-thread dispatcher for every numbered message, because DataManager, VersionManager,
	 * WatermarkShow and the save job post here from other threads. Each message is timed, and a
	 * case that returns instead of breaking skips the closing time-cost log.
	 */
	public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			Logger.debug(TAG, "mHandler -> handleMessage() msg.what = " + msg.what);
			long timecost = System.currentTimeMillis();
			String sid = WatermarkDataManager.getInstance().getCurrentWatermarkTid();
			switch (msg.what) {
                // Location or weather finished refreshing. The refresh time is stamped now, which
                // restarts the 30-minute window that refreshLocation(false) checks.
                case 10005:
                case 10006: {
                    refreshCameraState();
                    DataManager.getInstance().setLastTimeRefreshLocAndWeather(System.currentTimeMillis());
                    DataManager.getInstance().resetTimer();
                    break;
                }
                // Each chooser case hides the filter strip and the click guide first. It calls
                // loadFont, which returns false on every path, so the dialog is always built. Any
                // earlier currentDialog is dismissed so only one is open.
                case 10007: {
                	hideWaterMarkScroller();
                	hideClickGuide();
                	if (!loadFont(msg)) {
                		dismissDialog(currentDialog);
                    	currentDialog = DialogUtils.createTextEditorDialog(CameraActivity.this, msg.obj);
                        showDialog(currentDialog);
                	}
                    break;
                }
                case 10008: {
                	hideWaterMarkScroller();
                	if (!loadFont(msg)) {
                		dismissDialog(currentDialog);
                		currentDialog = DialogUtils.createFullScreenGridChooserDialog(appContext, msg);
                		showDialog(currentDialog);
                	}
                    break;
                }
                case 10009: {
                    hideWaterMarkScroller();
                	dismissDialog(currentDialog);
                	currentDialog = DialogUtils.createAnniversaryDialog(appContext, WatermarkDataManager.getInstance().getCurrentWatermarkSid());
                	showDialog(currentDialog);
                    break;
                }
                case 10010: {
                	hideWaterMarkScroller();
                	dismissDialog(currentDialog);
                    currentDialog = DialogUtils.createFullScreenListChooserDialog(appContext, msg);
                    showDialog(currentDialog);
                    break;
                }
                // Opens the place picker with request 1006. locationPicking stays true until that
                // result comes back, which keeps onPause from stopping the location listener while
                // the picker is on screen.
                case 10011: {//位置
                    hideWaterMarkScroller();
                    DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(5, 21));
                	Intent locationIntent = new Intent();
                	if (msg.obj != null && msg.obj instanceof WatermarkTextViewTag) {
                		WatermarkTextViewTag curLocation = (WatermarkTextViewTag) msg.obj;
                		locationIntent.putExtra("location_type", curLocation.locationType);
                	}
                    locationIntent.setClass(CameraActivity.this, LocationActivity.class);
                    startActivityForResult(locationIntent, 1006);
                    locationPicking = true;
                    overridePendingTransition(R.anim.bottom_in, R.anim.up_out);
                    break;
                }
                // Weather failed. Setting the last refresh time to -1 makes the next
                // refreshLocation(false) refresh at once instead of waiting out the 30-minute
                // window. The failure tip shows for two seconds.
                case 10012: {
                	int errorCode = msg.arg1;
					Log.v(TAG, "weather failed, code:" + errorCode);
					showTipThenRestore(locationText2); 
					DataManager.getInstance().setLastTimeRefreshLocAndWeather(-1L);
	                break;
                }
                // Location failed. Error code 1 also shows the network toast. As with 10012, the
                // timestamp -1 forces the next refresh.
                case 10013: {
                	int errorCode = msg.arg1;
					Log.v(TAG, "loc failed, code:" + errorCode);
					if (errorCode == 1) {//网络问题
						Toast.makeText(appContext, appContext.getResources().getString(R.string.toast_poi_fail_network),
								Toast.LENGTH_LONG).show();
					}
					showTipThenRestore(locationText2);
					DataManager.getInstance().setLastTimeRefreshLocAndWeather(-1L);
	                break;
                }
                // Clears the next-page guide flag so the flip guide is not shown again, then draws
                // the watermark touch guide for the page index carried in arg1.
                case 10014: {
                    if (cameraContainer != null && cameraContainer.getVisibility() == View.VISIBLE) {
                    }
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext, PreferenceUtil.guide_nextpage, false);
                    showWaterMarkGuide(msg.arg1);
                    break;
                }
                case 10019: {
                	hideWaterMarkScroller();
                	hideClickGuide();
                	if (!loadFont(msg)) {
						dismissDialog(currentDialog);
						currentDialog = DialogUtils.createLongTextChooserDialog(appContext, msg.obj);
						showDialog(currentDialog);
                	}
                    break;
                }
                case 10020: {
                    if (filterPanel.getVisibility() != View.GONE)
                        filterPanel.setVisibility(View.GONE);
                    break;
                }
                // onResume sends this 300 ms after it finishes. The single watermark refreshes
                // only when it is not pressed, not scrolling and the activity is in front. Every
                // other case returns early, so it is dropped rather than retried.
                case 10023: {
                    if (WatermarkShow.getInstance() != null) {
                        Logger.debug(TAG, "mHandler -> handleMessage(), refreshSingleWatermarkData, " +
                                        "isPressed = " + WatermarkShow.isWatermarkPressed);
                        if (!WatermarkShow.isWatermarkPressed) {
                        	Logger.debug(TAG, "mHandler -> handleMessage(), refreshSingleWatermarkData, " +
                                    "isScrolling = " + WatermarkShow.getInstance().isScrolling +
                                    ", mIsActivityInFront = " + isActivityInFront);
                            if (!WatermarkShow.getInstance().isScrolling && isActivityInFront) {
                            	Logger.debug(TAG, "mHandler -> handleMessage(), refreshSingleWatermarkData");
                            	WatermarkShow.getInstance().refreshSingleWatermarkData();
                            	break;
                            }
                        }
                        return;
                    }
                    break;
                }
                // Opens the hometown picker with request 1007 and passes the current watermark tid
                // as sid. An OK result only triggers a watermark refresh.
                case 10024: {
                	Intent hometownIntent = new Intent();
					hometownIntent.putExtra("sid", WatermarkDataManager.getInstance().getCurrentWatermarkTid());
					hometownIntent.setClass(CameraActivity.this, HometownActivity.class);
					startActivityForResult(hometownIntent, 1007);
                    overridePendingTransition(R.anim.bottom_in, R.anim.up_out);
                    break;
                }
                case 10025:
                    break;
                case 10026: {
                	hideWaterMarkScroller();
                	hideClickGuide();
                	if (!loadFont(msg)) {
                		dismissDialog(currentDialog);
                    	currentDialog = DialogUtils.createDialectTextChooserDialog(CameraActivity.this, msg.obj);
                        showDialog(currentDialog);
                	}
                    break;
                }
                case 10029: {
                	hideWaterMarkScroller();
                	hideClickGuide();
                	if (!loadFont(msg)) {
						dismissDialog(currentDialog);
						currentDialog = DialogUtils.createLunarWordsTextChooserDialog(CameraActivity.this, msg.obj);
						showDialog(currentDialog);
                	}
                    break;
                }
                case 10031: {
                	Logger.debug(TAG, "New version of watermark detected, set gallery new icon indicator");
                    break;
                }
                case 10033: {
                    disableWholeGestures();
                    break;
                }
                // Offers the album records of the current watermark. If the first record has an
                // icon URL, all records are shown as a grid, otherwise as a list. With no records
                // nothing opens.
                case 10035: {
                    hideWaterMarkScroller();
                    ArrayList<DatabaseItem> items = DataManager.getInstance().getAlbumRecords(sid);
                    if (items == null || items.size() <= 0) {
                        break;
                    }
                    // items with an icon are shown as a grid, the others as a list
                    boolean hasIcon = !TextUtils.isEmpty(items.get(0).getIconUrl());
                    dismissDialog(currentDialog);
                    if (hasIcon) {
                        currentDialog = DialogUtils.createFullScreenGridChooserDialog(appContext, msg);
                    } else {
                        currentDialog = DialogUtils.createFullScreenListChooserDialog(appContext, msg);
                    }
                    showDialog(currentDialog);
                    break;
                }
                case 10038: {
                	showUpgradeProgress();
                    break;
                }
                case 10039: {
                	hideUpgradeProgress();
                    break;
                }
                case 10043: {
                    Intent intent = new Intent();
                    intent.setClass(CameraActivity.this, AvatarMgrActivity.class);
                    startActivity(intent);
                    break;
                }
                case 10044: {
                	hideWaterMarkScroller();
                	if (!loadFont(msg)) {
                		dismissDialog(currentDialog);
                		currentDialog = DialogUtils.createLyricsChooserDialog(CameraActivity.this, msg.obj);
                		showDialog(currentDialog);
                	}
                    break;
                }
                // The nickname editor starts from the nickName field of the stored personal info.
                // An empty object "{}" or JSON that fails to parse leaves the default text empty.
                case 10047: {
                	hideWaterMarkScroller();
                	dismissDialog(currentDialog);
                	String nickname = "";
                	try {
                		String userInfo = DataManager.getInstance().getPersonalInfo();
                		if (!userInfo.equals("{}")) {
                			JSONObject jsonObj = new JSONObject(userInfo);
                        	nickname = jsonObj.optString("nickName");
                		}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                	Bundle bundle = new Bundle();
                	bundle.putString("defaultTxtValue", nickname);
                	bundle.putString("keyName", "NickNameString");
                	bundle.putString("refKeyName", "nickName");
                	bundle.putString("hint", getResources().getString(R.string.setting_profile_nickname_hint));
                	currentDialog = DialogUtils.createProfileEditDialog(CameraActivity.this, 
                			getResources().getString(R.string.setting_profile_nickname), bundle);
                	showDialog(currentDialog);
                	break;
                }
                case 10048:
                    break;
                case 10049:
                    break;
                case 10050: {
                    showMoveGuide();
                    break;
                }
                // Shows a bitmap handed over in msg.obj. The sender keeps ownership; nothing here
                // recycles it.
                case 10052:
                    previewImageView.setImageBitmap((Bitmap) msg.obj);
                    break;
                // Reloads the default watermark category, but only when WatermarkDataManager
                // reports a non-empty default tid.
                case 20001: {
                    Logger.info(TAG, "[handleMessage] MSG_CAMERA_REFRESH_WM_SHOW_TYPE");
                    String tid = WatermarkDataManager.getInstance().getDefaultTid();
                    if (!TextUtils.isEmpty(tid)) {
                        Logger.debug(TAG, "[handleMessage] initWatermarkData, tid = " + tid);
                        WatermarkDataManager.getInstance().initWatermarkData(tid, null);
                    }
                    break;
                }
                case 20005: {
                    hideSplash();
                    break;
                }
                case 80000: {
                    Toast.makeText(CameraActivity.this, getResources().getString(R.string.picture_cannot_used),
                            Toast.LENGTH_LONG).show();
                    break;
                }
                // Stores the altitude at the moment of the shutter press, then reports the shot
                // with the current watermark's info.
                case 80001: {
                    saveAltitude2();
                    DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(2, 4));
                    break;
                }
                case 80002:
                    break;
                case 80003: {
                    setFaceDetectorEnabled(false);
                    break;
                }
                case 80004: {
                    setFaceDetectorEnabled(true);
                    break;
                }
                // Rotates the UI in two steps. Any angle is snapped first, then 90 or 270 map to
                // 90 and everything else to 0. For example, a sensor reading of 300 snaps to 270
                // and becomes 90. Repeats and events during autofocus return early to avoid
                // flicker.
                case 80005: {
                    int degree = msg.arg1;
                    int currentOrientation = 0;
                    degree = Util.snapToRightAngle(degree, mCurrentOrientation);
                    if (degree == 270 || degree == 90)
                        currentOrientation = 90;
                    if (mCurrentOrientation == currentOrientation //已经是此转向了
                            || ((PhotoModule)cameraModule).isFocusing()) {//焦点中，不要转向了，防止闪烁
                        return;
                    }
                    Logger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, old mCurrentOrientation = " 
                    		+ mCurrentOrientation);
                    // The new orientation is stored before the save-lock check. A rotation during
                    // a save is therefore remembered, but it is not applied to the views until a
                    // later change arrives.
                    mCurrentOrientation = currentOrientation;
                    Logger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, new mCurrentOrientation = " 
                    		+ mCurrentOrientation);
                    if (isRotationLocked) {
                        return;
                    }
                	WatermarkShow.getInstance().onOrientationChanged(mCurrentOrientation);
                	Logger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, [1], time cost = " + (System.currentTimeMillis() - timecost));
                	timecost = System.currentTimeMillis();
                	handleOrientationChanged(mCurrentOrientation);
                	Logger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, [2], time cost = " + (System.currentTimeMillis() - timecost));
                	timecost = System.currentTimeMillis();
                    // The module works with 0 or 270, so the UI value 90 is passed on as 270.
                    if (cameraModule != null) cameraModule.onOrientationChanged(mCurrentOrientation == 90 ? 270 : mCurrentOrientation);
                    Logger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, [3], time cost = " + (System.currentTimeMillis() - timecost));
                    break;
                }
                // Save failures (80007, 80014, 80015) all dismiss the progress dialog, show their
                // own toast and free the preview bitmaps. The user has to capture again.
                case 80007: {
                    Logger.debug(TAG, "CameraActivity MSG_SAVING_FAILED............");
        			dismissProgressDialog();
        			Toast.makeText(CameraActivity.this, appContext.getResources().getString(R.string.save_failed_check), Toast.LENGTH_LONG).show();
        			releasePreviewData();
                    break;
                }
                // A normal save succeeded: the path arrives under the key
                // saving_path_for_third_app and the share screen opens with request 1001. Its
                // result either returns to the camera or re-enters the preview.
                case 80008: {
                    Logger.debug(TAG, "CameraActivity SAVING_SUCCEED............");
                    dismissProgressDialog();
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String pathForThirdApp = bundle.getString("saving_path_for_third_app");
                        // A caller that started the camera for a result gets the saved picture,
                        // kept for the back press that finishes the camera.
                        if (getCallingActivity() != null && !TextUtils.isEmpty(pathForThirdApp)) {
                            savedPictureResult = new Intent();
                            savedPictureResult.putExtra("SaveURI", Uri.fromFile(new File(pathForThirdApp)));
                        }
                        Intent intent = new Intent();
                        intent.setClass(CameraActivity.this, SaveShareActivity.class);
                        intent.putExtra("IMAGEPATH", pathForThirdApp);
                        startActivityForResult(intent, 1001);
                        overridePendingTransition(0, 0);
                    }
                	break;
                }
                case 80009: {
                    Logger.debug(TAG, "CameraActivity MSG_SAVING_TO_CAMERA............");
        			dismissProgressDialog();
                    TimeCostRecorder.getInstance().log("finish_switch_time");
                    break;
                }
                // The save finished with a path. saveAndShare either opens the share screen or
                // hands the file to the caller.
                case 80010: {
                    Logger.debug(TAG, "CameraActivity MSG_SAVING_TO_CAMERA............");
                    dismissProgressDialog();
                    Bundle b = msg.getData();
                    String imgPath = b.getString("path");
                    if (!TextUtils.isEmpty(imgPath)) {
						saveAndShare(imgPath);
					}
                    TimeCostRecorder.getInstance().log("finish_switch_time");
                    break;
                }
                case 80011: {
                    Logger.debug(TAG, "CameraActivity MSG_SAVING_4_SHARE_SUCCEEDED............");
                    dismissProgressDialog();
                	break;
                }
                // A save made for a calling app. A WeChat request goes back through its SDK.
                // Otherwise the file is copied into the URI the proxy supplied, or that URI is set
                // to the saved file, and the data is marked valid before finishing.
                case 80013: {
                    Logger.debug(TAG, "CameraActivity MSG_SAVING_SUCCEEDED_FOR_THIRD_APP............");
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String pathForThirdApp = bundle.getString("saving_path_for_third_app");
                        if (!TextUtils.isEmpty(pathForThirdApp)) {
                            Logger.debug(TAG, "CameraActivity MSG_SAVING_SUCCEEDED_FOR_THIRD_APP "
                            		+ pathForThirdApp);
                            File temp = new File(pathForThirdApp);
                            // A picture that WeChat asked for goes back to WeChat through its SDK.
                            if ("weixin".equals(launchIntent.getStringExtra("platform"))) {
                                releasePreviewData();
                                dismissProgressDialog();
                                saveAndShare(pathForThirdApp);
                                break;
                            }
                            // If the copy into the caller's URI fails, the output URI is pointed
                            // at the saved file itself. The caller still receives a picture either
                            // way.
                            if (ProxyDataManager.getInstance().getOutputUri() != null) {
                            	File temp2 = new File(ProxyDataManager.getInstance().getOutputUri().getPath());
                            	try {
									if (!temp2.exists()) {
										if (!temp2.getParentFile().exists()) {
											temp2.getParentFile().mkdirs();
										}
										temp2.createNewFile();
									}
									com.tencent.zebra.util.Util.copyFile(temp.getPath(), temp2.getPath());
									ProxyDataManager.getInstance().setDataLegal(true);
								} catch (IOException e) {
									if (temp != null) {
										ProxyDataManager.getInstance().setOutputUri(Uri.fromFile(temp));
										ProxyDataManager.getInstance().setDataLegal(true);
									} else {
										e.printStackTrace();
										ProxyDataManager.getInstance().setDataLegal(false);
									}
								}
                            } else {
                            	ProxyDataManager.getInstance().setOutputUri(Uri.fromFile(temp));
                            	ProxyDataManager.getInstance().setDataLegal(true);
                            }
                            // The activity finishes only after the result is recorded, so whatever
                            // reads ProxyDataManager sees the final state.
                            releasePreviewData();
                            dismissProgressDialog();
                            finish();
                        }
                    } else {
                    	// No bundle arrived, so the save is reported as failed and the camera
                    	// state is restored.
                    	Toast.makeText(CameraActivity.this, "保存照片失败", Toast.LENGTH_LONG).show();
            			dismissProgressDialog();

            			resumeCameraState();
                    }
                    break;
                }
                case 80014: {
                    Logger.debug(TAG, "CameraActivity MSG_SAVING_FAILED_OOM............");
        			dismissProgressDialog();
        			Toast.makeText(CameraActivity.this, appContext.getResources().getString(R.string.save_failed_oom), Toast.LENGTH_LONG).show();
        			releasePreviewData();
                    break;
                }
                case 80015: {
                    Logger.debug(TAG, "CameraActivity MSG_SAVING_FAILED_INTERRUPT............");
        			dismissProgressDialog();
        			Toast.makeText(CameraActivity.this, appContext.getResources().getString(R.string.save_failed), Toast.LENGTH_LONG).show();
        			releasePreviewData();
        			break;
                }
                default:
                    break;
	        }
			long cost = System.currentTimeMillis() - timecost;
			Logger.debug(TAG, "mHandler -> handleMessage() msg.what = " + msg.what + ", time cost = " + cost);
		}
    };
    /**
     * A re-entry guard for changeToPreviewState2, cleared in its finally block. While it is set,
     * dispatchTouchEvent offers touches to mainLayout before the module.
     */
    volatile boolean isBusy = false;

    /**
     * Set while pressSaveButton's job runs. It blocks a second save and keeps message 80005 from
     * rotating the views halfway through a save.
     */
    private volatile boolean isRotationLocked = false;
    /**
     * Allows one face analysis per preview. The capture job or checkFaceAnalysis clears it after
     * analysing, and resumeCameraState sets it again.
     */
    protected boolean isEnabled = true;

	/**
	 * Holds the ringer mode that muteRinger saved, or -1 if it never muted. restoreRingerMode
	 * writes it back only when it is not -1.
	 */
	int lastOrientation = -1;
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
    /**
     * True when getBlacklistStatus reports a non-zero status. Captures then go through the system
     * camera app (request 1002) instead of the in-app module, and several views are arranged
     * differently.
     */
    private boolean isDownStrategy;
    /**
     * A file path on external storage. It is passed to the system camera as EXTRA_OUTPUT and read
     * back when request 1002 returns.
     */
    private String dateText;
	private RotateImageView thumbnailButton;
	/**
	 * Orientation at which the current preview photo is shown. changeToPreviewState2 starts it
	 * from deviceOrientation and may reset it per photo shape. Rotation checks compare it with
	 * deviceOrientation.
	 */
	public int displayOrientation = 0;
	
    /**
     * Records that an upgrade progress dialog was requested while the guide covered the screen.
     * onFirstRunComplete shows it once the guide closes.
     */
    private volatile boolean isLoading = false;
    
    private Bitmap bitmapD = null;
    private RotateImageView shutterSideButton;
    private RotateImageView cosmeticStrong;
    private RotateImageView cancelBtn;
	private RotateImageView effectImage = null;
    private RelativeLayout mainLayout;
    private View mShutterSwitcher;
    private FrameLayout mainContent;
    private RelativeLayout waterFrameBase;
    private RelativeLayout topPart;
    private Bitmap bitmapB = null;
    private View previewBackground = null;
    private LinearLayout tipsContainer = null;
    private RotateImageView msgTextView = null;
    private View cameraBottomBar = null;
    private int cosmeticLevel = 0;
    private int cosmeticTextSize = 26;
	int uiOrientation;
	/**
	 * The UI orientation, 0 or 90, stored by handleOrientationChanged. Layout, save rotation and
	 * fling direction all read it.
	 */
	public int deviceOrientation = 0;
    /**
     * onNewIntent rebuilds the views only when the launch source changes. These two flags remember
     * which kind of layout was built last.
     */
    private boolean thirdPartyViewsReady = false;
    private boolean normalViewsReady = false;
    boolean isMirrored = false;
    private int moduleIndex;
    private SytlizedFontCheckBox fontCheckBox;
    private Bitmap baseBitmap = null;
    private TextView fontText;
	/**
	 * Read by onSingleTapConfirmed, which passes it to setGesturesFlipStatus and then clears it.
	 * Nothing in this class sets it to true.
	 */
	private boolean mTapFlag = false;
	/**
	 * Set once a camera other than index 0 is reported, and never reset.
	 */
	private boolean cameraSwitched = false;


	/**
	 * Converts raw sensor angles into rotation messages for handler. It is created in onCreate,
	 * enabled in onResume and disabled in onPause.
	 */
	private class OrientationListener extends OrientationEventListener
	{

		public OrientationListener(Context context, int rate)
		{
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation)
		{
			// While any guide view sits in cameraContainer, sensor changes are ignored, so the
			// guide layout does not rotate under it.
			if (cameraContainer.getChildCount() > 0)
			{
				return;
			}

			// An unknown angle only cancels pending rotation messages. Of the known angles, only
			// [0, 45) and [225, 360) go on: for example 30 and 300 pass, while 100 and 200 return.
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

				// Example: a rounded orientation of 270 with the display at rotation 90 gives (270
				// + 90) % 360 = 0.
				int myDegree = (CameraActivity.this.orientation + Util.getDisplayRotation(CameraActivity.this)) % 360;// 屏幕旋转值加上屏幕orientation方向的角度值，得到显示的方向值

				if (displayRotation != myDegree)
				{
					displayRotation = myDegree;
				}

				// 改变方向时，通知UI更新
				Message m = handler.obtainMessage();
				// The raw angle is sent, not the rounded one. Message 80005 does its own snapping
				// against mCurrentOrientation.
				m.what = 80005;
				m.arg1 = orientation; // 当前的orientation
				m.sendToTarget();
			}
		}
	}


	/**
	 * Registered in onResume and unregistered in onPause. When connectivity returns, it closes the
	 * no-network alert and drops the reference, so showNetworkDialog builds a new one next time.
	 */
	class NetworkChangeReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 网络恢复时关闭提示Dialog
			if (com.tencent.zebra.util.Util.hasNetworkConnection(appContext))
			{
				// Only the network alert is closed here. Other dialogs are left as they are.
				if (alertDialog != null && alertDialog.isShowing())
				{
					alertDialog.dismiss();
					alertDialog = null;
				}
			}
		}
	}

    // loading native library
    static
    {
        // Runs once, when the class is initialised. If the native library cannot load, the class
        // fails to initialise with an UnsatisfiedLinkError.
        System.loadLibrary("imagefilter");
    }



    /**
     * The set-up order matters. Screen parameters are computed before the layout and initViews
     * read WatermarkShow's viewport sizes. Data managers are initialised before
     * WatermarkDataObserver. The camera module is created only after its container view exists.
     * Everything from module creation to the orientation listener sits in one try block, so an
     * exception skips the remaining steps and is reported instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.debug(TAG, "[onCreate] + Begin");


        super.onCreate(savedInstanceState);

        // Marks the start of launch timing. The same value is used later to log the full
        // onCreate-to-onResume cost.
        lastSplashCheckTime = System.currentTimeMillis();
        long temp = lastSplashCheckTime;
        TimeCostRecorder.getInstance().add("first_launch_time");
        if (savedInstanceState != null)
        {
            Logger.debug(TAG, "[onCreate] bundle state = " + savedInstanceState.toString());
        }
        Logger.debug(TAG, "[onCreate] intent action = " + getIntent().getAction());

        appContext = this;
        galleryApp = (GalleryAppImpl) getApplicationContext();

        isActivityReady = true;
        WatermarkShow.getInstance().calcScreenParameters(this);
        Logger.debug(TAG,
                "[onCreate] + 0, WatermarkShow.calcScreenParameters, time cost:"
                        + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        VersionManager.getInstance().init(appContext, handler);
        Logger.debug(TAG, "[onCreate] + 1, VersionManager.init, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        // The splash runs on its own thread, because showSplash prepares a Looper and loops on it.
        // onCreate therefore continues without blocking.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                showSplash();
            }
        }).start();
        Logger.debug(TAG, "[onCreate] + 2, SplashThread.start, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        // The file setting_infos holds first_run and the last watermark tid and sid. onDestroy
        // reopens it if this field is still null.
        preferences = getSharedPreferences("setting_infos", MODE_PRIVATE);
        networkReceiver = new NetworkChangeReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        Logger.debug(TAG, "[onCreate] + 4, new NetworkChangeReceiver, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();

        // Passing handler lets DataManager post location, weather and upgrade messages back to the
        // main thread.
        DataManager.getInstance().initWithContext(galleryApp, handler);
        WatermarkDataObserver.getInstance().init(this); // APP Manager 之后.
        Logger.debug(TAG,
                "[onCreate] + 5, DataManager,init and WatermarkDataObserver,init, time cost:"
                        + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        // An opaque black fill with DST_OUT. Where this paint draws, it clears the destination
        // pixels. mergeAndSaveWatermark passes it to WatermarkShow.parseFile.
        maskPaint = new Paint();
        maskPaint.setColor(0xFF000000);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        Logger.debug(TAG, "[onCreate] + 6, new Paint, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        // Memory class below 42 MB gives level 2, otherwise 0, and API 11 or lower forces 2. For
        // example, 32 gives 2, 40 gives 2 and 64 gives 0. The level sets both camera and cosmetic
        // image sizes.
        int memoryClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();
        Logger.debug(TAG, "[onCreate] memory Class = " + memoryClass);
        int lowLevel = (memoryClass < 36) ? 2 : (memoryClass < 42 ? 2 : 0);
        lowLevel = Build.VERSION.SDK_INT > 11 ? lowLevel : 2; // 2.3 默认低配置。
        WatermarkShow.getInstance().initWithContext((Activity) appContext);
        WatermarkShow.getInstance().setCameraSize(lowLevel);
        WatermarkShow.getInstance().setCosmeticImageSize(lowLevel);
        GlobalConfig.setContext(this);
        Logger.debug(TAG,
                "[onCreate] + 7, WatermarkShow.init, time cost:"
                        + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();

        // The flag is cleared right before the check, so the camera_main_2_3 layout is the one
        // loaded here.
        ApiHelper.HAS_SURFACE_TEXTURE = false;
        if (ApiHelper.HAS_SURFACE_TEXTURE)
        {
            setContentView(R.layout.camera_main);
        }
        else
        {
            setContentView(R.layout.camera_main_2_3);
        }

        Logger.debug(TAG, "[onCreate] + 8, setContentView, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        if (galleryApp.hasCamera())
        {
            isCancelled = true;
        }
        else
        {
            isRecording = true;
        }

        // initViews depends on the WatermarkShow screen sizes computed above and on
        // statusBarHeight.
        initViews();

        Logger.debug(TAG, "[onCreate] + 9, initUIComponent, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        // The watermark layer is attached to waterFrameBase and posts to handler. setCameraMode(0)
        // then hides the camera switch button for the live camera.
        WatermarkShow.getInstance().setBaseViewAndHandler(waterFrameBase, handler);
        setCameraMode(0);
        Logger.debug(TAG, "[onCreate] + 10, WatermarkShow.setViewAndHandler, Time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        CacheManager.getInstance().init(appContext);
        Logger.debug(TAG, "[onCreate] + 11, CacheManager.init, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        // Resets the third-party flag and sets launch mode 1 only for MAIN and still-image-camera
        // actions. Other actions keep the flag as it was.
        checkLaunchByThirdApp(getIntent());
        Log.d(TAG, "[onCreate] + 12, checkLaunchByThirdApp, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        // The system camera writes here and request 1002 reads back from this path. The tip
        // strings are also resolved once here.
        dateText = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "test1.jpg";
        addressTipText = appContext.getResources().getString(R.string.refresh_btn);
        fileNameSuffix = appContext.getResources()
                .getString(R.string.pull_to_refresh_refreshing_label);
        locationText = appContext.getResources().getString(R.string.refreshed_txt);
        locationText2 = appContext.getResources().getString(R.string.refresh_loc_failed_txt);
        dateTipText = appContext.getResources().getString(R.string.refresh_loc_failed_txt);

        // Gestures are fed in dispatchTouchEvent before the module sees the touch.
        // checkDeviceConfig reruns the front-filter check after a version change.
        gestureListener = new WatermarkGestureListener();
        gestureDetector = new GestureDetector(appContext, gestureListener);
        checkDeviceConfig();

        Logger.debug(TAG, "[onCreate] + 13, getString and closeFrontFilter, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        // Reports the device status and decides whether the system camera is used (true) or the
        // in-app module (false).
        isDownStrategy = reportCameraSupport();
        Logger.debug(TAG, "[onCreate] + 14, IsDownStrategy, time cost:"
                + (System.currentTimeMillis() - temp));

        // ---Begin
        temp = System.currentTimeMillis();
        try
        {
            // With the flag cleared above, the else branch builds PhotoModule2_3. It is
            // initialised inside mainContent.
            if (ApiHelper.HAS_SURFACE_TEXTURE)
            {
                if (!PhoneProperty.instance().isS3Focus()) {
                    cameraModule = new PhotoModule4_0();
                }
            } else {
                cameraModule = new PhotoModule2_3();
            }
            cameraIndex = 0;
            cameraModule.init(this, mainContent, true);
            Logger.debug(TAG, "[onCreate] + 15, new PhotoModule and init, time cost:"
                    + (System.currentTimeMillis() - temp));

            // ---Begin
            temp = System.currentTimeMillis();
            // Read before startInitThread so the thread chooses the first-run default watermark
            // and skips the update check on the first launch.
            isFaceDetectEnabled = preferences.getBoolean("first_run", true);
            Logger.debug(TAG, "[onCreate] firstRun = " + isFaceDetectEnabled + " ; mIsDownStrategy = " + isDownStrategy);
            startInitThread();

            Logger.debug(TAG,
                    "[onCreate] + 16, runDataManagerAndWatermarkInitThread , time cost:"
                            + (System.currentTimeMillis() - temp));

            // ---Begin
            temp = System.currentTimeMillis();
            // On the first launch, beauty mode gets the upgrade guide and other modes the full
            // guide. Otherwise the guide stub is hidden.
            if (isFaceDetectEnabled)
            {
                if (CameraSettings.isBeautyMode(appContext))
                {
                    showUpgradeGuide();
                }
                else
                {
                    showFirstRunGuide();
                }

                // Outside beauty mode, every one-time guide flag is armed so each guide shows once
                // on later screens.
                if (!CameraSettings.isBeautyMode(appContext))
                {
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext,
                            PreferenceUtil.guide_nextpage, true);
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext,
                            PreferenceUtil.guide_click, true);
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext,
                            PreferenceUtil.guide3Tag, true);
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext,
                            PreferenceUtil.guideTag_imagefilter, true);
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext,
                            PreferenceUtil.guideTag_watermark, true);
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext,
                            PreferenceUtil.guideTag_move, true);
                }
                // Analytics and the shortcut lookup query other apps' providers, so they run off
                // the main thread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        StatService.trackCustomEvent(CameraActivity.this, "onLaunch", "");
                        createLauncherShortcut();
                    }
                }).start();
                if (PreferenceUtil.getDefaultPrefernceBoolean(appContext,
                        PreferenceUtil.guide_nextpage))
                {
                    AnimationGuide.addFlipGuide(cameraContainer, this);
                }
            }
            else
            {
                guidePageStub.setVisibility(View.GONE);
            }

            Logger.debug(TAG,
                    "[onCreate] + 17, show hide guide page , time cost:"
                            + (System.currentTimeMillis() - temp));

            // ---Begin
            temp = System.currentTimeMillis();
            // The listener exists from here on, but it only delivers events after onResume enables
            // it.
            orientationListener = new OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);
            Logger.debug(TAG, "[onCreate] + 19, new MyOrientationEventListener, Time cost:"
                    + (System.currentTimeMillis() - temp));
            temp = System.currentTimeMillis();
        }
        catch (Exception e)
        {
            Logger.debug(TAG, "[onCreate] e = " + e);
            e.printStackTrace();
            MyCamCrashHandler.uploadNoCrashButException(e);
        }

        // screenHeight is used by freshTopBar to size the side bar when the device is held
        // sideways.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        Logger.debug(TAG,
                "[onCreate] DisplayMetrics.H  = " + dm.heightPixels + "; W = " + dm.widthPixels);

        // On a listed device, after the first run, the system camera opens straight away. On the
        // first run it waits for the guide button instead.
        if (isDownStrategy && !isFaceDetectEnabled) {
            launchThirdPartyCamera();
        }

        Logger.debug(TAG, "[onCreate] + 20, get DisplayMetrics, time cost:"
                + (System.currentTimeMillis() - temp));

        // 发送启动的上报
        temp = System.currentTimeMillis();
        // Reports a launch with the current launch mode. reportAppActivated then sends the
        // one-time activation report if it can.
        ReportInfo info = ReportInfo.create(1, 1);
        info.setRefer(DataReport.getInstance().getLauchMode());
        DataReport.getInstance().report(info);
        Logger.info(TAG, "[onCreate] + 21, Report Launch, time cost:"
                + DateUtils.calcTimeCost(temp));

        // report
        reportLaunchStats();

        vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);

        Logger.info(TAG, "[onCreate] + End, Time cost:"
                + DateUtils.calcTimeCost(lastSplashCheckTime));
    }



    /**
     * Only forwards to reportAppActivated.
     */
    private void reportLaunchStats() {
        reportAppActivated();
    }


    /**
     * The activation report is sent once. It waits until a country from the location lookup is
     * known, and onResume calls it again until that condition holds and the flag is stored.
     */
    private void reportAppActivated() {
        if (!GlobalConfig.isAppActivateReported() && !TextUtils.isEmpty(DataReport.getInstance().getLBSCountry())) {
            ReportInfo info = ReportInfo.create(1, 2);
            info.setRefer(DataReport.getInstance().getLauchMode());
            DataReport.getInstance().report(info);
            GlobalConfig.setKeyAppActivated(true);
        }
    }


    /**
     * Runs the data and watermark setup on a background thread. The order matters: paths are
     * checked before WatermarkDataObserver starts, the saved ids are resolved before a watermark is
     * applied, and UI updates go back to the main thread at the end.
     */
    private void startInitThread() {

        // ---Begin
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                long temp = System.currentTimeMillis();
                // Paths are checked before the observer starts, so the observer never reads data
                // from a stale directory.
                DataManager.getInstance().checkAndUpdatePath();
                WatermarkDataObserver.getInstance().start();
                Logger.debug(TAG, "[onCreate] + 21, DataManager init time cost:"
                        + (System.currentTimeMillis() - temp));

                // ---Begin
                temp = System.currentTimeMillis();
                DataManager.getInstance().doCheckAndUpdate(isFaceDetectEnabled);
                Logger.debug(TAG, "[onCreate] + 22, doCheckAndUpdate cost:"
                        + (System.currentTimeMillis() - temp));

                // ---Begin
                temp = System.currentTimeMillis();
                // With checkDownloadThreshold false, checkWatermarkIntent applies nothing here.
                // Only categoryId and lastPhotoPath are picked up from the intent for the code
                // below.
                checkLaunchByIntent(getIntent(), false);

                // Saved ids fill in only what the intent did not provide. The sid and tid are
                // filled separately.
                if (TextUtils.isEmpty(lastPhotoPath))
                {
                    lastPhotoPath = preferences.getString("key_pref_wm_last_sid", null);
                }

                if (TextUtils.isEmpty(categoryId))
                {
                    categoryId = preferences.getString("key_pref_wm_last_tid", null);
                }
                // The string "null" is treated like a missing id. Both the tid and sid then fall
                // back to the first predefined category and its first scene.
                if (TextUtils.isEmpty(categoryId) || "null".equals(categoryId))
                {
                    categoryId = LocalPreData.ARRAY_TIDS[0];
                    lastPhotoPath = LocalPreData.ARRAY_SIDS[0][0];
                }

                // categoryId is non-null at this point, so equals cannot fail. An id not found in
                // LocalPreData.ARRAY_TIDS also falls back to the first category and scene.
                boolean bFound = false;
                // Example: a saved tid that has since left ARRAY_TIDS is not found, so both ids
                // are reset to the first category and scene.
                for (String category : LocalPreData.ARRAY_TIDS)
                {
                    if (categoryId.equals(category))
                    {
                        bFound = true;
                        break;
                    }
                }
                if (!bFound)
                {
                    categoryId = LocalPreData.ARRAY_TIDS[0];
                    lastPhotoPath = LocalPreData.ARRAY_SIDS[0][0];
                }

                // Update checks run only after the first launch. On the first run,
                // onFirstRunComplete starts them when the guide closes.
                if (!isFaceDetectEnabled) {
                    dealNotificationAndCheckUpdate();
                }

                Logger.debug(TAG, "[onCreate] + mSavedWmTid:" + categoryId);
                Logger.debug(TAG, "[onCreate] + mSavedWmSid:" + lastPhotoPath);
                String strTid = WatermarkDataManager.getInstance().getCurrentWatermarkTid();
                Logger.debug(TAG, "[onCreate] + WatermarkDataManager:Tid:" + strTid);
                // A watermark already chosen, for example by a push intent, is kept. Only when
                // there is none is a default or saved one loaded.
                if (TextUtils.isEmpty(strTid))
                {
                    WatermarkDataManager.getInstance().releaseWatermarkData();

                    // The first run picks beauty in beauty mode, or a fixed template id otherwise.
                    // The saved ids are then ignored.
                    if (isFaceDetectEnabled)
                    {
                        if (CameraSettings.isBeautyMode(appContext))
                        {
                            WatermarkDataManager.getInstance().initWatermarkData("beauty", null);
                        }
                        else
                        {
                            WatermarkDataManager.getInstance().initWatermarkData(
                                    "00000000-0000-0000-0000-000000000003", null);
                        }
                        Logger.debug(TAG, "[onCreate] mCameraSwitch = " + cameraSwitchButton);
                        int cameraNums = CameraHolder.instance().getNumberOfCameras();
                        Logger.debug(TAG, "[onCreate] cameraNums = " + cameraNums);
                        Logger.debug(TAG, "[onCreate] mSupportFrontCamera = " + frontCameraAvailable);
                        // In beauty mode on a device with front and back cameras, the switch to
                        // the front camera runs on the UI thread, and updateGuideLayout hides the
                        // location button and watermark switch.
                        if (cameraSwitchButton != null && cameraNums > 1 && frontCameraAvailable) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 有前后摄像头
                                    if (CameraSettings.isBeautyMode(appContext)) {
                                        if (!((PhotoModule)cameraModule).isFrontCamera()) {
                                            switchCamera();
                                        }
                                        updateGuideLayout();
                                    }
                                }
                            });
                        }
                    }
                    else
                    {
                        WatermarkDataManager.getInstance().initWatermarkData(categoryId,
                                lastPhotoPath);
                    }
                }

                Logger.debug(TAG, "[onCreate] + 23, Time cost:"
                        + (System.currentTimeMillis() - temp));

                // ---Begin
                temp = System.currentTimeMillis();
                WaterMarkDictionary.getInstance().initDefaultData();
                Logger.debug(TAG, "[onCreate] + 24, Time cost:"
                        + (System.currentTimeMillis() - temp));

                // ---Begin
                temp = System.currentTimeMillis();

                Logger.debug(TAG, "[onCreate] + 25, Time cost:"
                        + (System.currentTimeMillis() - temp));

                // ---Begin
                temp = System.currentTimeMillis();
                // All view changes after the background set-up run on the UI thread. The first
                // watermark page is selected, and with no local watermark types
                // gotoGalleryActivity is called.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        long temp = System.currentTimeMillis();
                        WatermarkShow.getInstance().setReadPorOrLanParamWhenShowActivityChanged(true);
                        WatermarkShow.getInstance().setShowWatermark(true);
                        WatermarkDataManager.getInstance().setCurrentWatermarkIndex(0);
                        WatermarkShow.getInstance().movePageToPos(0);
                        WatermarkShow.getInstance().refreshData();
                        refreshWatermark();
                        if (DataManager.getInstance().getLocalWmTypes().isEmpty()) {
                            Logger.info(TAG, "[onCreate] have no used watermark, go to gallery");
                            gotoGalleryActivity((Bundle) null);
                        }
                        Logger.debug(TAG, "[onCreate] runOnUiThread, time cost:" + DateUtils.calcTimeCost(temp));
                    }
                });

                Logger.debug(TAG, "[onCreate] + 26, Time cost:"
                        + (System.currentTimeMillis() - temp));

                // ---Begin
                temp = System.currentTimeMillis();

                Logger.debug(TAG, "[onCreate] + 27, Time cost:"
                        + (System.currentTimeMillis() - temp));
            }
        }).start();
    }


	/**
	 * Runs on the first-launch background thread. A shortcut broadcast is sent only when the
	 * launcher's favourites show none with the app name. The duplicate extra is false.
	 */
	private void createLauncherShortcut() {
	    Logger.debug(TAG, "checkLauncherShortCut.");
	    QPUtil.clearCache(0);
		if (!hasLauncherShortcut()) {
		    Intent myIntent = new Intent(getApplicationContext(), CameraActivity.class); // 点击时进入的 Activity
		    myIntent.setAction(Intent.ACTION_MAIN);
		    myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	
		    final Intent addIntent = new Intent(
				    "com.android.launcher.action.INSTALL_SHORTCUT");
		    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(com.tencent.ibg.camera.R.string.app_name)); // 快捷方式名称
		    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
				    .fromContext(this, com.tencent.ibg.camera.R.drawable.ic_launcher));
		    addIntent.putExtra("duplicate", false);
		    addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
		    sendBroadcast(addIntent);
		}
	}

	
	// Looks up the home launcher's favorites table for a shortcut titled with the app name.
	private boolean hasLauncherShortcut() 
	{
	    boolean isInstallShortcut = false;	 
	    final Intent mainIntent = new Intent(Intent.ACTION_MAIN);	
	    mainIntent.addCategory(Intent.CATEGORY_HOME);	
	    // Resolves the default home app. If none resolves, the method reports no shortcut.
	    ResolveInfo resolveInfo = getPackageManager().resolveActivity(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);	
	    if (resolveInfo != null) 
	    {	    
	    	String LAUNCHER_PACKAGE = resolveInfo.activityInfo.packageName;	
	    	Logger.debug("doesShortCutExist", "Launcher is " + LAUNCHER_PACKAGE); 
	        try 
	        {         
	        	PackageInfo packageInfo = getPackageManager().getPackageInfo(LAUNCHER_PACKAGE, PackageManager.GET_PROVIDERS); 
	        	ProviderInfo[] providerInfoArray = packageInfo.providers;		
	        	if (providerInfoArray != null) 
	        	{	           
	        		// Only the first provider guarded by a known launcher READ_SETTINGS permission
	        		// is queried. The outer loop stops after it whatever the result, and a failing
	        		// query counts as no shortcut.
	        		outer: for (ProviderInfo info : providerInfoArray) 
	        		{		    
	        			if ("com.android.launcher.permission.READ_SETTINGS"			
	    				    .equals(info.readPermission) 
	    				    || "com.android.launcher2.permission.READ_SETTINGS"			        
	    				    .equals(info.readPermission) 
	    				    || "com.android.launcher3.permission.READ_SETTINGS"			        
	    				    .equals(info.readPermission)) 
	    			        {				 
		        			Logger.debug("doesShortCutExist", "Launcher authority is " + info.authority);  
		        			ContentResolver contentHandle = getContentResolver();	     
		        			Cursor cursor = null;			 
		        			try 
		        			{				    
		        				// Asks for favourites whose title equals the app name. Any row
		        				// returned counts as an existing shortcut.
		        				cursor = contentHandle.query(Uri.parse("content://" + info.authority + "/favorites?notify=true"),
		    					    new String[]{"title", "iconResource"}, "title=?",
		    					    new String[]{getString(com.tencent.ibg.camera.R.string.app_name)}, null);
		        					    
		        				if (cursor != null && cursor.getCount() > 0) 
		        				{					    
		        					isInstallShortcut = true; 
		        					break;
		        				}
		        			} 
		        			catch (Exception e) {}			 
		        			finally 
		        			{	    
		        				if (cursor != null) 
		        				{					
		        					cursor.close();				    
		        				}
		        			}
		        			break outer;	
	    			        }		    
	        		}       
	        	}	
	        } 
	        catch (PackageManager.NameNotFoundException pe) 
	        {		
	        	Logger.error("doesShortCutExist", "Resolve failed. Cannot find launcher: " + LAUNCHER_PACKAGE);	      
	        }
	    } 
	    else
	    {
	    	Logger.debug(TAG, "resolveInfo is NULL!"); 
	    }
	    Logger.debug("doesShortCutExist", isInstallShortcut ? "ShortCut already exists." : "ShortCut does not exist.");
	    return isInstallShortcut;	
	}


	/**
	 * Called from the guide button. It hides the guide, shows an upgrade dialog deferred while the
	 * guide was open, saves first_run as false, then runs the update check and the network dialog
	 * that were skipped on first launch.
	 */
	private void onFirstRunComplete() {
		firstRunLayout.setVisibility(View.GONE);
		if (isLoading) {
			showUpgradeProgress();
		}
		preferences.edit().putBoolean("first_run", false).commit();
		dealNotificationAndCheckUpdate();
		showNetworkDialog();
	}


	/**
	 * Called once from onWindowFocusChanged. It also captures the launch intent that the save
	 * paths later read.
	 */
	private void initWeChatApi() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		launchIntent = getIntent();
	}


	/**
	 * Hands capture to the first app that handles ACTION_IMAGE_CAPTURE. It returns early if no
	 * handler exists or the handler is this app's own package. Otherwise it hides mainLayout and
	 * stops the handler's background process.
	 */
	private void launchThirdPartyCamera() {
		if (isStopped) {
			return;
		}
		isStopped = true;
		
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		if (resolveInfos == null || resolveInfos.size() <= 0) {
			return;
		}
		final ResolveInfo resolveInfo = resolveInfos.get(0);
		if (resolveInfo.activityInfo.packageName.contains("com.tencent.zebra")) {
			return;
		}
		mainLayout.setVisibility(View.GONE);
		
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(resolveInfo.activityInfo.packageName);

		// After 400 ms the chosen camera is started explicitly, with dateText as output. Result
		// 1002 then reads the photo back.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dateText)));
				startActivityForResult(intent, 1002);
				CameraActivity.this.overridePendingTransition(0, 0);
			}

		}, 400);
	}


	/**
	 * Refreshes the location names in the list adapter and the filter strip's children, and points
	 * the watermark switch at the current tid.
	 */
	private void refreshWatermark() {
		refreshLocationList();
		if (filterPanel != null) {
			filterPanel.freshChildViews();
		}
		String templateId = WatermarkDataManager.getInstance().getCurrentWatermarkTid();
		waterMarkSwitch.setSelection(templateId);
	}

	
	/**
	 * The front-filter check reruns when device config was never saved or the saved app_version
	 * differs from the installed version name. A missing app_version counts as "1.0".
	 */
	private void checkDeviceConfig() {
		SharedPreferences preferences = getSharedPreferences(
				"deviceConfig_Preference", 0);
		boolean deviceConfigSaved = preferences.getBoolean(
				"deviceconfig_saved", false);
		if (!deviceConfigSaved || !preferences.getString("app_version", "1.0")
				.equals(DeviceMatchParse.getAppVersionName(this))) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int height = metric.heightPixels;
			int width = metric.widthPixels;
			DeviceMatchParse.closeFrontFilter(height, width, this);
		}
	}


	/**
	 * Saves the current tid and sid for the next launch, frees bitmaps and the temp photo, then
	 * tears down every singleton this activity used. It ends by killing its own process.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug(TAG, "onDestroy() begin," + galleryApp.getStatus());
		
		if (preferences == null) {
			preferences = getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
		}
		// An empty tid is stored as "". The next start treats it as missing and falls back to the
		// defaults.
		preferences.edit()
	        	.putString("key_pref_wm_last_tid", TextUtils.isEmpty(WatermarkDataManager.getInstance().getCurrentWatermarkTid()) ? "" : WatermarkDataManager.getInstance().getCurrentWatermarkTid())
	        	.putString("key_pref_wm_last_sid", WatermarkDataManager.getInstance().getCurrentWatermarkSid())
	        	.commit();

		releasePreviewData();
		deleteTempPhoto();
		if (cameraModule != null) {
			cameraModule.onDestroy();
		}
		if (thumbnailButton != null) {
			thumbnailButton.setImageBitmap(null);
		}
		
		if (bitmapD != null && !bitmapD.isRecycled()) {
		    bitmapD.recycle();
		}
		
		initAppAndReport();
        WatermarkDataManager.getInstance().destroy();
        SosoMapLocation.getInstance().destroy();
        WatermarkShow.getInstance().destroy();
		WatermarkDataObserver.getInstance().destroy();
		WaterMarkDictionary.getInstance().destroy();
		VersionManager.getInstance().destroy();
		CacheManager.getInstance().destroy();
		GlobalConfig.setContext(null);
		ModeManager.getInstance().release();
		
		// A failure in DataManager.destroy is caught so it cannot skip the process kill below.
		try{
		    // DataManager is destroyed last, inside its own try, so a failure there is logged and
		    // the process kill still runs.
		    if (DataManager.getInstance() != null) {
		    	DataManager.getInstance().destroy();		    	
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		Logger.debug(TAG, "onDestroy() end, kill my process now, process id = " + android.os.Process.myPid());
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}


	/**
	 * Forwards the camera's flash setup to the flash selection view. The module calls this once it
	 * knows the supported flash modes.
	 */
	public void initFlashModeView(String modeKey, String[] supportedValues,
			Camera.Parameters parameters,
			CameraPreference.OnPreferenceChangedListener listener, ComboPreferences preference) {
		flashModeView.intial(modeKey, supportedValues, parameters, listener, preference);
	}


	public CameraFlashModeSelectionView getFlashModeView() {
		return flashModeView;
	}


    /**
     * Builds and wires every control. onCreate calls it, and onNewIntent calls it again when the
     * launch source changes. It reads WatermarkShow viewport sizes and statusBarHeight, so those
     * must be set first.
     */
    public void initViews() {

        long start = Logger.updateTime();

        // When the phone profile disables the front camera, the switch button stays hidden even on
        // devices with two cameras.
        if(!PhoneProperty.instance().isFrontCameraEnabled())
            frontCameraAvailable = false;

        mShutterSwitcher = findViewById(R.id.camera_shutter_switcher);

        shutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        if (shutterButton != null) {
            shutterButton.setVisibility(View.VISIBLE);
        }

        if (shutterSideButton != null) {
            shutterSideButton.setVisibility(View.VISIBLE);
        }

        doneButton = (RotateImageView) findViewById(R.id.done_button);
        if(doneButton != null) {
            doneButton.setVisibility(View.INVISIBLE);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pressSaveButton();
                }
            });
        }

        // The preview container and its background are sized to the camera viewport and pushed
        // below the status-bar area by statusBarHeight.
        mainContent = (FrameLayout) findViewById(R.id.main_content);
        if (mainContent != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainContent.getLayoutParams();
            params.width = WatermarkShow.getInstance().Camera_viewport_w;
            params.topMargin = statusBarHeight;
            params.leftMargin = WatermarkShow.getInstance().Camera_marginLeft;
            mainContent.setLayoutParams(params);
        }

        previewBackground = findViewById(R.id.imageforpreview_bg);
        if (previewBackground != null) {
            previewBackground.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewBackground.getLayoutParams();
            params.width = WatermarkShow.getInstance().Camera_viewport_w;
            params.height = WatermarkShow.getInstance().Camera_viewport_h;
            Log.d("MI", "paramsPreview -- H = " + params.height + "; W = " + params.width);
            params.topMargin = statusBarHeight;
            params.leftMargin = WatermarkShow.getInstance().Camera_marginLeft;
            previewBackground.setLayoutParams(params);
        }

        previewImageView = (ImageView) findViewById(R.id.imageviewforpreview);
        if(previewImageView != null) {
            previewImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (previewImageView.getLayoutParams());
            params.width = WatermarkShow.getInstance().Camera_viewport_w;
            params.height = WatermarkShow.getInstance().Camera_viewport_h;
            previewImageView.setLayoutParams(params);
        }

        // bottomParams keeps the bar's height for filterPanel's bottom margin further down.
        cameraBottomBar = findViewById(R.id.camera_bottom_bar);
        RelativeLayout.LayoutParams bottomParams;
        if (cameraBottomBar != null) {
            bottomParams = (RelativeLayout.LayoutParams) cameraBottomBar.getLayoutParams();
            bottomParams.height = bottomBarHeight;
            cameraBottomBar.setLayoutParams(bottomParams);
        } else {
            bottomParams = null;
        }

        // Only one watermark list exists: WaterMarkListView on API 14 and later,
        // WaterMarkListViewNineOld before. Every later use checks which one is non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            waterMarkList = (WaterMarkListView) findViewById(R.id.watermark_rotatableListView);
        } else {
            waterMarkListView = (WaterMarkListViewNineOld) findViewById(R.id.watermark_rotatableListViewNineOld);
        }

        if (waterMarkList != null) {

            waterMarkList.setItemSpacing(DensityUtil2.dip2px(8));

            waterMarkAdapter = new WaterMarkAdapter(appContext);
            waterMarkList.setAdapter(waterMarkAdapter);
            itemSelectHandler = new ItemSelectHandler();

            // Example: 96 dp at density 2 is 192 px. With statusBarHeight 100 the list gets 100 px
            // of top padding and an extra offset of 92, so the list still starts 192 px from the
            // top.
            if (statusBarHeight != 0)
            {
                waterMarkList.setPadding(0, statusBarHeight, 0, 0);
                waterMarkList.setExtraOffset(DensityUtil2.dip2px(96) - statusBarHeight);
            }
            else
            {
                waterMarkList.setExtraOffset(DensityUtil2.dip2px(96));
            }


            // The row position is stored in the view's tag. ItemSelectHandler reads the tag as a
            // type index.
            waterMarkList.setItemSelectedListener(new WaterMarkListView.ItemSelectCallback() {
                @Override
                public void onItemSelect(WaterMarkListView parent, View view, int position, long id) {
                    view.setTag(position);
                    itemSelectHandler.OnClick(view);
                }
            });


        } else if (waterMarkListView != null) {
            waterMarkListView.setItemSpacing(10);

            waterMarkAdapter = new WaterMarkAdapter(appContext);
            waterMarkListView.setAdapter(waterMarkAdapter);
            itemSelectHandler = new ItemSelectHandler();

            if (statusBarHeight != 0)
            {
                waterMarkListView.setPadding(0, statusBarHeight, 0, 0);
                waterMarkListView.setBaseOffset(DensityUtil2.dip2px(96) - statusBarHeight);
            }
            else
            {
                waterMarkListView.setBaseOffset(DensityUtil2.dip2px(96));
            }

            waterMarkListView.setOnItemSelectedListener(new WaterMarkListViewNineOld.ItemSelectCallback() {
                @Override
                public void onItemSelect(WaterMarkListViewNineOld v, View itemView, int position, long id) {
                    itemView.setTag(position);
                    itemSelectHandler.OnClick(itemView);

                }
            });

        }

        waterFrameBase = (RelativeLayout) findViewById(R.id.waterframebase);

        filterPanel = (WaterMarkScrollerView) findViewById(R.id.watermark_scrollView);

        if (filterPanel != null) {
            // This handler is replaced again below, when filterPanel is looked up a second time
            // and given the image-filter listener.
            itemSelectHandler = new ItemSelectHandler();
            filterPanel.setListener(itemSelectHandler);
        }

        // Tapping the switch toggles the watermark list. Hiding it plays the list's hide or
        // collapse animation, and showing it first hides filterPanel so only one panel is open.
        waterMarkSwitch = (WaterMarkBtnSwitch) findViewById(R.id.wm_sel_btn);
        if (waterMarkSwitch != null) {
            waterMarkSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    long lastTime = System.currentTimeMillis();

                    DataReport.getInstance().report(ReportInfo.create(4, 7));

                    com.tencent.zebra.util.logging.Logger.debug(TAG, "WMBtnSwitch->onClick(), [1], DataReport time cost = " + (System.currentTimeMillis() - lastTime));

                    lastTime = System.currentTimeMillis();

                    // A null list of local types stops the tap before any panel opens.
                    if(DataManager.getInstance().getLocalWmTypes() == null)
                    {
                        com.tencent.zebra.util.logging.Logger.error(TAG, "WMBtnSwitch->onClick(), Local Types is Empty, do return");
                        return;
                    }

                    com.tencent.zebra.util.logging.Logger.debug(TAG, "WMBtnSwitch->onClick(), [2], get local types data, time cost = " + (System.currentTimeMillis() - lastTime));

                    // Opening the list counts as seeing the watermark guide, so its flag is
                    // cleared and its animation stopped.
                    showWatermarkGuideOnce();

                    lastTime = System.currentTimeMillis();

                    mShutterSwitcher.bringToFront();

                    com.tencent.zebra.util.logging.Logger.debug(TAG, "WMBtnSwitch->onClick(), [3], mShutterSwitcher bringToFront time cost = " + (System.currentTimeMillis() - lastTime));

                    if (waterMarkList != null) {
                        int visibility = waterMarkList.getVisibility();
                        waterMarkList.selectItem(LocalPreData.getIndexByTypeId(v.getTag().toString()));
                        if (visibility == View.VISIBLE) {
                            waterMarkList.hide();

                        } else {
                            filterPanel.setVisibility(View.GONE);
                            waterMarkList.setVisibility(View.VISIBLE);
                            waterMarkList.bringToFront();
                            waterMarkList.show();
                        }
                    } else if (waterMarkListView != null) {
                        int visibility = waterMarkListView.getVisibility();
                        waterMarkListView.selectPosition(LocalPreData.getIndexByTypeId(v.getTag().toString()));
                        if (visibility == View.VISIBLE) {
                            Logger.log("wm_dev", "playCollapseAnimation OnClick mWMBtnSwitch");
                            waterMarkListView.collapse();

                        } else {

                            filterPanel.setVisibility(View.GONE);
                            waterMarkListView.setVisibility(View.VISIBLE);
                            waterMarkListView.bringToFront();
                            waterMarkListView.expand();

                        }
                    }
                }
            });
        }

        filterPanel = (WaterMarkScrollerView) findViewById(R.id.watermark_scrollView);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) filterPanel
                .getLayoutParams();

        // filterPanel's bottom margin equals the bottom bar's height, so the strip rests directly
        // on the bar.
        layoutParams.bottomMargin = bottomParams.height;

        filterPanel.setLayoutParams(layoutParams);

        filterPanel.setFocusId(0);
        // This listener replaces the ItemSelectHandler set earlier. A tap on the strip applies the
        // image filter at the tag's index and moves the focus to it.
        filterPanel.setListener(new WaterMarkScrollerView.ItemSelectListener() {
            @Override
            public void OnClick(View v) {
                int id = (Integer) v.getTag();
                filterPanel.setFocusId(id);
                applyFilter(id);
            }

            @Override
            public void OnClick(String wmId) {
            }
        });

        effectImage = (RotateImageView) findViewById(R.id.icon);
        effectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In preview mode the first tap also ends the image-filter guide for good.
                if (PreferenceUtil.getDefaultPrefernceBoolean(appContext, PreferenceUtil.guideTag_imagefilter) && cameraMode == 1) {
                    AnimationGuide.stopGuideAnimation(cameraContainer, CameraActivity.this, true);
                    PreferenceUtil.setDefaultPrefernceBoolean(appContext, PreferenceUtil.guideTag_imagefilter, false);
                }

                DataReport.getInstance().report(ReportInfo.create(4, 7));

                if (waterMarkList != null&& waterMarkList.getVisibility() == View.VISIBLE) {
                    waterMarkList.hide();
                }

                if (waterMarkListView != null&& waterMarkListView.getVisibility() == View.VISIBLE) {
                    waterMarkListView.collapse();
                }

                mShutterSwitcher.bringToFront();
                filterPanel.bringToFront();

                // Tapping toggles the strip. Before that, any open watermark list is closed and
                // both panels are brought to the front.
                filterPanel.setVisibility(filterPanel.getVisibility() == View.VISIBLE ? View.GONE
                        : View.VISIBLE);

                PreferenceUtil.setDefaultPrefernceBoolean(appContext, PreferenceUtil.guide3Tag, false);
            }
        });

        initCosmeticPart();

        topPart = (RelativeLayout)findViewById(R.id.top_bar_container);

        if (topPart != null) {
            topPart.setVisibility(View.INVISIBLE);

            if (statusBarHeight != 0)
            {
                RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) topPart.getLayoutParams();
                params.height = statusBarHeight;
                topPart.setLayoutParams(params);
            }
        }

        tipsContainer = (LinearLayout) findViewById(R.id.tips_container);
        flashModeView = (CameraFlashModeSelectionView) findViewById(R.id.camera_flash_slection);
        msgTextView = (RotateImageView)findViewById(R.id.hint_text);
        flashBar = (ViewGroup)findViewById(R.id.right_part);
        bottomContainer = (ViewGroup)findViewById(R.id.left_part);

        cameraContainer = (RelativeLayout) findViewById(R.id.guide_content);
        guidePageStub = (ViewStub) findViewById(R.id.guide_page_stub);

        mainLayout = (RelativeLayout) findViewById(R.id.content);
        albumButton = (RotateImageView) findViewById(R.id.album);
        // The album opens only when the module's cameraState is not 3 or 4 and storage can take a
        // photo. The button stays disabled until request 1004 returns, which blocks double taps.
        if(albumButton != null)
            albumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((PhotoModule)cameraModule).cameraState != 4
                            && ((PhotoModule)cameraModule).cameraState != 3
                            && StorageUtil.isSdcardCanTakePhoto(appContext)){
                        albumButton.setClickable(false);
                        setCameraMode(2);
                        saveAltitude2();
                        gotoSelectLocalPhoto(1004);
                    }
                }
            });

        cancelBtn = (RotateImageView) findViewById(R.id.cancel_edit);

        // Cancel in preview returns to the live camera and reports the action, with its timing
        // recorded.
        if (cancelBtn != null)
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TimeCostRecorder.getInstance().add("cancel_pic_time");

                    resumeCameraState();
                    DataReport.getInstance().report(ReportInfo.create(3, 6));
                    TimeCostRecorder.getInstance().log("cancel_pic_time");

                }
            });

        // The back button is set up inside initSettingButton, which must run after
        // initSwitchButton so flashButton exists when updateBackButton styles it.
        initSwitchButton();
        initSettingButton();

        initFeedbackButton();


        initLocationButton();

        flashModeView.updateFlashBg(0);

        Logger.printProfile("CameraActivity init", start);

    }


    /**
     * Builds four level buttons and a header. Their text labels are rendered into bitmaps with
     * cosmeticTextSize. The level row, bottomBar, opens and closes from the header, and each level
     * button closes it after a choice.
     */
    private void initCosmeticPart() {

        cosmeticTextSize = (int) getResources().getDimension(R.dimen.glorify_operation_text_size);

        cosmeticPart = (RelativeLayout) findViewById(R.id.cosmetic_part);

        cosmeticNone = (RotateImageView) findViewById(R.id.cosmetic_none);
        cosmeticWeak = (RotateImageView) findViewById(R.id.cosmetic_weak);
        beautyButton = (RotateImageView) findViewById(R.id.cosmetic_medium);
        cosmeticStrong = (RotateImageView) findViewById(R.id.cosmetic_strong);

        showTextOnImage(cosmeticNone, getResources().getString(R.string.cosmetic_level_none), cosmeticTextSize);
        showTextOnImage(cosmeticWeak, getResources().getString(R.string.cosmetic_level_weak), cosmeticTextSize);
        showTextOnImage(beautyButton, getResources().getString(R.string.cosmetic_level_medium), cosmeticTextSize);
        showTextOnImage(cosmeticStrong, getResources().getString(R.string.cosmetic_level_strong), cosmeticTextSize);

        switchRotateView = (RotateImageView) findViewById(R.id.cosmetic_header);
        showTextOnImage(switchRotateView, getResources().getString(R.string.cosmetic_header), cosmeticTextSize);

        bottomBar = (LinearLayout) findViewById(R.id.cosmetic_op_part);

        switchRotateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleCosmeticOptions();

            }
        });

        // The header stays hidden in camera mode. refreshViewState shows it when a preview opens.
        switchRotateView.setVisibility(View.GONE);

        cosmeticNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateFaceMakeupButtons(QQFace.FaceMakeupDegree.FaceMakeupDegreeNone);

                toggleCosmeticOptions();

                // Choosing none marks the photo as not made up and shows previewBitmap again. Local
                // types are reloaded only when the level actually changes and a module exists.
                DataManager.getInstance().isMakeuped = false;

                previewImageView.setImageBitmap(previewBitmap);

                if(cosmeticLevel != 0)
                {
                    cosmeticLevel = 0;

                    if(cameraModule != null)
                    {
                        DataManager.getInstance().loadTypesDataFromDB();
                    }
                }
            }
        });

        // Levels 1 to 3 go through applyCosmeticLevel, which reruns face cosmetics only when the
        // level changes and a face bitmap exists.
        cosmeticWeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateFaceMakeupButtons(QQFace.FaceMakeupDegree.FaceMakeupDegreeWeak);

                toggleCosmeticOptions();

                applyCosmeticLevel(1);
            }
        });

        beautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateFaceMakeupButtons(QQFace.FaceMakeupDegree.FaceMakeupDegreeMiddle);
                toggleCosmeticOptions();
                applyCosmeticLevel(2);
            }
        });

        cosmeticStrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateFaceMakeupButtons(QQFace.FaceMakeupDegree.FaceMakeupDegreeStrong);
                toggleCosmeticOptions();
                applyCosmeticLevel(3);
            }
        });

    }


    /**
     * Toggles the level row; nothing else changes.
     */
    private void toggleCosmeticOptions() {
        if(bottomBar.getVisibility() == View.VISIBLE)
            bottomBar.setVisibility(View.GONE);
        else
            bottomBar.setVisibility(View.VISIBLE);
    }


    /**
     * The switch is shown only with more than one camera and an enabled front camera. Otherwise
     * the flash view is told there is no switch button. The camera type is reported 500 ms later,
     * once the module has opened.
     */
    private void initSwitchButton() {

        cameraSwitchButton = (RotateImageView) findViewById(R.id.switch_camera_button);

        if (cameraSwitchButton != null) {

            // A positive statusBarHeight selects the alternate button art for the layout with a
            // top area.
            if (statusBarHeight != 0)
                cameraSwitchButton.setImageResource(R.drawable.btn_evert_selector);

            cameraSwitchButton.setVisibility(View.GONE);
            if (CameraHolder.instance().getNumberOfCameras() > 1 && frontCameraAvailable) {
                cameraSwitchButton.setVisibility(View.VISIBLE);

            }else{
                CameraFlashModeSelectionView.mHasSwitchBtn = false;
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportCameraType();
                }
            }, 500L);

            cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchCamera();
                }
            });
        }
    }


    /**
     * on swith camera to open fornt or back camera
     */
    private void switchCamera() {

        // The first tap switches and blocks further taps for 500 ms. After the delay the flag
        // reopens and the new camera type is reported.
        if(canSwitchCamera) {
            canSwitchCamera = false;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSwitchCamera = true;

                    reportCameraType();
                }
            }, 500L);

            cameraModule.onSwitchCamera();
        }
    }


    /**
     * Turns the preview by angle degrees into a new previewBitmap. If a filtered bitmapB exists,
     * it is rotated too, its old copy is recycled, and the filtered image is the one displayed.
     */
    private void rotatePreview(float angle) {
        if (previewBitmap != null) {
            Matrix matrix = new Matrix();

            matrix.setRotate(angle);

            previewBitmap = PixDpUtil.createBitmap(this.previewBitmap, 0, 0, this.previewBitmap.getWidth(),
                    this.previewBitmap.getHeight(), matrix);

            if (bitmapB == null)
                previewImageView.setImageBitmap(previewBitmap);
            else {
                Bitmap tmpbitmap = bitmapB;

                bitmapB = PixDpUtil.createBitmap(this.bitmapB, 0, 0, this.bitmapB.getWidth(),
                        this.bitmapB.getHeight(), matrix);

                tmpbitmap.recycle();
                previewImageView.setImageBitmap(bitmapB);

            }
        }
    }


	/**
	 * updateBackButton runs first because it sets flashButton's art for the launch mode. With a
	 * positive statusBarHeight, the shadow art set afterwards wins. A tap opens settings after
	 * hiding the filter strip.
	 */
	private void initSettingButton()
	{
		flashButton = (RotateImageView) findViewById(R.id.setting_button);
		updateBackButton();
		
		if (statusBarHeight > 0){
			flashButton.setBackgroundDrawable(null);
			flashButton.setImageResource(R.drawable.btn_setting_shadow_selector);					
		}
		
		flashButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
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


	/**
	 * In camera mode the button does nothing while the module's cameraState is 3 or 4. A
	 * restaurantReview watermark asks the picker for food places. Result 1006 clears
	 * locationPicking.
	 */
	private void initLocationButton()
	{
		flashButton2 = (RotateImageView) findViewById(R.id.location_button);

		flashButton2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				hideWaterMarkScroller();
				if ((cameraMode != 1) && ((((PhotoModule) cameraModule).cameraState == 4) || (((PhotoModule) cameraModule).cameraState == 3)))
					return;
				DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(5, 20));
				Intent intent = new Intent();
				String tName = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
				if (tName != null && tName.equals("restaurantReview"))
					intent.putExtra("location_type", "food");
				intent.setClass(CameraActivity.this, LocationActivity.class);
				CameraActivity.this.startActivityForResult(intent, 1006);
				locationPicking = true;
				CameraActivity.this.overridePendingTransition(R.anim.bottom_in, R.anim.up_out);
			}
		});
	}

	
	/**
	 * Copies record names in order into the watermark adapter. Without an adapter nothing is read.
	 */
	private void refreshLocationList(){
		if(waterMarkAdapter != null) {
			ArrayList<AlbumRecord> locationRecords = DataManager.getInstance().getLocationRecords();
            ArrayList<String> locationNames = new ArrayList<String>(locationRecords.size());
            for(int i = 0; i < locationRecords.size(); i++) {
                locationNames.add(locationRecords.get(i).getName());
            }
            waterMarkAdapter.setLocationNames(locationNames);
		}
		
	}



	/**
	 * Rotates every control that is present to the given angle. Rotating always closes
	 * filterPanel. effectImage is rotated only on the layout without a top area, where
	 * statusBarHeight is 0 or less.
	 */
	public void applyOrientation(int orientation) {
		this.uiOrientation = orientation;
		
		if (effectImage != null && statusBarHeight <= 0){			
			effectImage.setOrientation(orientation, false);
		}
		if (cameraSwitchButton != null) {
			this.cameraSwitchButton.setOrientation(orientation, false);
		}
		if (cameraSwitchButton != null){
			this.cameraSwitchButton.setOrientation(orientation, true);
		}
		if (flashButton != null) {
			this.flashButton.setOrientation(orientation, true);
		}
		if (backButton != null) {
			this.backButton.setOrientation(orientation, true);
		}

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

		if (cancelBtn != null) {
			this.cancelBtn.setOrientation(orientation, true);
		}

		if (filterPanel != null) {
			if(filterPanel.getVisibility() != View.GONE){
				filterPanel.setVisibility(View.GONE);
			}
			filterPanel.setOrientation(orientation);
		}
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


	/**
	 * Records the new UI orientation, updates the flash icon, moves the bar layout on screens
	 * without a top area, and re-rotates an open preview.
	 */
	private void handleOrientationChanged(int newOrientation) {
		Logger.debug(TAG, "[onOrientationChanged] old = " + this.deviceOrientation + ", new = " + newOrientation);
		this.deviceOrientation = newOrientation;
		flashModeView.updateCameraFlashIcon();
		Logger.debug(TAG, "[onOrientationChanged] topSpaceHeight = " + statusBarHeight);
		if (statusBarHeight <= 0)
			freshTopBar();
		checkPreviewImageRotation2();
	}


	private void checkPreviewImageRotation2() {
		// The preview turns by 90 when displayOrientation already matches deviceOrientation,
		// otherwise in the opposite direction. For example, display 90 and device 90 rotate by 90,
		// while display 90 and device 0 rotate by -90.
		long t = System.currentTimeMillis();
		// Nothing runs unless the overlay is visible; the orientation and previewRotation held by
		// WatermarkShow keep their old values.
		if (previewBackground != null && previewBackground.getVisibility() == View.VISIBLE) {			
			Logger.debug(TAG, "checkPreviewImageRotation(), [1], time cost = " + (System.currentTimeMillis() - t));

			t = System.currentTimeMillis();
			if (displayOrientation == deviceOrientation) {
				rotatePreview(displayOrientation == 90 ? 90 : -90);
				Logger.debug(TAG, "checkPreviewImageRotation(), [2], time cost = " + (System.currentTimeMillis() - t));
				t = System.currentTimeMillis();
			} else {
				rotatePreview(displayOrientation == 90 ? -90 : 90);
				Logger.debug(TAG, "checkPreviewImageRotation(), [3], time cost = " + (System.currentTimeMillis() - t));
				t = System.currentTimeMillis();
			}
			// The capture rotation is added only for in-app captures and is forced to 0 for picked
			// photos. Example: display 90 with degree 180 gives (90 + 180) % 180 = 90 as the
			// source orientation.
			int degree = 0;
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
			if (isResumed)
				degree = 0;
			
			WatermarkShow.getInstance().mCurrentOrientateion = deviceOrientation;
			WatermarkShow.getInstance().setSrcOrientationWhenShowActivityChanged((displayOrientation + degree) % 180);
			// Notifying the pager rebuilds the watermark pages with the new source orientation.
			WatermarkShow.getInstance().getViewPager().getAdapter().notifyDataSetChanged();

			Logger.debug(TAG, "checkPreviewImageRotation(), [5], time cost = " + (System.currentTimeMillis() - t));
		}
	}


	private void freshTopBar(){
		// 动态修改UI的位置
        int minHeight = (int) getResources().getDimension(R.dimen.camera_top_bar_min_height);
		if (topPart != null) {
			// Only 0, 90, 180 and 270 change the layout. Other values leave the bars as they are.
			switch (deviceOrientation) {
			
			case 90:
			case 270: {
				// topPart 进行旋转
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topPart.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);							
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				params.width = minHeight;
				// A bar that is not laid out yet reports height 0, so it is measured unconstrained
				// to get a usable height.
				int bottomBar2Height = cameraBottomBar.getHeight();
				if (bottomBar2Height == 0){
					cameraBottomBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					bottomBar2Height = cameraBottomBar.getMeasuredHeight();					
				}
				Logger.log("layout_test", "### bottomBar = " + bottomBar2Height);				
				// The side bar fills the height left over by cameraBottomBar, e.g. 1920 - 300 = 1620
				// pixels.
				params.height = screenHeight - bottomBar2Height;
				topPart.setLayoutParams(params);

				Logger.log("MI", "freshTopBar_90 -- H = " + params.height + "; W = " + params.width);
				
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
					// Sideways, the filter icon's box swaps the drawable's intrinsic width and
					// height, and CENTER scaling keeps the rotated image unscaled.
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
                // Removing and re-adding flashModeView at index 0 keeps it first in the bar after
                // the bar's orientation flips.
                flashBar.removeView(flashModeView);
                flashBar.addView(flashModeView, 0);

				lp = (RelativeLayout.LayoutParams) bottomContainer.getLayoutParams();
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				((LinearLayout) bottomContainer).setOrientation(LinearLayout.VERTICAL);
				bottomContainer.setLayoutParams(lp);

				lp = (RelativeLayout.LayoutParams) tipsContainer.getLayoutParams();
				lp.addRule(RelativeLayout.BELOW, R.id.left_part);
				lp.addRule(RelativeLayout.LEFT_OF, 0);
				lp.addRule(RelativeLayout.RIGHT_OF, 0);
				lp.addRule(RelativeLayout.ABOVE, R.id.right_part);
				tipsContainer.setLayoutParams(lp);

				if (backButton != null) {					
					backButton.setBackgroundResource(R.drawable.top_btn_bg);
					flashButton.setBackgroundResource(R.drawable.bottom_btn_bg);
				}

				break;
			}
			// Upright, the top bar spans the width at its minimum height, and the tips sit between
			// the left and right groups.
			case 0:
			case 180: {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topPart.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				params.height = minHeight;
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				topPart.setLayoutParams(params);

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tipsContainer.getLayoutParams();
				lp.addRule(RelativeLayout.BELOW, 0);
				lp.addRule(RelativeLayout.RIGHT_OF, R.id.left_part);
				lp.addRule(RelativeLayout.LEFT_OF, R.id.right_part);
				lp.addRule(RelativeLayout.ABOVE, 0);
				tipsContainer.setLayoutParams(lp);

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
		// Once any camera other than index 0 is reported, cameraSwitched stays true for the rest
		// of this instance.
		if ((!this.cameraSwitched) && (paramInt != this.cameraIndex)) {
			boolean i = true;
			this.cameraSwitched = i;
		}
	}


	public View getPreviewRootView() {
		return this.mainContent.getRootView();
	}


	@Override
	public void onShowSwitcherPopup() {
		this.cameraModule.onShowSwitcherPopup();
	}


	public ShutterButton getShutterButton() {
		return this.shutterButton;
	}


	/**
	 * Used in preview mode to hide the flash group and filter icon. refreshViewState and onResume
	 * call it.
	 */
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


	/**
	 * Hides the controls for the gallery view. Shutter and settings use GONE while mainLayout
	 * stays INVISIBLE and keeps its space.
	 */
	public void hideControls() {
		if (this.mainLayout != null) {
				this.mainLayout.setVisibility(View.INVISIBLE);
		}
		if (this.shutterButton != null){
			this.shutterButton.setVisibility(View.GONE);
		}
		if (this.flashButton != null)
			this.flashButton.setVisibility(View.GONE);
		if (this.bottomBar != null)
			this.bottomBar.setVisibility(View.GONE);
	}

	/**
	 * Redraws all four level labels so only the chosen one uses the highlight colour. Any other
	 * degree highlights None, just as FaceMakeupDegreeNone does.
	 */
	public void updateFaceMakeupButtons(QQFace.FaceMakeupDegree degree) {
		int pressedTextColor = getResources().getColor(
				R.color.setting_cosmetic_choosen_color_blue);
		int textColor = getResources().getColor(
				R.color.setting_cosmetic_default_color_white);

		switch (degree) {
		case FaceMakeupDegreeNone:
			showTextOnImageSized(cosmeticNone,
					getResources().getString(R.string.cosmetic_level_none),
					cosmeticTextSize, pressedTextColor);
			showTextOnImageSized(cosmeticWeak,
					getResources().getString(R.string.cosmetic_level_weak),
					cosmeticTextSize, textColor);
			showTextOnImageSized(beautyButton,
					getResources().getString(R.string.cosmetic_level_medium),
					cosmeticTextSize, textColor);
			showTextOnImageSized(cosmeticStrong,
					getResources().getString(R.string.cosmetic_level_strong),
					cosmeticTextSize, textColor);
			break;

		case FaceMakeupDegreeWeak:
			showTextOnImageSized(cosmeticNone,
					getResources().getString(R.string.cosmetic_level_none),
					cosmeticTextSize, textColor);
			showTextOnImageSized(cosmeticWeak,
					getResources().getString(R.string.cosmetic_level_weak),
					cosmeticTextSize, pressedTextColor);
			showTextOnImageSized(beautyButton,
					getResources().getString(R.string.cosmetic_level_medium),
					cosmeticTextSize, textColor);
			showTextOnImageSized(cosmeticStrong,
					getResources().getString(R.string.cosmetic_level_strong),
					cosmeticTextSize, textColor);
			break;

		case FaceMakeupDegreeMiddle:
			showTextOnImageSized(cosmeticNone,
					getResources().getString(R.string.cosmetic_level_none),
					cosmeticTextSize, textColor);
			showTextOnImageSized(cosmeticWeak,
					getResources().getString(R.string.cosmetic_level_weak),
					cosmeticTextSize, textColor);
			showTextOnImageSized(beautyButton,
					getResources().getString(R.string.cosmetic_level_medium),
					cosmeticTextSize, pressedTextColor);
			showTextOnImageSized(cosmeticStrong,
					getResources().getString(R.string.cosmetic_level_strong),
					cosmeticTextSize, textColor);
			break;

		case FaceMakeupDegreeStrong:
			showTextOnImageSized(cosmeticNone,
					getResources().getString(R.string.cosmetic_level_none),
					cosmeticTextSize, textColor);
			showTextOnImageSized(cosmeticWeak,
					getResources().getString(R.string.cosmetic_level_weak),
					cosmeticTextSize, textColor);
			showTextOnImageSized(beautyButton,
					getResources().getString(R.string.cosmetic_level_medium),
					cosmeticTextSize, textColor);
			showTextOnImageSized(cosmeticStrong,
					getResources().getString(R.string.cosmetic_level_strong),
					cosmeticTextSize, pressedTextColor);
			break;
		default:
			showTextOnImageSized(cosmeticNone,
					getResources().getString(R.string.cosmetic_level_none),
					cosmeticTextSize, pressedTextColor);
			showTextOnImageSized(cosmeticWeak,
					getResources().getString(R.string.cosmetic_level_weak),
					cosmeticTextSize, textColor);
			showTextOnImageSized(beautyButton,
					getResources().getString(R.string.cosmetic_level_medium),
					cosmeticTextSize, textColor);
			showTextOnImageSized(cosmeticStrong,
					getResources().getString(R.string.cosmetic_level_strong),
					cosmeticTextSize, textColor);
			break;
		}
	}


	/**
	 * A repeated tap on the current level does nothing. A new level is stored even when no
	 * faceBitmap exists, but face cosmetics run only once the preview's face job has produced one.
	 */
	private void applyCosmeticLevel(int level) {
		if (this.cosmeticLevel != level) {
			this.cosmeticLevel = level;
			if ((this.cameraModule != null) && (this.faceBitmap != null)) {
				Logger.debug(TAG, "onStopTrackingTouch, facePicScale = " + this.facePicScale);
				this.cameraModule.faceCosmetic(this.faceBitmap,this.facePicScale, this.cosmeticLevel);
			}
		}
	}


	public void showControls() {
		if (mainLayout != null) {
			mainLayout.setVisibility(View.VISIBLE);
		}

		if (this.shutterButton != null) {
			this.shutterButton.setVisibility(View.VISIBLE);
		}
		if (this.flashButton != null)
			this.flashButton.setVisibility(View.VISIBLE);
	}


	public void hideTopControls() {
		if (cameraSwitchButton != null)
			cameraSwitchButton.setVisibility(View.INVISIBLE);
		if (flashModeView != null)
			flashModeView.setVisibility(View.INVISIBLE);
	}


	public void onEmptyHook() {
	}


    public boolean isCameraBusy() {
        return isBusy;
    }


    /**
     * The camera switch reappears only when more than one camera exists and the front camera is
     * enabled. The flash view is shown whenever it exists.
     */
    public void showCameraControls() {
        if (CameraHolder.instance().getNumberOfCameras() > 1 && frontCameraAvailable) {
            if (cameraSwitchButton != null) {
                cameraSwitchButton.setVisibility(View.VISIBLE);
            }
        }
        if (flashModeView != null) {
            flashModeView.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (cameraModule != null) {
            cameraModule.onConfigurationChanged(newConfig);
        }
    }


    @Override
    protected void registerIntentFilter() {
        super.registerIntentFilter();
        if (cameraModule != null) {
            cameraModule.installIntentFilter();
        }
    }


    @Override
    public void onLayoutChanged(View layout, int x, int y) {
    }


    /**
     * Stops what runs in the foreground in a fixed order. The ringer is restored before the module
     * pauses, and the receiver registered in onResume is unregistered here. Reports and MM data
     * are saved last.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "onPause(), begin");

        long time1 = System.currentTimeMillis();
        restoreRinger();
        Logger.info(TAG, "onPause(), [1], time cost = " + DateUtils.calcTimeCost(time1));

        long time2 = System.currentTimeMillis();
        unregisterReceiver(networkReceiver);
        Logger.info(TAG, "onPause(), [2], time cost = " + DateUtils.calcTimeCost(time2));

        long time3 = System.currentTimeMillis();
        isActivityInFront = false;
        Logger.updateTime();
        paused = true;
        if (orientationListener != null)
            orientationListener.disable();
        // The module pauses in two steps, before and after the superclass step, both called here
        // after super.onPause.
        if (cameraModule != null) {
            cameraModule.onPauseBeforeSuper();
            cameraModule.onPauseAfterSuper();
        }
        Logger.info(TAG, "onPause(), [3], time cost = " + DateUtils.calcTimeCost(time3));

        long time4 = System.currentTimeMillis();
        WatermarkDataObserver.getInstance().onCameraPaused();
        Logger.info(TAG, "onPause(), [4], time cost = " + DateUtils.calcTimeCost(time4));

        long time5 = System.currentTimeMillis();
        // The location listener keeps running while the place picker is open.
        if (!locationPicking) {
            SosoMapLocation.getInstance().stopLocListener();
        }
        Logger.info(TAG, "onPause(), [5], time cost = " + DateUtils.calcTimeCost(time5));

        long time6 = System.currentTimeMillis();
        MMReportManager.getInstance().saveMMData();
        Logger.info(TAG, "onPause(), [6], time cost = " + DateUtils.calcTimeCost(time6));

        long time7 = System.currentTimeMillis();
        DataReport.getInstance().save();
        Logger.info(TAG, "onPause(), [7], time cost = " + DateUtils.calcTimeCost(time7));
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Mirrors onPause. The receiver is registered again, the ringer is muted when configured, the
     * camera is rotated per GlobalConfig in camera mode, the orientation listener and module
     * resume, and the watermark refresh is scheduled 300 ms later as message 10023.
     */
    @Override
    public void onResume() {
        Logger.debug(TAG, "[onResume] + Begin");
        // Called before super.onResume so a country found since the last launch sends the one-time
        // activation report early.
        reportAppActivated();
        super.onResume();
        long time1 = System.currentTimeMillis();
        if (networkReceiver == null) networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, receiverFilter);
        Logger.info(TAG, "[onResume] time cost 1 = " + (System.currentTimeMillis() - time1));

        long time2 = System.currentTimeMillis();
        muteRingerIfSilent();
        Logger.info(TAG, "[onResume] time cost 2 = " + (System.currentTimeMillis() - time2));

        long time3 = System.currentTimeMillis();
        isActivityInFront = true;

        // Live camera only: front and back cameras each get their own configured rotation before
        // the module resumes.
        if (cameraMode != 1 && null != cameraModule) {
            int rotate = 0;
            if (((PhotoModule) cameraModule).isFrontCamera()) {
                rotate = GlobalConfig.getFrontCameraRotate();
                Logger.info(TAG, "[onResume] FrontCamera ROTATE Degree = " + rotate);
            } else {
                rotate = GlobalConfig.getBackCameraRotate();
                Logger.info(TAG, "[onResume] BackCamera ROTATE Degree = " + rotate);
            }
            cameraModule.rotateCamera(rotate);
        }

        Logger.info(TAG, "[onResume] time cost 3 = " + (System.currentTimeMillis() - time3));

        long time4 = System.currentTimeMillis();
        canSwitchCamera = true;

        // A failure while resuming the module is logged, and the rest of onResume still runs.
        try {
            paused = false;
            if (orientationListener != null)
                orientationListener.enable();
            if (cameraModule != null) {
                cameraModule.onResumeBeforeSuper();
                cameraModule.onResumeAfterSuper();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Logger.info(TAG, "[onResume] time cost 4 = " + (System.currentTimeMillis() - time4));

        long time5 = System.currentTimeMillis();

        SosoMapLocation.getInstance().checkLocListener();

        Logger.info(TAG, "[onResume] time cost 5 = " + (System.currentTimeMillis() - time5));

        long time6 = System.currentTimeMillis();

        if (cameraMode == 1 && !isDownStrategy) {
            hidePreviewControls();
        }

        Logger.info(TAG, "[onResume] time cost 6 = " + (System.currentTimeMillis() - time6));

        long time7 = System.currentTimeMillis();
        // Skipped on the resume right after onCreate. On later resumes refreshLocation(false)
        // refreshes only if 30 minutes have passed or the last attempt failed.
        if (!isActivityReady) {
            refreshLocation(false);
        }

        Logger.info(TAG, "[onResume] time cost 7 = " + (System.currentTimeMillis() - time7));

        long time8 = System.currentTimeMillis();

        isActivityReady = false;
        RelativeLayout localView = (RelativeLayout) findViewById(com.tencent.ibg.camera.R.id.waterframebase);
        // The watermark view may have been moved to another screen's layout, so it is reattached
        // to waterFrameBase here.
        WatermarkShow.getInstance().fixParent(localView);

        Logger.info(TAG, "[onResume] time cost 8 = " + (System.currentTimeMillis() - time8));

        long time9 = System.currentTimeMillis();

        // After the first run the network dialog checks on every resume. During the first run,
        // onFirstRunComplete shows it instead.
        if (!isFaceDetectEnabled) {
            showNetworkDialog();
        }

        Logger.info(TAG, "[onResume] time cost 9 = " + (System.currentTimeMillis() - time9));

        long time10 = System.currentTimeMillis();

        Logger.info(TAG, "[onResume] time cost 10= " + (System.currentTimeMillis() - time10));

        long time11 = System.currentTimeMillis();
        StorageUtil.isSdcardCanTakePhoto(appContext);

        Logger.info(TAG, "[onResume] time cost 11 = " + (System.currentTimeMillis() - time11));

        long time12 = System.currentTimeMillis();

        Logger.info(TAG, "[onResume] time cost 12 = " + (System.currentTimeMillis() - time12));

        long time13 = System.currentTimeMillis();
        // The observer resumes only in live camera mode with the activity in front.
        if (isPhotoMode()) {
            WatermarkDataObserver.getInstance().onActivityResume();
        }

        Logger.info(TAG, "[onResume] time cost 13 = " + (System.currentTimeMillis() - time13));
        long time14 = System.currentTimeMillis();

        if (null != handler) {
            handler.sendEmptyMessageDelayed(10023, 300L);
        }

        Logger.debug(TAG, "[onResume] + End, Time cost = " + (System.currentTimeMillis() - time14));
        Logger.debug(TAG, "[onResume] from start onCreate to finish onResume, cost = " + (System.currentTimeMillis() - lastSplashCheckTime));
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.debug(TAG, "[onWindowFocusChanged] from onCreate to this step, time cost = " + (System.currentTimeMillis() - lastSplashCheckTime));

        // Work that can wait until the first frame is visible runs once here: launch timing, the
        // WeChat API and TwitterManager.
        if (autoFocusEnabled) {
            TimeCostRecorder.getInstance().log("first_launch_time");
            initWeChatApi();
            TwitterManager.getInstance().init(appContext);

            autoFocusEnabled = false;
        }
    }


    /**
     * setIntent comes before checkLaunchByIntent because that method reads push extras from
     * getIntent().
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(TAG, "[onNewIntent] + Begin");
        if (intent != null) {
            setIntent(intent);
            Logger.info(TAG, "[onNewIntent] action:" + intent.getAction());
            // The preview controller resets before the new intent is handled.
            if (getPreviewController() != null) {
                getPreviewController().reset();
            }
            // Passing true lets an already-downloaded watermark named by the intent be applied at
            // once.
            checkLaunchByIntent(intent, true);
            // Rebuild the views only when the launch source changes
            if (galleryApp.isLaunchedByThirdApp()) {
                // When the launch source flips, the views are rebuilt once for the new kind. An
                // open preview is closed first so it does not sit on the rebuilt layout.
                if (!thirdPartyViewsReady) {
                    initViews();
                    if (cameraMode == 1) {
                        resumeCameraState();
                    }
                    thirdPartyViewsReady = true;
                    normalViewsReady = false;
                }
            } else if (!normalViewsReady) {
                initViews();
                if (cameraMode == 1) {
                    resumeCameraState();
                }
                thirdPartyViewsReady = false;
                normalViewsReady = true;
            }
            String action;
            if (intent == null) {
                action = null;
            } else {
                action = intent.getAction();
            }
            // Only MAIN actions report a new launch.
            if (action != null && action.equalsIgnoreCase("android.intent.action.MAIN")) {
                ReportInfo info = ReportInfo.create(1, 1);
                info.setRefer(DataReport.getInstance().getLauchMode());
                DataReport.getInstance().report(info);
            }
            Logger.info(TAG, "[onNewIntent] + End");
        }
    }


    @Override
    public void onBackPressed() {
        // Both steps run on one press. A preview first returns to the camera, then the module may
        // still decline the back press, and the activity finishes.
        if (cameraMode == 1) {
            TimeCostRecorder.getInstance().add("cancel_pic_time");
            resumeCameraState();
            DataReport.getInstance().report(ReportInfo.create(3, 6));
            TimeCostRecorder.getInstance().log("cancel_pic_time");
        }
        // The module gets the first say. If it declines, the 2_3 path finishes with 10001 and the
        // saved picture when one exists, or with 0 (RESULT_CANCELED) otherwise.
        if (!cameraModule.onBackPressed()) {
            if (ApiHelper.HAS_SURFACE_TEXTURE) {
                super.onBackPressed();
            } else {
                Log.d(TAG, "CameraActivity finish onBackPressed 1");
                finishWithResult(savedPictureResult != null ? 10001 : 0, savedPictureResult);
            }
        }
    }


    private boolean loadFont(Message msg) {
        String fontName = null;
        // A font name from a WatermarkTextViewTag object takes precedence over the "fontName" bundle
        // entry. When no name is found, nothing is saved or applied.
        if (msg.obj != null && msg.obj instanceof WatermarkTextViewTag) {
            WatermarkTextViewTag info = (WatermarkTextViewTag) msg.obj;
            fontName = info.fontName;
        } else if (msg.getData() != null) {
            Bundle b = msg.getData();
            fontName = b.getString("fontName");
        }
        Log.d(TAG, "fontName = " + fontName);
        // Saving the font and notifying the observer happens before the dialog opens, so the
        // dialog sees the chosen font.
        if (fontName != null) {
            FontSettings.saveFont(fontName);
            WatermarkDataObserver.getInstance().onWatermarkFontChange();
        }
        // Every path returns false, so each caller goes on to open its dialog.
        return false;
    }


    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * A dialog is shown only while the activity is in front. Otherwise it is built but stays
     * hidden.
     */
    private void showDialog(Dialog dialog) {
        if (null != dialog && isActivityInFront) {
            dialog.show();
        }
    }


    /**
     * Dismisses and drops the save progress dialog. pressSaveButton creates a new one on the next
     * save.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * A third-party launch either replies to WeChat or copies the file into the proxy's output URI
     * and finishes. A normal launch opens the share screen with request 1001. This mirrors the
     * copy logic of message 80013.
     */
    private void saveAndShare(String path) {
        if (galleryApp.isLaunchedByThirdApp()) {
            String imgFormat = launchIntent.getStringExtra("platform");

            if (imgFormat != null && imgFormat.equals("weixin")) {
                shareImageToWeChat(path, launchIntent.getExtras());
            } else {
                File file = new File(path);
                // When the copy fails, the output URI is replaced by the saved file's own URI and
                // the data still counts as valid.
                if (ProxyDataManager.getInstance().getOutputUri() != null) {
                    Uri uri = ProxyDataManager.getInstance().getOutputUri();
                    File saveFile = new File(uri.getPath());
                    try {
                        if (!saveFile.exists()) {
                            if (!saveFile.getParentFile().exists()) {
                                saveFile.getParentFile().mkdirs();
                            }
                            saveFile.createNewFile();
                        }
                        com.tencent.zebra.util.Util.copyFile(file.getPath(), saveFile.getPath());
                        ProxyDataManager.getInstance().setDataLegal(true);
                    } catch (IOException e) {
                        if (file != null) {
                            ProxyDataManager.getInstance().setOutputUri(Uri.fromFile(file));
                            ProxyDataManager.getInstance().setDataLegal(true);
                        } else {
                            e.printStackTrace();
                            ProxyDataManager.getInstance().setDataLegal(false);
                        }
                    }
                } else {
                    ProxyDataManager.getInstance().setOutputUri(Uri.fromFile(file));
                    ProxyDataManager.getInstance().setDataLegal(true);
                }
                finish();
            }
        } else {
            Intent i = new Intent();
            i.setClass(this, SaveShareActivity.class);
            i.putExtra("IMAGEPATH", path);
            startActivityForResult(i, 1001);
            overridePendingTransition(0, 0);
        }
    }


    /**
     * Acts only when there is no connection. The alert is built once and kept until dismissed.
     * Listed devices get a short toast instead, so nothing blocks the system camera.
     */
    private void showNetworkDialog() {
        boolean network = com.tencent.zebra.util.Util.hasNetworkConnection(appContext);

        if (false == network) {
            if (null == alertDialog) {
                alertDialog =
                        new AlertDialog.Builder(appContext)
                                .setTitle("当前网络不可用")
                                .setMessage("您未开启网络，部分水印可能无法完整展示。")
                                .setPositiveButton("打开网络", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent in = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                        startActivity(in);
                                    }
                                })
                                .setNegativeButton("继续使用", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        if (null != alertDialog) {
                                            alertDialog.cancel();
                                            alertDialog = null;
                                        }
                                    }
                                })
                                .setCancelable(true)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                    }
                                }).create();
            }

            // Continue and the network receiver both clear alertDialog, so the next call builds a
            // fresh one.
            if (alertDialog != null) {
                if (isDownStrategy) {
                    Toast.makeText(appContext, "您未开启网络，部分水印可能无法完整展示。", Toast.LENGTH_SHORT).show();
                } else {
                    alertDialog.show();
                }
            }
        }
    }


    /**
     * The module may consume key-up events such as the volume or camera key. Anything it passes on
     * goes to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (cameraModule != null) {
            return cameraModule.onKeyUp(keyCode, event)
                    || super.onKeyUp(keyCode, event);
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        boolean dispached = true;
        // A visible guide layout receives every touch, and nothing reaches the camera or gestures.
        if (firstRunLayout != null && firstRunLayout.getVisibility() == View.VISIBLE) {
            dispached = firstRunLayout.dispatchTouchEvent(m);
        } else {
            // Any touch clears the timer flag, ends a running guide animation and brings back the
            // controls the guide hid.
            isTimerOn = false;
            if (cameraContainer != null && cameraContainer.getVisibility() == View.VISIBLE) {
                AnimationGuide.stopGuideAnimation(cameraContainer, this);
                showLocationButton();
                showWaterMarkSwitch();
            }

            // The detector sees every touch first. When it reports a gesture, flip status is set
            // true and the face mode follows.
            if (gestureDetector.onTouchEvent(m)) {
                setGesturesFlipStatus(true);
            }
            // If mainLayout or cameraModule is null, the touch is still reported as consumed,
            // because dispached starts as true.
            if (mainLayout != null && cameraModule != null) {
                // While the camera is busy, a visible mainLayout gets the touch first. The module
                // sees it only if mainLayout does not consume it.
                if (isCameraBusy()) {
                    Log.d(TAG, "CameraActivity dispatchTouchEvent in 42");

                    if (mainLayout.getVisibility() == View.VISIBLE) {
                        if (mainLayout.dispatchTouchEvent(m)) {
                            dispached = true;
                        } else {
                            dispached = cameraModule.dispatchTouchEvent(m);
                        }
                    } else {
                        dispached = cameraModule.dispatchTouchEvent(m);
                    }
                } else {
                    dispached = cameraModule.dispatchTouchEvent(m);
                }
            }
        }
        return dispached;
    }


    /**
     * Offers the default Activity dispatch without the routing in dispatchTouchEvent above, since
     * super.dispatchTouchEvent skips this class's override.
     */
    public boolean superDispatchTouchEvent(MotionEvent m) {
        return dispatchTouchEventSuper(m);
    }


    public boolean dispatchTouchEventSuper(MotionEvent m) {
        return super.dispatchTouchEvent(m);
    }


    @Override
    public void onPreviewTextureCopied() {
        cameraModule.onPreviewTextureCopied();
    }


    @Override
    public void onCaptureTextureCopied() {
        if (cameraModule != null) {
            cameraModule.onCaptureTextureCopied();
        }
    }


    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (cameraModule != null) {
            cameraModule.onUserInteraction();
        }
    }


    @Override
    protected boolean updateStorageHintOnResume() {
        return cameraModule != null ? cameraModule.updateStorageHintOnResume() : false;
    }


    @Override
    public void updateCameraAppView() {
        super.updateCameraAppView();
        if (cameraModule != null) {
            cameraModule.updateCameraAppView();
        }
    }


    @Override
    public boolean isModuleTwo() {
        return moduleIndex == 2;
    }


    public void setGesturesFlipStatus(boolean isMirrored) {
        Log.d(TAG, "CameraActivity SetGesturesFlipStatus isflip = " + isMirrored);
        this.isMirrored = isMirrored;
        if (cameraModule instanceof PhotoModule) {
            ((PhotoModule) cameraModule).setFaceMode(isMirrored);
        }
    }


    public View getBottomBarView() {
        return cameraBottomBar;
    }


    public View getWaterMarkScroller() {
        return filterPanel;
    }


    public CameraScreenNail getCameraScreenNail() {
        return (CameraScreenNail) screenNail;
    }


    public View getContentView() {
        return mainLayout;
    }


    @Override
    protected void onFullScreenChanged(boolean full) {
        Log.d(TAG, "CameraActivity onFullScreenChanged in full=" + full);
        // Full screen shows the camera controls and otherwise hides them, before the superclass
        // and the module react.
        if (full) {
            showControls();
        } else {
            hideControls();
        }

        Log.d(TAG, "CameraActivity onFullScreenChanged in 1");
        super.onFullScreenChanged(full);
        cameraModule.onFullScreenChanged(full);
        Log.d(TAG, "CameraActivity onFullScreenChanged end");
    }


    @Override
    protected void onPictureCentered() {
        cameraModule.onPictureCentered();
    }


    @Override
    protected void onCameraCentered() {
        cameraModule.onCameraCentered();
    }


    /**
     * The ringer is restored again here because onStop can follow without a matching onResume. The
     * module stops and the preview controller is released before super.onStop. The open dialog is
     * dismissed afterwards.
     */
    @Override
    protected void onStop() {
        Logger.info(TAG, "onStop begin");
        restoreRinger();
        long t0 = Logger.updateTime();
        if (cameraModule != null) {
            cameraModule.onStop();
        }
        if (getPreviewController() != null) {
            getPreviewController().release();
        }
        Logger.info(TAG, "onStop end");

        super.onStop();
        dismissDialog(currentDialog);

        Logger.printProfile("onStop", t0);
    }


    //微信图片分享处理
    private void shareImageToWeChat(String fileName, Bundle bundle) {
        // Loads the saved photo, builds a 120 x 120 PNG thumbnail, and answers WeChat's pending
        // request with the same transaction id, so the photo returns to the conversation that
        // asked for it. The activity then finishes.
        Bitmap bmp = QPUtil.getOrResizeBitmap(fileName, false);
        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
        bmp.recycle();
        msg.thumbData = compressBitmapToPng(thumbBmp, true);

        //C1 消息
        GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
        //C2 构造一个Resp
        GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
        //C3 将req,res的transaction设置一样
        resp.transaction = req.transaction;
        //C4,C5 填充msg放入resp
        resp.message = msg;
        //C6 调用api接口

        wxApi.sendResp(resp);

        finish();
    }


    /**
     * PNG is lossless, so the quality 100 has no effect on the bytes. With needRecycle the bitmap
     * is unusable afterwards. A failing close is only logged and the bytes are still returned.
     */
    public static byte[] compressBitmapToPng(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        Log.d("wechat", "size: " + result.length);
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Returns from preview to the live camera. Guides stop, face analysis is allowed again, mode 0
     * is set, the face detector turns on only for the beauty watermark, the location fix is
     * cleared and the watermark layer is told the current orientation. Listed devices relaunch the
     * system camera instead of reopening the module.
     */
    public void resumeCameraState() {

        AnimationGuide.stopGuideAnimation(cameraContainer, this, true);
        isEnabled = true;

        setCameraMode(0);
        cosmeticLevel = 0;

        if (cameraModule != null) {
            cameraModule.toggleFaceDetector("beauty".equals(WatermarkDataManager.getInstance().getCurrentWatermarkTid()));
            ((PhotoModule) cameraModule).recyclePendingBitmap();
        }

        WatermarkDataObserver.getInstance().setCaptureState(false, null);

        isResumed = false;

        // 在回看回来后，重新定位
        SosoMapLocation.getInstance().resetFixedLoc();

        WatermarkDataObserver.getInstance().onChangeToCamera();


        Logger.debug("MI", "Read Por Or Lan Param When Show Activity Changed: true");
        WatermarkShow.getInstance().setReadPorOrLanParamWhenShowActivityChanged(true);

        Logger.debug("MI", "Src Orientation: " + deviceOrientation);
        WatermarkShow.getInstance().setSrcOrientationWhenShowActivityChanged(deviceOrientation);


        Logger.debug("MI", "View Status With Orientation: " + deviceOrientation);
        WatermarkShow.getInstance().setViewStatusWithOrientation(deviceOrientation);

        Logger.debug("MI", "Orientation Status: " + deviceOrientation);
        WatermarkShow.getInstance().setOrientationStatus(deviceOrientation);

        Logger.debug("MI", "Shot Orientateion: " + 0);
        // A shot orientation of 0 means no photo is being shown.
        WatermarkShow.getInstance().mShotOrientateion = 0;

        WatermarkShow.getInstance().refreshData();

        if (isDownStrategy) {
            launchThirdPartyCamera();
        } else {

            // A pending rotation change from settings is applied once and its flag is cleared,
            // only in camera mode and with a module.
            if (GlobalConfig.needUpdateCameraRotation()) {
                GlobalConfig.setKeyNeedUpdateCameraRotation(false);
                if (cameraMode != 1 && cameraModule != null) {
                    int degree = 0;
                    if (((PhotoModule) cameraModule).isFrontCamera()) {
                        degree = GlobalConfig.getFrontCameraRotate();
                        Logger.debug(TAG, "changeToCameraState FrontCamera ROTATE Degree = " + degree);
                    } else {
                        degree = GlobalConfig.getBackCameraRotate();
                        Logger.debug(TAG, "changeToCameraState BackCamera ROTATE Degree = " + degree);
                    }

                    cameraModule.rotateCamera(degree);
                }
            }

            // Pausing and then resuming the module restarts its preview after the photo screen.
            if (cameraModule != null) {
                cameraModule.onPauseBeforeSuper();
                cameraModule.onPauseAfterSuper();
                cameraModule.onResumeBeforeSuper();
                cameraModule.onResumeAfterSuper();

                ((PhotoModule) cameraModule).hideFocusIndicator();
            }

            // A rotation from 0 to 0 and a scale from 1 to 1 replace any running animation on the
            // preview view while leaving it unchanged.
            AnimationSet animatorSet = new AnimationSet(false);
            RotateAnimation ra = new RotateAnimation(0.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animatorSet.addAnimation(ra);
            animatorSet.addAnimation(sa);
            previewImageView.startAnimation(animatorSet);

            showCameraUI();


            // Clearing isBusy and then releasing the bitmaps lets the next capture start cleanly.
            // The filter strip resets to focus 0.
            isBusy = false;

            releasePreviewData();

            if (filterPanel != null) {
                filterPanel.setVisibility(View.GONE);
                filterPanel.setFocusId(0);//恢复成默认
            }
        }
    }


    // 人脸检测对话框
    public void showFaceDetectingDialog() {
        // Both dialog helpers can be called from the job thread, so they run on the UI thread.
        // Each dialog is built once, reused, and reshown after any open copy is dismissed.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (faceDetectDialog != null && faceDetectDialog.isShowing()) {
                    faceDetectDialog.dismiss();
                }
                if (faceDetectDialog == null) {
                    faceDetectDialog = new ProgressDialog(CameraActivity.this);
                    faceDetectDialog.setMessage(appContext.getResources().getString(com.tencent.ibg.camera.R.string.face_detecting));
                }

                faceDetectDialog.show();
            }
        });

    }


    public void dismissFaceDetectingDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (faceDetectDialog != null && faceDetectDialog.isShowing()) {
                    faceDetectDialog.dismiss();
                }
            }
        });

    }


    // 美容对话框提示
    public void showBeautyDialog() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (beautyDialog != null && beautyDialog.isShowing()) {
                    beautyDialog.dismiss();
                }
                if (beautyDialog == null) {
                    beautyDialog = new ProgressDialog(CameraActivity.this);
                    beautyDialog.setMessage("美容中");
                }
                beautyDialog.show();
            }

        });

    }


    public void dismissBeautyDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (beautyDialog != null && beautyDialog.isShowing()) {

                    beautyDialog.dismiss();
                }

            }
        });

    }



    /**
     * Turns the captured JPEG in WatermarkDataManager.PHOTO_JPEG_DATA into the on-screen preview and
     * starts face analysis on it. isBusy blocks re-entry and is always cleared in finally.
     */
    public void changeToPreviewState2() {
        long begin_time = System.currentTimeMillis();
        // A second call while the first is still working returns at once.
        if (isBusy) {
            return;
        }
        isBusy = true;
        setCameraMode(1);
        // refreshViewState hides the overlay while switching the controls, and showOverlay then
        // makes it visible again. In that order the overlay ends up shown.
        refreshViewState();

        showOverlay();

        Logger.debug(TAG, "[changeToPreviewState] [1], time cost = " + DateUtils.calcTimeCost(begin_time));

        begin_time = System.currentTimeMillis();
        if (cameraModule != null) {
            // Face tracking from the live camera stops, and any stale face nodes are cleared
            // before the captured photo is analysed.
            cameraModule.toggleFaceDetector(false);
            ((PhotoModule)cameraModule).setFaceNodes((QQFaceNode[])null);
        }
        WatermarkDataObserver.getInstance().onCameraChangeToPreview();
        Logger.debug(TAG, "[changeToPreviewState] [2], time cost = " + DateUtils.calcTimeCost(begin_time));


        begin_time = System.currentTimeMillis();
        try {
            int degree = 0;
            // Listed devices get no extra rotation. Otherwise the front or back capture rotation
            // from GlobalConfig is added.
            if (!isDownStrategy) {
                if (((PhotoModule) cameraModule).isFrontCamera()) {
                    degree = GlobalConfig.getCaptureFrontPhotoRotate();
                    Logger.debug(TAG, "[changeToPreviewState] FrontCamera ROTATE Degree = " + degree);
                } else {
                    degree = GlobalConfig.getCaptureBackPhotoRotate();
                    Logger.debug(TAG, "[changeToPreviewState] BackCamera ROTATE Degree = " + degree);
                }
            }

            Logger.debug(TAG, "[changeToPreviewState] [3], time cost = " + DateUtils.calcTimeCost(begin_time));

            begin_time = System.currentTimeMillis();
            if (isResumed) {
                degree = 0;
            }

            // Bitmap work runs only when capture bytes exist. With no data, only the orientation
            // and watermark updates below run.
            if (WatermarkDataManager.getInstance().PHOTO_JPEG_DATA != null && WatermarkDataManager.getInstance().PHOTO_JPEG_DATA.length > 0) {
                Logger.debug(TAG, "[changeToPreviewState] [4], time cost = " + DateUtils.calcTimeCost(begin_time));

                begin_time = System.currentTimeMillis();
                int exifRotation = Exif.getOrientation(WatermarkDataManager.getInstance().PHOTO_JPEG_DATA);
                Logger.debug(TAG, "[changeToPreviewState] [5], time cost = " + DateUtils.calcTimeCost(begin_time));

                begin_time = System.currentTimeMillis();
                // Decodes the image bytes fitted to WatermarkShow.Camera_w. The phone profile may
                // ask for a smaller picture.
                Bitmap tempSrcBmp = PixDpUtil.makeFitBitmap(WatermarkDataManager.getInstance().PHOTO_JPEG_DATA, WatermarkShow.getInstance().Camera_w, 0, PhoneProperty.instance().isUseSmallPicture());
                Logger.debug(TAG, "[changeToPreviewState] [6], time cost = " + DateUtils.calcTimeCost(begin_time));

                begin_time = System.currentTimeMillis();
                // The image bytes are dropped as soon as they are decoded, so a later call finds
                // none and skips the bitmap work.
                WatermarkDataManager.getInstance().PHOTO_JPEG_DATA = null;

                displayOrientation = deviceOrientation;
                if (tempSrcBmp != null) {
                    try {
                        // Example: device 90 with EXIF 90 gives 180; device 0 with EXIF 90 gives
                        // 90.
                        int m0 = (displayOrientation + exifRotation) % 360;
                        float camera_w = WatermarkShow.getInstance().Camera_w;
                        float camera_h = WatermarkShow.getInstance().Camera_h;
                        float bmp_w = tempSrcBmp.getWidth();
                        float bmp_h = tempSrcBmp.getHeight();
                        Logger.debug(TAG, "[changeToPreviewState] mO = " + m0 + ", camera w = " + camera_w + ", camera h = " + camera_h + ", bmp_w = " + bmp_w + ", bmp_h = " + bmp_h);
                        Bitmap tempToBeResizedBmp = null;
                        // -1 marks a wide bitmap and 1 a tall one. When m0 is 90 or 270 the
                        // meaning flips. For example, 1280 x 960 with m0 0 gives -1, while with m0
                        // 90 it gives 1.
                        int currBottomPadding = bmp_w > bmp_h ? -1 : 1;

                        if (m0 != 0 && m0 != 180) {
                            if (bmp_h > bmp_w) {
                                currBottomPadding = -1;
                            } else {
                                currBottomPadding = 1;
                            }
                        }

                        // The first preview only records the value. Later previews clear the
                        // watermark cache when it changes.
                        if (bottomPadding == 0)
                            bottomPadding = currBottomPadding;

                        if (bottomPadding != currBottomPadding) {
                            bottomPadding = currBottomPadding;
                            CacheManager.getInstance().getWatermarkCache().clearAllCache();
                        }

                        Logger.debug(TAG, "[changeToPreviewState] [7], time cost = " + DateUtils.calcTimeCost(begin_time));

                        begin_time = System.currentTimeMillis();
                        if (m0 != 0) {
                            int MY_CAMERA_WIDTH = 0;
                            int MY_CAMERA_HEIGHT = 0;
                            // Inside this branch m0 is never 0, so m0 0 cannot reach this test.
                            // 180 keeps the camera width and height; 90 and 270 swap them.
                            if (m0 == 0 || m0 == 180) {
                                MY_CAMERA_WIDTH = (int) camera_w;
                                MY_CAMERA_HEIGHT = (int) camera_h;
                            } else {
                                MY_CAMERA_WIDTH = (int) camera_h;
                                MY_CAMERA_HEIGHT = (int) camera_w;
                            }
                            if (bmp_w < bmp_h) {
                                Logger.debug(TAG, "changeToPreviewState(), m0 is none-zero, bmp_w < bmp_h");
                                // A tall photo at display orientation 90 is shown at 0, because
                                // its pixels already stand upright.
                                if (displayOrientation == 90) {
                                    displayOrientation = 0;
                                }
                                tempToBeResizedBmp = PixDpUtil.resizeBitmap(tempSrcBmp, MY_CAMERA_HEIGHT, MY_CAMERA_WIDTH);
                                // The in-app module rotates the photo by the capture rotation.
                                // Listed devices keep the resized bitmap unrotated.
                                if (tempToBeResizedBmp != null && !isDownStrategy) {
                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(degree);
                                    previewBitmap = PixDpUtil.createBitmap(tempToBeResizedBmp, 0, 0, tempToBeResizedBmp.getWidth(), tempToBeResizedBmp.getHeight(), matrix);
                                } else {
                                    previewBitmap = tempToBeResizedBmp;
                                }

                                previewImageView.setImageBitmap(previewBitmap);

                                checkPreviewImageRotation2();
                            } else {
                                Logger.debug(TAG, "changeToPreviewState(), m0 is none-zero, bmp_w >= bmp_h");
                                tempToBeResizedBmp = PixDpUtil.resizeBitmap(tempSrcBmp, MY_CAMERA_WIDTH, MY_CAMERA_HEIGHT);
                                if (tempToBeResizedBmp != null) {
                                    Matrix matrix = new Matrix();
                                    // A wide photo is turned a quarter more. For example, capture
                                    // rotation 90 gives 180, and a listed device always gives 90.
                                    matrix.setRotate(!isDownStrategy ? (degree + 90) : 90);
                                    previewBitmap = PixDpUtil.createBitmap(tempToBeResizedBmp, 0, 0, tempToBeResizedBmp.getWidth(), tempToBeResizedBmp.getHeight(), matrix);
                                }
                                previewImageView.setImageBitmap(previewBitmap);
                            }

                        } else {
                            if (bmp_w > bmp_h) {
                                Logger.debug(TAG, "changeToPreviewState(), m0 is zero, bmp_w > bmp_h");
                                tempToBeResizedBmp = PixDpUtil.resizeBitmap(tempSrcBmp, (int) camera_h, (int) camera_w);
                                if (tempToBeResizedBmp == null) {
                                    previewBitmap = null;
                                } else {
                                    // Example: capture rotation 0 gives display 90 and
                                    // rotateDegree 90. Capture rotation 180 gives display (180 +
                                    // 90) % 180 = 90 and rotateDegree 270.
                                    displayOrientation = (degree + 90) % 180;
                                    int rotateDegree = degree <= 90 ? 90 : 270;
                                    Logger.debug(TAG, "changeToPreviewState(), addDegree:" + degree + " mShotOrientation:" + displayOrientation + " rotateDegree:" + rotateDegree + " mIsDownStrategy:" + isDownStrategy);

                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(!isDownStrategy ? rotateDegree : 90);
                                    previewBitmap = PixDpUtil.createBitmap(tempToBeResizedBmp, 0, 0, tempToBeResizedBmp.getWidth(), tempToBeResizedBmp.getHeight(), matrix);

                                    previewImageView.setImageBitmap(previewBitmap);
                                    checkPreviewImageRotation2();
                                }
                            } else {
                                // A tall photo with no turn needed only gets the capture rotation,
                                // and none on listed devices.
                                Logger.debug(TAG, "changeToPreviewState(), m0 is zero, bmp_w <= bmp_h");
                                tempToBeResizedBmp = PixDpUtil.resizeBitmap(tempSrcBmp, (int) camera_w, (int) camera_h);
                                if (tempToBeResizedBmp != null && !isDownStrategy) {
                                    Matrix matrix = new Matrix();
                                    matrix.setRotate(degree);
                                    previewBitmap = PixDpUtil.createBitmap(tempToBeResizedBmp, 0, 0, tempToBeResizedBmp.getWidth(), tempToBeResizedBmp.getHeight(), matrix);
                                } else {
                                    previewBitmap = tempToBeResizedBmp;
                                }
                                previewImageView.setImageBitmap(previewBitmap);
                            }
                        }

                        Logger.debug(TAG, "changeToPreviewState(), resize before: w = " + tempSrcBmp.getWidth() + ", h = " + tempSrcBmp.getHeight() + ", after: w = " + tempToBeResizedBmp.getWidth() + ", h = " + tempToBeResizedBmp.getHeight());

                        Logger.debug(TAG, "changeToPreviewState(), [8], time cost = " + DateUtils.calcTimeCost(begin_time));

                        begin_time = System.currentTimeMillis();
                        // The face job runs on the module's job thread. It gets final copies
                        // because the locals change before it runs.
                        final Bitmap faceSource = tempToBeResizedBmp;
                        final int addDegreeCopy = degree;
                        final int exifRotationCopy = exifRotation;
                        Runnable faceRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Bitmap tempSrc = null;
                                if (!TextUtils.isEmpty(Build.MODEL)) {
                                    tempSrc = faceSource;
                                } else {
                                    tempSrc = faceSource;
                                }
                                // The job checks again that the bitmap is still usable, because
                                // the preview may have been released before the job runs.
                                if (tempSrc != null && !tempSrc.isRecycled() && cameraModule != null) {
                                    int degree = exifRotationCopy + addDegreeCopy;
                                    int width = tempSrc.getWidth();
                                    int height = tempSrc.getHeight();
                                    // Example: a 1920 x 1440 source with Camera_h 960 and Camera_w
                                    // 720 gives scale max(2, 2) = 2, so w = 960 and h = 720.
                                    float scale = Math.max((float) (Math.max(width, height) / WatermarkShow.getInstance().Camera_h),
                                        (float) (Math.min(width, height) / WatermarkShow.getInstance().Camera_w));
                                    int w = (int) (tempSrc.getWidth() / scale);
                                    int h = (int) (tempSrc.getHeight() / scale);

                                    Logger.debug(TAG, "MSG_FACE_ANALYSIS, scale = " + scale
                                        + ", tempToBeResizedBmp width = " + tempSrc.getWidth()
                                        + ", tempToBeResizedBmp height = "
                                        + tempSrc.getHeight() + ", scale width = " + w
                                        + ", scale height = " + h);

                                    // Relates the detector's working size to the shorter side. For
                                    // example, faceDetectSize 360 with sides 960 x 720 gives 0.5.
                                    facePicScale = (float) WatermarkShow.getInstance().faceDetectSize
                                        / (w < h ? w : h);
                                    Logger.debug(TAG, "MSG_FACE_ANALYSIS, facePicScale = " + facePicScale);

                                    Bitmap tempToBeResizedBmp = null;
                                    // At scale 1 the source is used directly and no copy is made.
                                    if (scale != 1.0f) {
                                        tempToBeResizedBmp = PixDpUtil.resizeBitmap(tempSrc, w, h);
                                    } else
                                        tempToBeResizedBmp = tempSrc;
                                    // The face bitmap is turned by EXIF plus capture rotation, so
                                    // faces stand upright for the detector.
                                    faceBitmap = PixDpUtil.rotateBitmap(tempToBeResizedBmp, degree);
                                    // Only the first job after a resume analyses.
                                    // checkFaceAnalysis can run it later when this did not happen.
                                    if (isEnabled) {
                                        cameraModule.faceAnalysis(faceBitmap, facePicScale);
                                        isEnabled = false;
                                    }
                                }
                            }
                        };
                        ((PhotoModule) cameraModule).postToJobThread(faceRunnable);


                        Logger.debug(TAG, "changeToPreviewState(), [9], time cost = " + DateUtils.calcTimeCost(begin_time));

                        begin_time = System.currentTimeMillis();

                        // The decoded source is recycled here, unless it is faceSource itself
                        // (no resize was needed), which the face job still reads.
                        if (tempSrcBmp != null && tempSrcBmp != faceSource) {
                            tempSrcBmp.recycle();
                            CacheManager.getInstance().onLowMemoryTrim();
                        }
                    } catch (OutOfMemoryError e) {
                        Logger.e(TAG, "changeToPreviewState(), oom exception ", e);
                    }
                }
            }

            // The watermark is told the shot orientation. Example: display 0 with capture rotation
            // 90 gives (0 + 90) % 180 = 90. DataManager then asks for a watermark refresh.
            WatermarkShow.getInstance().refreshData();
            WatermarkShow.getInstance().setReadPorOrLanParamWhenShowActivityChanged(false);
            WatermarkShow.getInstance().mCurrentOrientateion = deviceOrientation;
            WatermarkShow.getInstance().mShotOrientateion = (displayOrientation + degree) % 180;
            WatermarkShow.getInstance().setSrcOrientationWhenShowActivityChanged((displayOrientation + degree) % 180);
            DataManager.getInstance().sendRefreshWmMsg();

            Logger.debug(TAG, "changeToPreviewState(), [10], time cost = " + DateUtils.calcTimeCost(begin_time));

            begin_time = System.currentTimeMillis();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block always unlocks the capture path, even after an exception. It opens
            // the shutter signal that pressSaveButton's job blocks on and marks the photo as no
            // longer in progress.
            isBusy = false;

            if (PreferenceUtil.getDefaultPrefernceBoolean(appContext, PreferenceUtil.guideTag_imagefilter)) {
                showImageFilterGuide();
            }

            // open the shutter signal
            ((PhotoModule) cameraModule).getShutterSignal().open();
            ((PhotoModule) cameraModule).setPhotoInProgress(false);

            Logger.debug(TAG, "changeToPreviewState(), [7], totalTakePhotoTime = " + (System.currentTimeMillis() - TimeCostRecorder.getInstance().get("total_photo_time").longValue()));
            TimeCostRecorder.getInstance().log("pic_show_time");//拍照显示时间统计
            TimeCostRecorder.getInstance().log("total_photo_time");//全部流程结束时间统计


        }
    }


    /**
     * Frees the bitmaps used by the photo preview and empties CacheManager.
     */
    private void releasePreviewData() {
        Log.e("PreviewPhotoActivity", "releaseData in");

        // The view lets go of the bitmap before it is recycled, so it never draws a recycled
        // bitmap.
        if (previewImageView != null) {
            previewImageView.setImageBitmap(null);
        }
        if (bitmapB != null && bitmapB.isRecycled() != true) {
            bitmapB.recycle();
        }
        bitmapB = null;
        if (previewBitmap != null && previewBitmap.isRecycled() != true) {
            previewBitmap.recycle();

        }
        previewBitmap = null;
        if (faceBitmap != null && faceBitmap.isRecycled() != true) {
            faceBitmap.recycle();
        }
        faceBitmap = null;

        CacheManager.getInstance().getWatermarkCache().clearAllCache();

    }


    public void showOverlay() {
        if (previewBackground != null) {
            previewBackground.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Switches the controls for preview. Shutter, album and the level row are hidden; done, cancel
     * and the cosmetic part are shown with level None highlighted. Listed devices get a rebuilt
     * left group, and other devices hide the flash group and filter icon.
     */
    public void refreshViewState() {
        if (previewBackground != null) {
            previewBackground.setVisibility(View.INVISIBLE);
        }

        if (shutterButton != null) {
            shutterButton.setVisibility(View.INVISIBLE);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
        if (albumButton != null) {
            albumButton.setVisibility(View.INVISIBLE);
        }
        if (doneButton != null) {
            doneButton.setVisibility(View.VISIBLE);
        }
        if (cancelBtn != null) {
            cancelBtn.setVisibility(View.VISIBLE);
        }
        if (cosmeticPart != null) {
            cosmeticPart.setVisibility(View.VISIBLE);
            // The header opens the level bar, which bottomBar closed above.
            switchRotateView.setVisibility(View.VISIBLE);
            updateFaceMakeupButtons(QQFace.FaceMakeupDegree.FaceMakeupDegreeNone);

            if ((feedbackButton != null)
                    && (feedbackButton.getVisibility() == View.VISIBLE)) {
                feedbackButton.setVisibility(View.GONE);
            }
        }
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }

        if (!galleryApp.isGalleryAvailable()) {
            if (cameraSwitchButton != null) {
            }
        }

        // A new icon in the emptied left group forwards its clicks to albumButton, so its enable
        // rules still apply.
        if (isDownStrategy) {
            bottomContainer.removeAllViews();
            RotateImageView imageView = new RotateImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(com.tencent.ibg.camera.R.drawable.top_album);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomContainer.addView(imageView, lp);
            imageView.setPadding(0, 0, 30, 0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    albumButton.performClick();
                }
            });


            // resume down strategy view
            topPart.setVisibility(View.VISIBLE);
            flashBar.setVisibility(View.VISIBLE);

            bottomContainer.setVisibility(View.VISIBLE);
            effectImage.setVisibility(View.GONE);
            cosmeticPart.setVisibility(View.VISIBLE);

            if (backButton != null) {
                backButton.setVisibility(View.GONE);
            }

            cameraSwitchButton.setVisibility(View.GONE);
        } else {
            hidePreviewControls();
        }

        TimeCostRecorder.getInstance().log("switch_view_time");
    }


    /**
     * Restores the camera controls. The preview view is covered with plain white, the cosmetic
     * part is hidden, and the camera switch is hidden because setCameraMode shows it only in mode
     * 1.
     */
    private void showCameraUI() {
        if(shutterButton != null) {
            shutterButton.setVisibility(View.VISIBLE);
        }

        if (flashButton != null) {
            flashButton.setVisibility(View.VISIBLE);
        }
        if (albumButton != null) {
            albumButton.setVisibility(View.VISIBLE);
        }
        if (doneButton != null) {
            doneButton.setVisibility(View.INVISIBLE);
        }
        if (cancelBtn != null) {
            cancelBtn.setVisibility(View.INVISIBLE);
        }
        previewImageView
                .setImageDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));

        if (previewBackground != null) {
            previewBackground.setVisibility(View.INVISIBLE);
        }

        bottomContainer.setVisibility(View.VISIBLE);
        cosmeticPart.setVisibility(View.GONE);
        if (backButton != null && galleryApp.isGalleryAvailable()) {
            backButton.setVisibility(View.VISIBLE);
        }

        cameraSwitchButton.setVisibility(View.GONE);
        effectImage.setVisibility(View.VISIBLE);
    }


    /**
     * Request codes: 1001 share screen, 1002 system camera, 1003 gallery, 1004 photo picker, 1005
     * crop, 1006 place picker, 1007 hometown. Any other code goes to the superclass and the
     * module.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG, "[onActivityResult] requestCode = " + requestCode
                + ";resultCode = " + resultCode);

        switch (requestCode) {

            case 1001:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        onRequestResultOk();
                        break;
                    case Activity.RESULT_CANCELED:
                        // Backing out of the share screen reopens the preview. The image bytes
                        // were cleared on the first pass, so this redoes the view switch and
                        // watermark orientation but not the bitmap work.
                        changeToPreviewState2();
                        break;
                    default:
                        break;
                }
                break;

            case 1002:
                Log.e(TAG, "back from SystemCamera, result code:" + resultCode + "|filename:" + dateText);
                // The system camera wrote its photo to the path held in dateText. The whole file
                // is read into memory and handed to WatermarkDataManager as the image to preview.
                if (resultCode == Activity.RESULT_OK) {
                    BufferedInputStream inputStream = null;
                    ByteArrayOutputStream outputStream = null;
                    try {
                        // read the photo taken by the system camera into memory
                        inputStream = new BufferedInputStream(new FileInputStream(dateText));
                        // Reads the file 1024 bytes at a time until read returns -1, then hands
                        // the whole array over as the photo to preview.
                        outputStream = new ByteArrayOutputStream(1024);
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            outputStream.write(buffer, 0, read);
                        }
                        outputStream.flush();
                        byte[] imageBytes = outputStream.toByteArray();
                        WatermarkDataManager.getInstance().PHOTO_JPEG_DATA = imageBytes;
                        // The camera layout hidden by launchThirdPartyCamera comes back, and
                        // isStopped is cleared so the system camera can be launched again.
                        mainLayout.setVisibility(View.VISIBLE);
                        isStopped = false;
                        changeToPreviewState2();
                    } catch (Exception e) {
                        Log.e(TAG, "Error caught while jump to preview.", e);
                    } finally {
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                // Only a result other than OK reaches this line and finishes the activity. A read
                // failure breaks out above without finishing.
                finish();
                break;

            case 1006:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // An OK result writes the chosen place's name into placeOrCity and asks
                        // for a refresh. The picking flag clears on any result.
                        WaterMarkDictionary.getInstance().updateLogicData("placeOrCity", DataManager.getInstance().getCurrentLocInfo().name);
                        DataManager.getInstance().sendRefreshWmMsg();
                        break;
                    default:
                        break;
                }
                locationPicking = false;
                break;
            case 1007:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        DataManager.getInstance().sendRefreshWmMsg();
                        break;
                    default:
                        break;
                }
                break;

            case 1004:
                if (data != null)
                {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            Uri uri = data.getData();
                            if (uri != null) {
                                String path = PixDpUtil.getAbsoluteImagePath(this, uri);
                                Log.d(TAG,
                                        "CameraMainActivity gotoPhotoCropActivity path="
                                                + path);
                                // A path is required, and it must yield a bitmap size. Anything
                                // else shows the not-found toast.
                                if (path != null
                                        && Util.getBitmapSize(path) != null) {
                                    String suffix = Util.getFileExtension(path);
                                    // Only these exact lower- or upper-case suffixes pass. For
                                    // example, "Jpg" is rejected with the not-found toast.
                                    if (suffix.equals("png")
                                            || suffix.equals("PNG")
                                            || suffix.equals("jpg")
                                            || suffix.equals("JPG")
                                            || suffix.equals("bmp")
                                            || suffix.equals("BMP")
                                            || suffix.equals("jpeg")
                                            || suffix.equals("JPEG")
                                            || suffix.equals("gif")
                                            || suffix.equals("GIF")) {
                                        Util.BitmapSize bitmapSize = Util
                                                .getBitmapSize(path);
                                        Log.e(TAG,
                                                "[onActivityResult] BitmapSize height = "
                                                        + bitmapSize.height);
                                        Log.e(TAG,
                                                "[onActivityResult] BitmapSize width = "
                                                        + bitmapSize.width);

                                        // A trial decode at 800 x 600 proves the file can load.
                                        // Only that bitmap's validity is used, and it is recycled
                                        // at once.
                                        final int previewWidth = 800;
                                        final int previewHeight = 600;

                                        // decode once only to check that the picture can be loaded
                                        Bitmap testBitmap = BitmapUtils.decodeBitmap(path, previewWidth, previewHeight, null);
                                        Log.e(TAG,
                                                "[onActivityResult] decodeBitmap = "
                                                        + testBitmap);

                                        if (testBitmap != null && testBitmap.getHeight() > 0 && testBitmap.getWidth() > 0) {
                                            if (testBitmap != null && testBitmap.isRecycled() == false) {
                                                Log.d(TAG,
                                                        "[onActivityResult] recycle bitmap");
                                                testBitmap.recycle();
                                            }

                                            // Three holders get the picked path before the crop
                                            // screen opens with request 1005.
                                            SosoMapLocation.getInstance().picPath = path;
                                            DataManager.getInstance().currentPhotoPath = path;
                                            DataManager.getInstance().picPath = path;

                                            Intent intent = new Intent(this, PictureCropActivity.class);
                                            intent.putExtra("image_path", path);
                                            startActivityForResult(intent, 1005);

                                        } else {
                                            Log.e(TAG, "[onActivityResult] cannot load this picture,decode failed");
                                            // A failed decode posts 80000, which shows the
                                            // cannot-use toast.
                                            handler.sendEmptyMessage(80000);
                                        }
                                    } else {
                                        Toast
                                                .makeText(
                                                        this,
                                                        getResources()
                                                                .getString(
                                                                        com.tencent.ibg.camera.R.string.not_find_picture),
                                                        Toast.LENGTH_LONG)
                                                .show();
                                    }
                                } else {
                                    Toast.makeText(this,
                                            getResources().getString(com.tencent.ibg.camera.R.string.not_find_picture),
                                            Toast.LENGTH_LONG).show();
                                }

                            }
                            break;
                    }
                } else {
                    // With no data the picker was dismissed, so the camera mode returns to 0. The
                    // album button is enabled again on every 1004 result.
                    setCameraMode(0);
                }
                albumButton.setClickable(true);
                break;
            case 1005:
                Log.d(TAG, "[onActivityResult] REQ_CAMERA_TO_CROP ");

                // A cancelled crop returns to camera mode. On success the crop file is read,
                // re-encoded, deleted and previewed as a picked photo.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    Log.d(TAG, "[onActivityResult] RESULT_OK ");

                    String savepath = data
                            .getStringExtra("key_output_crop_photo_path");

                    Log.d(TAG, "[onActivityResult] savepicpath = " + savepath);

                    if (savepath != null) {
                        File saveFile = new File(savepath);

                        if (saveFile.exists()) {
                            try {

                                // The cropped file is decoded at full size and re-encoded as JPEG
                                // at quality 80. This yields the in-memory bytes WatermarkDataManager
                                // works from.
                                Bitmap bitmap = BitmapFactory.decodeFile(savepath);
                                if (bitmap != null) {
                                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                                    byte[] imageBytes = os.toByteArray();
                                    WatermarkDataManager.getInstance().PHOTO_JPEG_DATA = imageBytes;

                                    if (saveFile != null) {
                                        if (saveFile.exists()) {
                                            saveFile.delete();
                                        }
                                    }
                                    // Marks the preview as a picked photo, so capture rotation is
                                    // not applied.
                                    isResumed = true;

                                    // The location is fixed to the picture's and the places around it are
                                    // requested before WatermarkDataObserver refreshes and before the
                                    // preview is shown.
                                    SosoMapLocation.getInstance().setFixedLoc();
                                    DataManager.getInstance().refreshLocation(null);
                                    WatermarkDataObserver.getInstance().onLoadLocalPic();
                                    changeToPreviewState2();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Error caught while jump to preview.", e);
                            }
                        } else {
                            Log.e(TAG, "Error: save pic file is not exist");
                        }
                    }
                } else {
                    setCameraMode(0);
                }
                break;

            case 1003:
                Logger.info(TAG, "[onActivityResult] REQ_CAMERA_TO_GALLERY");

                long startTime = System.currentTimeMillis();

                if (data != null)
                {

                    String preFocusTid = WatermarkDataManager.getInstance().getPreFocusTid();
                    String preFocusSid = WatermarkDataManager.getInstance().getPreFocusSid();
                    int preFocusIndex = WatermarkDataManager.getInstance().getPreFocusIndex();
                    String curFocusTid = WatermarkDataManager.getInstance().getCurrentWatermarkTid();
                    String curFocusSid = WatermarkDataManager.getInstance().getCurrentWatermarkSid();
                    int curFocusIndex = WatermarkDataManager.getInstance().getCurrentWatermarkIndex();

                    Logger.info(TAG, "[onActivityResult] preFocusTid = "
                            + preFocusTid + ", preFocusSid = " + preFocusSid + ", preFocusIndex = "
                            + preFocusIndex);
                    Logger.info(TAG, "[onActivityResult] curFocusTid = "
                            + curFocusTid + ", curFocusSid = " + curFocusSid + ", curFocusIndex = "
                            + curFocusIndex);

                    // The gallery may ask for the watermark switch to be refreshed, on both cancel
                    // and OK.
                    boolean needRefresh = data.getBooleanExtra(
                            "key_need_update_btn_switch", false);
                    if (resultCode == Activity.RESULT_CANCELED) {
                        Logger.info(TAG, "[onActivityResult] RESULT_CANCELED");

                        if (needRefresh) {
                            Logger.info(TAG, "[onActivityResult] call initWatermarkSwitchAndBtn");

                            refreshWatermark();

                        } else {
                            Logger.info(TAG,
                                    "[onActivityResult] no need call initWatermarkSwitchAndBtn");

                        }
                        // check the if the album is exist
                        if (DataManager.getInstance().getLocalWmTypeByTid(curFocusTid) != null) {
                            // On cancel the focus is restored: the tid and sid if both still
                            // exist, the tid alone if its sid is gone, and the first album's tid
                            // if the category was deleted.
                            if (DataManager.getInstance().getWmItemBySid(curFocusSid) != null) {
                                // gallery back, return pre-tid and sid which focus
                                // at gallery
                                WatermarkDataManager.getInstance().initWatermarkData(curFocusTid, curFocusSid);
                            } else {
                                // gallery back, return pre-tid and no sid which
                                // for gallery focus at album, camera focus at
                                // scene
                                WatermarkDataManager.getInstance().initWatermarkData(curFocusTid, null);
                            }
                        } else {
                            // gallery back, return pre-tid and sid when album are
                            // deleted,choose first album for the refocus
                            ArrayList<AlbumRecord> albumArrayList = DataManager.getInstance()
                                    .getAlbumList();
                            if (albumArrayList != null && !albumArrayList.isEmpty()) {
                                AlbumRecord album = albumArrayList.get(0);
                                if (album != null) {
                                    String tid = album.getTid();
                                    WatermarkDataManager.getInstance().initWatermarkData(tid, null);
                                }
                            }
                        }
                    } else if (resultCode == Activity.RESULT_OK) {
                        // On OK the watermark ids returned by the gallery are applied and the
                        // switch follows, but only if a tid came back.
                        Logger.info(TAG, "[onActivityResult] RESULT_OK");

                        if (needRefresh) {
                            Logger.info(TAG, "[onActivityResult] call initWatermarkSwitchAndBtn");

                            refreshWatermark();

                        } else {
                            Logger.info(TAG,
                                    "[onActivityResult] no need call initWatermarkSwitchAndBtn");
                        }
                        String resultTid = data.getStringExtra("key_input_tid");
                        String resultSid = data.getStringExtra("key_input_sid");
                        Logger.info(TAG, "[onActivityResult] gallery back, tid = "
                                + resultTid + ", sid = " + resultSid);

                        // gallery back, update watermark
                        if (!TextUtils.isEmpty(resultTid)) {
                            waterMarkSwitch.setSelection(resultTid);
                            // update watermark
                            WatermarkDataManager.getInstance().initWatermarkData(resultTid, resultSid);
                        }
                    }
                }
                long timeCost = DateUtils.calcTimeCost(startTime);
                Logger.info(TAG, "[onActivityResult] time cost = " + timeCost);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                if (cameraModule != null) {
                    cameraModule.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }


    public void onSwitchStateChanged(boolean openCamera) {

    }

    
    /**
     * Draws the watermark onto a transparent overlay of portrait size, turns it to match the base,
     * merges the two into an RGB_565 image, turns the result for a sideways device, and stores it.
     * It returns the stored path, or null if storing failed.
     */
    private String mergeAndSaveWatermark(boolean isTextWatermark)
	{
		int bitmapBWidth = baseBitmap.getWidth();
		int bitmapBHeight = baseBitmap.getHeight();
		// The overlay is always portrait. For example, a 1280 x 960 base gives a 960 x 1280
		// overlay.
		Bitmap WaterBase_Bitmap2 = Bitmap.createBitmap(
				Math.min(baseBitmap.getWidth(), baseBitmap.getHeight()),
				Math.max(baseBitmap.getWidth(), baseBitmap.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas waterCanvas = new Canvas();
		waterCanvas.setBitmap(WaterBase_Bitmap2);
		
		int deg = WatermarkShow.getInstance().mShotOrientateion;
		// Type 0 is a tall base with no turn. Type 1 is a wide base shot at 90, turned by -90.
		// Type 2 is any other wide base, turned by 90. Either turn makes the overlay match the
		// base's width and height.
		int type = 0;
		if (bitmapBHeight > bitmapBWidth)
		{
			type = 0;
		}
		else if (WatermarkShow.getInstance().mShotOrientateion == 90)
		{
			type = 1;
		}
		else
		{
			type = 2;
		}
		String gmTime = DateFormat.format("yyyy:MM:dd kk:mm:ss",
				System.currentTimeMillis()).toString();
		// Every colon and space becomes an underscore, so the file title follows the pattern
		// yyyy_MM_dd_kk_mm_ss.
		gmTime = gmTime.replace(":", "_").replace(" ", "_");
		Storage.getFilePath(gmTime);
		// WatermarkShow draws the watermark into the overlay using maskPaint and the shot
		// orientation.
		WatermarkShow.getInstance().parseFile(waterCanvas, maskPaint, deg);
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
		
		TimeCostRecorder.getInstance().log("mark_data_time");
		TimeCostRecorder.getInstance().add("cover_data_time");
		Bitmap Merge_Bitmap = Bitmap.createBitmap(bitmapBWidth, bitmapBHeight,
				Bitmap.Config.RGB_565);
		Canvas comboImage = new Canvas();
		comboImage.setBitmap(Merge_Bitmap);
		comboImage.drawBitmap(baseBitmap, 0f, 0f, null);
		// The overlay is drawn over the base at the origin. RGB_565 drops alpha in the saved
		// result.
		comboImage.drawBitmap(WaterBase_Bitmap2, 0f, 0f, null);
		TimeCostRecorder.getInstance().log("cover_data_time");
		TimeCostRecorder.getInstance().add("store_data_time");
		
		// The overlay and its cache are released before the merged image is rotated, which lowers
		// peak memory.
		if (WaterBase_Bitmap2 != null && !WaterBase_Bitmap2.isRecycled()) {
			Logger.debug(TAG, "[mergeAndSaveWmpic] recycle WaterBase_Bitmap2");
			WaterBase_Bitmap2.recycle();
		}
		CacheManager.getInstance().getWatermarkCache().clearAllCache();
		
		// A sideways device turns the merged photo by -90 and recycles the unrotated copy.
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
		// Own launches post 80009, which only closes the progress dialog when text is true, or
		// 80010 with the path. Third-party launches post nothing here; the caller sends 80013
		// itself.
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
		CacheManager.getInstance().getWatermarkCache().clearAllCache();
		return picturePath;
	}

    
/**
 * With no URI given, a new image URI is created with the title and size. A successful write is
 * broadcast as a new picture. The returned path is built from the title and is null when the write
 * failed.
 */
private String storeImage(Bitmap image, Uri uri, String title, Location loc,
	int width, int height, int orientation) 
{
	if (uri == null) {
		Log.d(TAG, "[storeImage] storeImage url is null");
		
		uri = Storage.createImageUri(getContentResolver(),
				title, System.currentTimeMillis(),
				image.getWidth(), image.getHeight());
	}
	boolean result = Storage.writeImage(getContentResolver(), uri, title, loc,
			orientation, null, image, width, height);

	if (result) {
		Util.broadcastNewPicture(this, uri);
	}
	Log.d(TAG, "[storeImage] storeImage ok=" + result);
	String res = null;
	if (result && uri != null) {
		res = Storage.getFilePath(title);
		Log.d(TAG, "[storeImage] storeImage path=" + res);
	}
	return res;
}


/**
 * Photo mode needs both mode 0 and the activity in front. Preview mode, isVideoMode, only needs
 * mode 1.
 */
public boolean isPhotoMode()
{
	return isActivityInFront && cameraMode == 0;
}


public boolean isVideoMode()
{
	return cameraMode == 1;
}


/**
 * The live camera is on screen (mode 0 with the activity in front).
 */
public boolean isCameraInFront()
{
	return isPhotoMode();
}


/**
 * A taken or picked photo is on screen (mode 1).
 */
public boolean isPreviewState()
{
	return isVideoMode();
}


/**
 * Same value as isRunning: true between onResume and onPause.
 */
public boolean isActivityInFront()
{
	return isRunning();
}


/**
 * Analyses the faces of the previewed photo when a beauty watermark is chosen after the capture
 * and the capture's own analysis has not run yet.
 */
public void checkFaceAnalysis()
{
	// The conditions are checked again on the job thread, because a resume or release may happen
	// before the job runs.
	if (isPreviewState() && isEnabled && faceBitmap != null && !faceBitmap.isRecycled()
			&& cameraModule instanceof PhotoModule)
	{
		((PhotoModule) cameraModule).postToJobThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (isEnabled && faceBitmap != null && !faceBitmap.isRecycled())
				{
					cameraModule.faceAnalysis(faceBitmap, facePicScale);
					isEnabled = false;
				}
			}
		});
	}
}


public View getWaterMarkView()
{
	return waterFrameBase;
}


/**
 * Place or weather arrived: the watermark shows the new values and the tip says so.
 */
private void refreshCameraState()
{
	WatermarkShow.getInstance().refreshData();
	showTipThenRestore(locationText);
}


/**
 * Shows the refreshing tip while place and weather are requested.
 */
private void disableWholeGestures()
{
	showTopBarTip(fileNameSuffix, true, false, View.VISIBLE);
}


/**
 * The save-and-share screen finished with the photo handled: back to the camera.
 */
private void onRequestResultOk()
{
	resumeCameraState();
}


/**
 * Starts an asynchronous save. The job waits on the module's shutter signal until
 * changeToPreviewState2 finishes, then merges and stores the watermarked photo, copies EXIF and
 * reports the result to handler.
 */
private void pressSaveButton()
{
	WatermarkDataManager.getInstance().getCurrentWatermarkSid();
	TimeCostRecorder.getInstance().add("mark_data_time");
    TimeCostRecorder.getInstance().add("total_save_time");
    TimeCostRecorder.getInstance().add("finish_switch_time");
    final long savePicTimestamp = System.currentTimeMillis();
    Logger.debug(TAG, "pressSaveButton(), mIsSaving = " + isRotationLocked);
    
    // A save already running or storage that cannot take a photo ends the tap here.
    if (isRotationLocked || (!StorageUtil.isSdcardCanTakePhoto(appContext)))
    {
    	return;
    }
    isRotationLocked = true;
    
    // Unused watermark data is dropped before merging, which keeps the save's memory lower.
    WatermarkDataObserver.getInstance().removeUselessData();
    
    Logger.info(TAG, "pressSaveButton(), current watermark sid = "
    		+ WatermarkDataManager.getInstance().getCurrentWatermarkSid());
    
    DataReport.getInstance().report(
    		ReportInfo.createWithCurrentWatermarkInfo(3, 5));
    
    // The progress dialog is built once and reshown later. The 80007 to 80015 messages dismiss it.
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
    		// Blocks the job thread until the preview set-up opens the shutter signal, so a save
    		// never reads a half-built preview.
    		Logger.debug(TAG, "pressSaveButton(), wait photo ready, block current thread");
    		((PhotoModule)cameraModule).getShutterSignal().block();
    		Logger.debug(TAG, "pressSaveButton(), photo is ready, current thread going on");
    		try
    		{
    			// No preview means nothing to save. The progress dialog closes and the lock is
    			// released.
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
    			// the filtered photo, when a filter was applied, is the one shown and saved
    			baseBitmap = bitmapB != null ? bitmapB : previewBitmap;
    			
    			// Passing true makes the merge post 80009, which only closes the dialog, for own
    			// launches. The success message is posted below.
    			captionText = mergeAndSaveWatermark(true);
    			try
    			{
    					// EXIF location and description are copied from the module's own capture.
    					// Beauty or normal markers are written to both the saved file and the
    					// picked source. A failure here is logged and does not fail the save.
    					String originPicPath = ((PhotoModule)cameraModule).getPhotoPath();
    					Logger.debug(TAG, "pressSaveButton(), origin pic with exif path = " + originPicPath);
    					ExifUtils.copyExif(originPicPath, captionText, DataManager.getInstance().getExifLocation(), DataManager.getInstance().getExifDescription());
    					
    					if (WatermarkDataManager.getInstance().getCurrentWatermarkTid().equalsIgnoreCase("beauty"))
    					{
    						ExifUtils.markBeautyPhoto(captionText);
    						ExifUtils.markBeautyPhoto(DataManager.getInstance().picPath);
    					}
    					else
    					{
    						ExifUtils.markNormalPhoto(captionText);
    						ExifUtils.markNormalPhoto(DataManager.getInstance().picPath);
    					}
    				}catch(Exception ex)
    				{
    					ex.printStackTrace();
    					Logger.debug(TAG,"save photo got exception when copyExif", ex);
    				}
    			TimeCostRecorder.getInstance().log("store_data_time");

    		
    			CacheManager.getInstance().getWatermarkCache().clearAllCache();
    		
    			// After the merge the temp capture file and the picked path are cleared so the
    			// next save starts fresh.
    			deleteTempPhoto();
    			
    			DataManager.getInstance().picPath = "";
    			
    			isRotationLocked = false;
    			
    			Logger.debug(TAG, "mOKButton onClick in after cons Bitmap file savepicturepath=" + captionText);
    			// An empty path means storeImage failed, so 80007 reports it.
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
    				// Removing pending copies before sending means only the latest success message
    				// for the path is handled.
    				if (galleryApp.isLaunchedByThirdApp())
    				{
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
    			// Out-of-memory reports 80014 and deletes any partially written file.
    			handler.sendEmptyMessage(80014);
    			deleteFileIfExists(captionText);
    			captionText = null;
    			return;
    		}
    		catch (Exception e)
    		{
    			// An interrupted job is cleaned up quietly. Other exceptions report 80015.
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
    			TimeCostRecorder.getInstance().log("total_save_time");
    		}
    	}
    };
    ((PhotoModule)cameraModule).postToJobThread(saveTask);
}


/**
 * Deletes the module's temporary capture file and forgets its path. Without a module, or with no
 * path, nothing happens.
 */
private void deleteTempPhoto()
{
	if (cameraModule != null)
	{
		String picturePath = ((PhotoModule)cameraModule).getPhotoPath();
		if (picturePath != null)
		{
			File tmpFile = new File(picturePath);
			if (tmpFile != null && tmpFile.exists())
			{
				tmpFile.delete();
			}
			
			((PhotoModule) cameraModule).setPhotoPath((String) null);
		}
	}
}


/**
 * An empty or null path is ignored. A missing file is not an error.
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


/**
 * Lets the user choose any image app through a chooser. The result comes back under the given
 * request code, which is 1004 from the album button.
 */
private void gotoSelectLocalPhoto(int requestCode)
{
	Log.d("CameraMainActivity", "CameraMainActivity gotoSelectLocalPhotoActivity requestCode=" + requestCode);
	
	Intent intent = new Intent();
	intent.setType("image/*");
	intent.setAction(Intent.ACTION_GET_CONTENT);
	startActivityForResult(Intent.createChooser(intent, getResources().getString(com.tencent.ibg.camera.R.string.choose_picture)), requestCode);
}


protected void saveAltitude2()
{
	// While the altitude timer runs, the live altitude is recorded. Otherwise the last updated
	// altitude is used.
	if (WatermarkDataObserver.getInstance().ismIsAltitudeTimmerRunning())
	{
		Log.d("Altitude", "Altitude Timmer Running / saveAltitude2() = " + DataManager.getInstance().getCurrentAltitude());
		DataManager.getInstance().setLastShutterButtonPressAltitude(DataManager.getInstance().getCurrentAltitude().doubleValue());
	}
	else
	{
		Log.d("Altitude", "Altitude Timmer Not Running / saveAltitude2() = " + DataManager.getInstance().getLastUpdatedAltitude());
		DataManager.getInstance().setLastShutterButtonPressAltitude(DataManager.getInstance().getLastUpdatedAltitude().doubleValue());
	}
}


/**
 * A null intent is replaced by the launch intent so setResult always gets one. Codes 101 and 102
 * are reported, and 102 also shows a camera-unavailable toast.
 */
public void finishWithResult(int result, Intent resultIntent)
{
	if (resultIntent == null)
	{
		resultIntent = getIntent();
	}
	
	switch (result)
	{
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
	// A caller that gets no photo: ProxyActivity returns RESULT_CANCELED instead of opening the
	// camera again.
	if (result == Activity.RESULT_CANCELED && galleryApp.isLaunchedByThirdApp())
	{
		ProxyDataManager.getInstance().mNeedInvokeOnRestartProxyActivity = false;
		ProxyDataManager.getInstance().setDataLegal(false);
	}
	setResult(result, resultIntent);
	finish();
}


private void showDateTip()
{
        Date date = new Date();
        showTopBarTip(DateUtils.DATE_YYMMDD_FORMAT.format(date), false, false, View.GONE);
}

	
/**
 * The text shows for two seconds, then showDefaultTip restores the default tip.
 */
private void showTipThenRestore(String text)
{
	showTopBarTip(text, false, false, View.VISIBLE);
	if (effectImage != null)
	{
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


/**
 * Shows the default tip with the refresh icon. It replaces effectImage's click listener, so from
 * then on a tap forces a location refresh instead of toggling filterPanel.
 */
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


/**
 * Renders text onto a bubble bitmap into effectImage. Without a top area (statusBarHeight at most
 * 0) the bubble is chosen by drawRefreshIcon and the text is white; otherwise one shared bubble
 * with black text is used. refreshOnClick is not read.
 */
private void showTopBarTip(String text, boolean drawRefreshIcon,
			boolean refreshOnClick, int visibility)
{
	if (effectImage != null)
	{
		int textColor = Color.BLACK;
		int textSize = (int) getResources().getDimension(com.tencent.ibg.camera.R.dimen.top_bar_tip_size);
		Bitmap bubble = null;
		// Sideways, the box swaps the bitmap's intrinsic width and height; upright it uses them as
		// they are.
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
		
		Bitmap bitmap = BitmapUtils.makeTextBitmap(text, bubble, true, textSize, textColor);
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

	
/**
 * force always relocates. Otherwise the refresh runs only after a failure (-1) or once 30 minutes,
 * 1,800,000 ms, have passed. For example, a refresh 40 minutes ago triggers one; one 10 minutes
 * ago does not.
 */
private void refreshLocation(boolean force)
{
	if (force)
	{
		showAddressTip();
		DataManager.getInstance().startLocating();
		DataManager.getInstance().autoRefreshLoc();
	}
	else
	{
		long lastTimestamp = DataManager.getInstance().getLastTimeRefreshLocAndWeather();
		long thirty_minute = 30 * 60 * 1000L;
		if (lastTimestamp == -1L || lastTimestamp <= System.currentTimeMillis() - thirty_minute)
		{
			showAddressTip();
			DataManager.getInstance().startLocating();
			DataManager.getInstance().autoRefreshLoc();
		}
	}
}


/**
 * Toggles topPart's visibility. INVISIBLE keeps its space in the layout.
 */
private void setBottomBarVisible(boolean visible)
{
	if (topPart != null) topPart.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
}


/**
 * Stores the mode and sets the camera switch from it: visible in mode 1 and GONE otherwise.
 * cameraSwitchButton must exist before this runs.
 */
private void setCameraMode(int mode)
{
    cameraMode = mode;
    
    if (cameraMode == 1)
    {
            cameraSwitchButton.setVisibility(View.VISIBLE);
    }
    else
    {
            cameraSwitchButton.setVisibility(View.GONE);
    }
        
}


private void muteRingerIfSilent()
{
	// Mutes only when the configured silent code is 1.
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
	// -1 means muteRinger never saved a mode, so nothing is restored.
	if (lastOrientation != -1)
	{
		am.setRingerMode(lastOrientation);
	}
}


protected void muteRinger(AudioManager am)
{
	int i = am.getRingerMode();
	// An already silent phone is left alone and nothing is saved, so restore will not change it.
	if (i != AudioManager.RINGER_MODE_SILENT)
	{
		lastOrientation = i;
		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}
}


/**
 * Own launches hide the back button and use the plain settings art. Third-party launches show a
 * back button that sends a back key-down, with edge art on the settings button. Any exception is
 * logged.
 */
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


/**
 * Reports 0 for the back camera and 1 for the front. 1 is also used when the switch is hidden, and
 * -1 when there is no module or the check throws.
 */
private void reportCameraType()
{
	try
	{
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


/**
 * Resets launch state for the next start: own launch and launch mode 1. The context is set again
 * if it was cleared.
 */
private void initAppAndReport()
{
	if (GlobalConfig.getContext() == null)
	{
		GlobalConfig.setContext(this);
	}
	galleryApp.setLaunchedByThirdApp(false);
	DataReport.getInstance().setLaunchMode("1");
}


    /**
     * Inflates the four-page guide and starts the first page's animation after one second. The
     * agreement links are placed by searching their texts inside the checkbox string, so both link
     * texts must occur in it or setSpan throws.
     */
    private void showFirstRunGuide() {
        Log.d("First Run", "True");
        guidePageStub.setLayoutResource(R.layout.guide_page_content);
        guidePageStub.inflate();
        firstRunLayout = (FrameLayout) findViewById(R.id.guide_page_content);
        guideViewPager = (AnimationViewPager) findViewById(R.id.guide_page);
        guidePage4 = findViewById(R.id.guide_page4);
        AnimationViewPagerAdapter adapter = new AnimationViewPagerAdapter(this.appContext);
        adapter.mViews.add(new AnimationPageSwipe(this.appContext));
        adapter.mViews.add(new AnimationPageClick(this.appContext));
        adapter.mViews.add(new AnimationPageMove(this.appContext));
        adapter.mViews.add(new AnimationPageWhite(this.appContext));
        adapter.mViews.get(0).stopAnimation();
        adapter.mViews.get(0).startAnimationDelayed(1000L);
        guideViewPager.setAdapter(adapter);
        guideButton = (ImageView) findViewById(R.id.guide_btn);
        fontText = (TextView) findViewById(R.id.guideText_welcome);
        fontCheckBox = (SytlizedFontCheckBox) findViewById(R.id.guideCheckBox);
        fontCheckBox.setDrawableResId(R.drawable.btn_guide_checkbox);
        fontCheckBox.setDrawableOnRight(false);
        String checkBoxText = appContext.getResources().getString(R.string.guide_page4_2);
        String textUserArgg = appContext.getResources().getString(R.string.guide_page4_2_a1text);
        String textPrivacyArgg = appContext.getResources().getString(R.string.guide_page4_2_a2text);
        String textUserHerf = appContext.getResources().getString(R.string.guide_page4_2_a1href);
        String textPrivacyHerf = appContext.getResources().getString(R.string.guide_page4_2_a2href);
        int textUserStart = checkBoxText.indexOf(textUserArgg);
        int textPrivacyStart = checkBoxText.indexOf(textPrivacyArgg);
        SpannableString ss = new SpannableString(checkBoxText);
        ColorStateList textColorPrimary = ColorStateList.valueOf(0xFF1A1A1A);
        ColorStateList textColorLink = ColorStateList.valueOf(0xFF4DD963);
        int size = (int) appContext.getResources().getDimension(R.dimen.welcome_agreement_fontsize);
        ss.setSpan(new TextAppearanceSpan("sans", 0, size, textColorPrimary,
                textColorLink), 0, checkBoxText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each link covers exactly its text: it starts where indexOf found it and runs for its
        // length.
        ss.setSpan(new URLSpan(textUserHerf), textUserStart, textUserStart
                + textUserArgg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new URLSpan(textPrivacyHerf), textPrivacyStart, textPrivacyStart
                + textPrivacyArgg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fontCheckBox.setText(ss);
        fontCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        fontCheckBox.setOnCheckedChangeListener(new SytlizedFontCheckBox.OnCheckedChangeCallback() {
            @Override
            public void onCheckedChanged2(SytlizedFontCheckBox buttonView, boolean checked) {
                guideButton.setEnabled(checked);
            }
        });
        // The box starts checked, so the guide button is enabled. Unchecking disables it.
        fontCheckBox.setChecked(true);
        // Finishing the guide also opens the system camera on listed devices, because onCreate
        // skipped it on the first run.
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFirstRunComplete();
                if (CameraActivity.this.isDownStrategy)
                    launchThirdPartyCamera();
            }
        });
        pageIndicator = (CirclePageIndicator) findViewById(R.id.guide_page_indicator);
        pageIndicator.setViewPager(guideViewPager);
        pageIndicator.setOnPageChangeListener(new ZebraViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // On the index equal to getCount() - 1 the indicator is hidden and guidePage4 raised. Any
                // other index shows the indicator again if it was hidden.
                if (arg0 == guideViewPager.getAdapter().getCount() - 1) {
                    pageIndicator.setVisibility(View.GONE);
                    guidePage4.bringToFront();
                } else {
                    if (View.GONE == pageIndicator.getVisibility())
                        pageIndicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * A shorter guide for beauty mode: only the final page is shown, and its button finishes the
     * first run.
     */
    private void showUpgradeGuide() {
        Log.d("First Run", "True");
        guidePageStub.setLayoutResource(R.layout.guide_page_content_upgrade_user);
        guidePageStub.inflate();
        firstRunLayout = (FrameLayout) findViewById(R.id.guide_page_content);
        guidePage4 = findViewById(R.id.guide_page4);
        guidePage4.bringToFront();
        guideButton = (ImageView) findViewById(R.id.guide_btn);
        fontText = (TextView) findViewById(R.id.guideText_welcome);
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFirstRunComplete();
                if (CameraActivity.this.isDownStrategy)
                    launchThirdPartyCamera();
            }
        });
    }


    /**
     * Only runs the app update check. Its timing is logged.
     */
    private void dealNotificationAndCheckUpdate() {
        long beforePreviewStartTime = System.currentTimeMillis();
        Logger.log(TAG,
                "dealNotificationAndCheckUpdate 1 Time cost:"
                        + (System.currentTimeMillis() - beforePreviewStartTime));
        long beforeCheckUpdateTime = System.currentTimeMillis();
        // check update
        checkAppUpdate();
        Logger.log(TAG,
                "dealNotificationAndCheckUpdate 2 Time cost:"
                        + (System.currentTimeMillis() - beforeCheckUpdateTime));
    }


    /**
     * 判断是否第三方模式拉起，并上报
     */
    private void checkLaunchByThirdApp(Intent intent) {
        Logger.log(TAG, "[checkLaunchByThirdApp] + Begin");
        String action = intent.getAction();
        if ("android.intent.action.MAIN".equals(action)
                || "android.media.action.STILL_IMAGE_CAMERA".equals(action)
                || "android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(action)) {
            if (galleryApp != null) {
                galleryApp.setLaunchedByThirdApp(false);
            }

            DataReport.getInstance().setLaunchMode("1");
        }
        Logger.log(TAG, "[checkLaunchByThirdApp] + End");
    }


    /**
     * 是否带模板ID启动
     */
    private void checkLaunchByIntent(Intent intent, boolean checkDownloadThreshold) {
        // The push extras are read from getIntent(). onNewIntent calls setIntent first, so the
        // current intent is used there too.
        checkLaunchByThirdApp(intent);
        Uri uri = intent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();
            Logger.log(TAG, "[checkLaunchByIntent] schema = " + scheme + ", host = " + host);
            try {
                for (String param : UriUtils.getQueryParameterNames(uri)) {
                    Logger.log(TAG,
                            "[checkLaunchByIntent] param = " + param + ", value = "
                                    + uri.getQueryParameter(param));
                }
                // A missing or non-numeric ret throws NumberFormatException, which is caught
                // below and applies nothing. Only ret 0 applies the categoryId and wmId.
                int ret = Integer.parseInt(uri.getQueryParameter("ret"));
                if (ret == 0) {
                    categoryId = uri.getQueryParameter("categoryId");
                    lastPhotoPath = uri.getQueryParameter("wmId");
                    if (!TextUtils.isEmpty(lastPhotoPath) && !TextUtils.isEmpty(categoryId)) {
                        checkWatermarkIntent(categoryId, lastPhotoPath, checkDownloadThreshold);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("notification_request")) {
            int requestCode = bundle.getInt("notification_request", 0);
            int mode = bundle.getInt("mode", -1);
            String sid = bundle.getString("wmId");
            String tid = DataManager.getInstance().getTidBySid(sid);
            String sceneId = bundle.getString("sceneId");
            String keyname = bundle.getString("keyname");
            Logger.log(TAG, "[checkLaunchByIntent] from push, requestCode = " + requestCode);
            Logger.log(TAG, "[checkLaunchByIntent] from push, mode = " + mode);
            Logger.log(TAG, "[checkLaunchByIntent] from push, sid = " + sid);
            Logger.log(TAG, "[checkLaunchByIntent] from push, tid = " + tid);
            Logger.log(TAG, "[checkLaunchByIntent] from push, sceneId = " + sceneId);
            Logger.log(TAG, "[checkLaunchByIntent] from push, keyname = " + keyname);
            // Request 1 mode 0 selects a watermark like a URI launch, and mode 1 focuses a scene
            // element.
            switch (requestCode) {
                case 1:
                    switch (mode) {
                        case 0:
                            categoryId = tid;
                            lastPhotoPath = sid;
                            if (!TextUtils.isEmpty(lastPhotoPath) && !TextUtils.isEmpty(categoryId)) {
                                checkWatermarkIntent(categoryId, lastPhotoPath,
                                        checkDownloadThreshold);
                            }
                            break;
                        case 1:
                            checkWatermarkSceneIntent(sid, keyname, sceneId);
                            break;
                        default:
                            break;
                    }
                    break;
                // Request 2 moves focus to the memorialDay watermark in the time category and
                // clears the new-version flag.
                case 2:
                    WatermarkDataManager.getInstance().initWatermarkData("time", "memorialDay");
                    DataManager.getInstance().setNewVersionFlag(false);
                    break;
                default:
                    break;
            }

            // report intent info
            DataReport.getInstance().setLaunchMode("2");
            // Every push launch sets launch mode 2 and sends a push-launch report.
            ReportInfo info = ReportInfo.create(5, 70);
            DataReport.getInstance().report(info);
        }
    }


    private void checkWatermarkIntent(String categoryId, String sid,
            boolean checkDownloadThreshold) {
        boolean isWatermarkDownloaded = DataManager.getInstance().getItemLegalStatusBySid(sid);
        Logger.log(TAG, "[checkWatermarkIntent] isWatermarkDownloaded = " + isWatermarkDownloaded);
        // The watermark is applied only when it is downloaded and the caller allows it. From
        // onCreate's thread the flag is false, so nothing is applied there.
        if (isWatermarkDownloaded && checkDownloadThreshold) {
            WatermarkDataManager.getInstance().releaseWatermarkData();
            WatermarkDataManager.getInstance().initWatermarkData(categoryId, sid);
        }
    }


    /**
     * Runs on its own thread, because it waits twice. It waits for data to initialise, then
     * applies the watermark and waits until its views are built. It then looks for the element
     * whose keyname matches and hands its view tag, possibly null, to WatermarkShow.
     */
    private void checkWatermarkSceneIntent(final String sid, final String keyname,
            final String sceneId) {
        boolean isWatermarkDownloaded = DataManager.getInstance().getItemLegalStatusBySid(sid);
        Logger.log(TAG, "[checkWatermarkSceneIntent] isWatermarkDownloaded = " + isWatermarkDownloaded);
        if (isWatermarkDownloaded) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Logger.log(TAG, "[checkWatermarkSceneIntent] + Begin");
                    Logger.log(TAG,
                            "[checkWatermarkSceneIntent] block current thread wait for data init, thread = "
                                    + this);
                    DataManager.getInstance().getDataInitLocker().block();
                    Logger.log(TAG,
                            "[checkWatermarkSceneIntent] current thread was unblocked after data inited, thread = "
                                    + this);
                    String tid = DataManager.getInstance().getTidBySid(sid);
                    Logger.log(TAG, "[checkWatermarkSceneIntent] got scene push, tid = " + tid
                            + ", sid = " + sid + ", keyname = " + keyname + ", sceneId = " + sceneId);
                    if (!TextUtils.isEmpty(tid) && !TextUtils.isEmpty(sid)
                            && !TextUtils.isEmpty(keyname)) {
                        // The push sid is recorded before the watermark loads, as the sid the
                        // cache's view locker is set for.
                        CacheManager.getInstance().setPushSid(sid);
                        WatermarkDataManager.getInstance().initWatermarkData(tid, sid);

                        // synchronize current thread to wait for View data init done
                        Logger.log(TAG,
                                "[checkWatermarkSceneIntent] block thread because view not init");
                        CacheManager.getInstance().getLocker().block();
                        Logger.log(TAG,
                                "[checkWatermarkSceneIntent] thread opened because view inited");

                        int tryCount = 0;
                        WaterMarkDomData data = null;
                        data = CacheManager.getInstance().getWatermarkDomDataFromCache(sid);
                        Logger.log(TAG, "[checkWatermarkSceneIntent] tid = " + tid + ", sid = " + sid
                                + ", keyname = " + keyname + ", data = " + data + ", tryCount = "
                                + tryCount);

                        if (data != null) {
                            // 根据dom数据, 找出对应的元素
                            FrameElement rootElement = data.rootElement;
                            Logger.log(TAG, "[checkWatermarkSceneIntent] WM dom rootElement = "
                                    + rootElement);
                            WatermarkViewTag tag = null;
                            if (rootElement != null) {
                                // The first ImageElement or TextElement whose keyname equals
                                // keyname wins; break leaves only this loop. keyname is known
                                // non-empty here, so calling equals on it cannot throw.
                                for (NodeElement element : rootElement.getChildList()) {
                                    Logger.log(TAG, "[checkWatermarkSceneIntent] element = " + element);
                                    if (element instanceof ImageElement) {
                                        ImageElement imageElement = (ImageElement) element;
                                        Logger.log(TAG,
                                                "[checkWatermarkSceneIntent] imageElement = "
                                                        + imageElement);
                                        if (keyname.equals(imageElement.keyname)) {
                                            tag = imageElement.viewTag;
                                            Logger.log(TAG,
                                                    "[checkWatermarkSceneIntent] tid = " + tid
                                                            + ", sid = " + sid + ", keyname = "
                                                            + keyname
                                                            + ", found image match, tag = " + tag);
                                            break;
                                        }
                                    } else if (element instanceof TextElement) {
                                        TextElement textElement = ((TextElement) element);
                                        if (keyname.equals(textElement.keyname)) {
                                            tag = textElement.viewTag;
                                            Logger.log(TAG,
                                                    "[checkWatermarkSceneIntent] tid = " + tid
                                                            + ", sid = " + sid + ", keyname = "
                                                            + keyname + ", found text match, tag = "
                                                            + tag);
                                            break;
                                        }
                                    }
                                }
                                Logger.log(TAG, "[checkWatermarkSceneIntent] tag = " + tag);
                                WatermarkShow.getInstance().checkWmViewTag(tag);
                            }
                        }
                    }
                }
            }).start();
        }
    }


    /**
     * Only logs the previous and current focus ids when debug mode is on. It starts no activity.
     */
    private void gotoGalleryActivity(final Bundle bundle) {
        Logger.log(TAG, "[gotoGalleryActivity] + Begin");
        final long start = System.currentTimeMillis();
        if (com.tencent.zebra.util.Util.LOG_DEBUG_MODE) {
            Logger.log(TAG,
                    "[gotoGalleryActivity] previous FocusTid = "
                            + WatermarkDataManager.getInstance().getPreFocusTid());
            Logger.log(TAG,
                    "[gotoGalleryActivity] previous FocusSid = "
                            + WatermarkDataManager.getInstance().getPreFocusSid());
            Logger.log(TAG,
                    "[gotoGalleryActivity] current FocusTid = "
                            + WatermarkDataManager.getInstance().getCurrentWatermarkTid());
            Logger.log(TAG,
                    "[gotoGalleryActivity] current FocusSid = "
                            + WatermarkDataManager.getInstance().getCurrentWatermarkSid());
        }
        Logger.log(TAG, "[gotoGalleryActivity] + Begin");
    }


    /**
     * 检查app 更新
     */
    public void checkAppUpdate() {
        try {
            DataManager.getInstance().updateApp(com.tencent.zebra.util.Util.generateUpdateAppParams(this),
                    new AppUpdateListener() {
                        @Override
                        public void onAppUpdated(AppUpdateData result) {
                            // A null result, a non-zero ret or a response without data ends the
                            // callback.
                            if (result == null || result.getRet() != 0 || !result.hasData())
                                return;
                            String versionCode = result.getVersionCode();
                            String saveVersionCode = CameraActivity.this.preferences.getInt(
                                    "servervcode", 0) + "";
                            long latestAutoRemindTime = CameraActivity.this.preferences.getLong(
                                    "latestremindtime", 0);
                            long currentTime = System.currentTimeMillis();
                            // The first check, with no saved code and no remind time, seeds both
                            // from the installed version and the current time, so no reminder
                            // fires for the installed version.
                            if (Integer.parseInt(saveVersionCode) == 0
                                    && latestAutoRemindTime == 0) {
                                Log.d("Update APP", "auto - NEW！！");
                                int versionCodes = QPUtil.getAppVersionCode(CameraActivity.this.appContext);
                                saveVersionCode = versionCodes + "";
                                latestAutoRemindTime = currentTime;
                                Log.d("Update APP", "Version installed: "
                                        + QPUtil.getAppVersionCode(CameraActivity.this.appContext));
                                String versionName = QPUtil.getAppVersionName(CameraActivity.this.appContext);
                                CameraActivity.this.preferences.edit()
                                        .putInt("servervcode", versionCodes)
                                        .putString("servervname", versionName)
                                        .putLong("latestremindtime", currentTime).commit();
                            }
                            QPUtil.DisplayInfo("Version on server: " + versionCode
                                    + " | Version reminded: " + saveVersionCode);
                            // remind again after one week
                            boolean overApointedTime = currentTime - latestAutoRemindTime > 604800000L;
                            // The dialog shows when the server code is higher than the saved one
                            // or a week, 604,800,000 ms, has passed. For example, saved 20 and
                            // server 21 shows it, and the new code and time are stored.
                            Log.d("Update APP", "auto - last time: " + latestAutoRemindTime
                                    + " | over a week: " + overApointedTime);
                            Log.d("Update APP", "auto - Version on server:" + versionCode
                                    + " | Version reminded:" + saveVersionCode);
                            if (Integer.valueOf(versionCode).intValue() > Integer.parseInt(saveVersionCode)
                                    || overApointedTime) {
                                CameraActivity.this.preferences.edit()
                                        .putInt("servervcode", Integer.valueOf(versionCode))
                                        .putString("servervname",
                                                TextUtils.isEmpty(result.getVersionName()) ? "" : result.getVersionName())
                                        .putLong("latestremindtime", currentTime).commit();
                                showUpdateDialog(result);
                                GlobalConfig.setLastVersionCode(Integer.parseInt(saveVersionCode));
                                GlobalConfig.setServerVersionCode(Integer.valueOf(versionCode));
                            }
                        }

                        @Override
                        public void onAppUpdateFailed(Exception arg0) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public boolean reportCameraSupport() {
        int status = getBlacklistStatus(this);
        // Status 0 keeps the in-app camera. 1 and 2 report one code and 3 reports another, and all
        // three switch to the system camera.
        switch (status) {
            case 0:
                return false;
            case 1:
                ReportInfo info = ReportInfo.create(10, 42);
                DataReport.getInstance().report(info);
                return true;
            case 2:
                ReportInfo warn = ReportInfo.create(10, 42);
                DataReport.getInstance().report(warn);
                return true;
            case 3:
                ReportInfo black = ReportInfo.create(10, 41);
                DataReport.getInstance().report(black);
                return true;
            default:
                return false;
        }
    }


    /**
     * @return 1 if the platform version is too low, 3 if the device is in the blacklist,
     *         0 otherwise
     */
    public int getBlacklistStatus(Context context) {
        // A platform version below 8 returns 1. A blacklist check that throws is logged and counts
        // as not listed, so the result is 0.
        if (PlatformUtil.version() < 8) {
            Log.e("CameraMainActivity ", "CameraMainActivity 系统版本过低");
            return 1;
        }
        try {
            BlackList blacklist = new BlackList(context);
            boolean inBlacklist = blacklist.isInBlackList();
            Log.d(TAG, "blacklist = " + blacklist);
            if (inBlacklist) {
                Logger.log(TAG, "IN BLACK LIST");
                return 3;
            } else {
                Logger.log(TAG, "NOT IN BLACK LIST");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }


	/**
	 * The first button opens the update URL and both buttons close the dialog. Nothing is shown
	 * when the activity is not in front.
	 */
	private void showUpdateDialog(final AppUpdateData result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.appContext);
		builder.setTitle(result.getTitle());
		builder.setMessage(result.getWhatIsNew());
		builder.setPositiveButton(result.getBtn1(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(result.getUrl()));
				CameraActivity.this.startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(result.getBtn2(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// The update check calls back on its own thread, so the dialog is shown on the UI thread.
		if (isActivityInFront) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					builder.create().show();
				}
			});
		}
	}


	/**
	 * 关闭Splash
	 */
	protected void hideSplash() {
		// 隐藏闪屏
		if (dialog != null && dialog.isShowing()) {
			// Called from message 20005 to close the splash and drop the reference.
			dialog.dismiss();
			dialog = null;
		}
	}


	/**
	 * 控制闪屏逻辑
	 */
	protected void showSplash() {
		// Looper.prepare throws if the calling thread already has a Looper, so call this only from
		// a thread without one. The loop below keeps this thread alive to drive the splash
		// dialog, and it blocks here.
		Looper.prepare();
		// The dialog is built on the splash thread's own Looper. A stored splash image replaces
		// the default picture when one is valid today.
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
		lastSaveTime = System.currentTimeMillis();

		// The thread stays in this loop for the rest of its life.
		Looper.loop();
	}


	/**
	 * Returns the stored splash image only when the current time is strictly between the stored
	 * start and end. A finished or not-yet-started window clears both times and the file name and
	 * deletes the file in the background. When either time is 0, nothing is cleared and null is
	 * returned.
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

		if (startTime == 0 || endTime == 0) {
			Logger.warning(TAG, "[changeSplashLogic] beginTime or endTime is null.");
		} else {
			SimpleDateFormat simpleDatFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date startDate = new Date(startTime);
			Date endDate = new Date(endTime);
			Date currentDate = new Date();

			// The check is strict: the exact start or end instant counts as out of range.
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

			if (!isInDate) {
				// 不在范围内，清空保存的起始时间时间
				Logger.info(TAG, "[changeSplashLogic] splash pic out of date & delete.");
				preferences.edit().putLong("splash_start_time", 0).commit();
				preferences.edit().putLong("splash_end_time", 0).commit();

				if (flashPicName != null) {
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


	/**
	 * The pattern waits 10 ms, then vibrates for duration ms. -1 plays it once without repeating.
	 */
	public static void vibrate(final int duration) {
		vibrator.vibrate(new long[] {10L,duration}, -1);
	}


	/**
	 * 显示升级进度条
	 */
	private void showUpgradeProgress() {

		// The dialog is built once. While the guide is open, only isLoading is set, and
		// onFirstRunComplete shows it later.
		if (upgradeDialog == null) {
			upgradeDialog = new ProgressDialog(appContext);
			upgradeDialog.setMessage(this.appContext.getString(R.string.upgrade_progress_msg));
			upgradeDialog.setCanceledOnTouchOutside(false);
		}
		// 向导页面显示时暂不展示该提示框，只记录状态
		if (isGuideShowing()) {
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
		// Clears the deferred flag even when no dialog was shown, so the guide's end does not open
		// one.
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


	/**
	 * Only the second scene of the first category gets this touch guide, and only while
	 * guide_click is set. The anchor is scaled from a 320-wide layout. For example, a 720 px wide
	 * screen gives hScale 2.25, and 125 * 2.25 gives 281 px above the watermark bottom.
	 */
	public void showWaterMarkGuide(int postion) {
		String wallpaperName = "";
		int offsetX = 0, offsetY = 0;
		if (LocalPreData.ARRAY_SIDS[0][1].equals(WatermarkDataManager.getInstance().getCurrentWatermarkSid())) {
			if (!PreferenceUtil.getDefaultPrefernceBoolean(appContext, PreferenceUtil.guide_click))
				return;
			wallpaperName = WatermarkDataManager.getInstance().getCurrentWatermarkSidAtIndex(postion);
			final WaterMarkDomData data = CacheManager.getInstance().getWatermarkDomDataFromCache(wallpaperName);
			if (data == null){
				return;
			}
			float hScale = WatermarkShow.getInstance().Screen_w / 320f;
			if (orientation % 180 == 90) {
				offsetY = ((int) (263 * hScale));
				offsetY = data.rootView.getHeight() + statusBarHeight - offsetY;
				offsetX = data.rootView.getWidth() - data.rootLayout.sizes[1];
				AnimationGuide.addWMTouchGuide(cameraContainer, this, offsetX, offsetY);
			
				int guideClickLeft = (int) (60 * hScale);
				int guideClickTop = statusBarHeight;
				int guideClickRight = (int) (100 * hScale);
				int guideClickBottom = WatermarkShow.getInstance().Screen_h + guideClickTop;
				// The guide's touch region spans the full screen height below the top area,
				// between 60 and 100 units of the 320-wide layout.
				previewRect.set(guideClickLeft, guideClickTop, guideClickRight, guideClickBottom);

			} else {
				offsetX = (int) (133 * hScale);
				if (data.rootLayout != null && data.rootLayout.offsets != null && data.rootLayout.offsets.length > 0)
					offsetX += data.rootLayout.offsets[0];
				offsetY = (int) (125 * hScale);
				offsetY = data.rootView.getHeight() + statusBarHeight - offsetY;
				AnimationGuide.addWMTouchGuide(cameraContainer, this, offsetX, offsetY);
				previewRect.set(0, (int) (statusBarHeight + 325 * hScale), WatermarkShow.getInstance().Screen_w, (int) (statusBarHeight + 374 * hScale));
			}
		}
	}


	/**
	 * Runs at most once: it stops the click-guide animation and clears guide_click.
	 */
	protected void hideClickGuide() {
		if (PreferenceUtil.getDefaultPrefernceBoolean(appContext, PreferenceUtil.guide_click)) {
			if (cameraContainer != null && cameraContainer.getVisibility() == View.VISIBLE) {
				AnimationGuide.stopGuideAnimation(cameraContainer, CameraActivity.this);
			}
			PreferenceUtil.setDefaultPrefernceBoolean(appContext, PreferenceUtil.guide_click, false);
		}
	}

	
	public void hideWaterMarkScroller() {
		if (filterPanel != null && filterPanel.getVisibility() == View.VISIBLE) {
			filterPanel.setVisibility(View.GONE);
		}
	}


	public void showImageFilterGuide() {
		// Example: Screen_w 720 gives hScale 2.25, so the upright region runs from y 731 to 841
		// plus statusBarHeight, across the full width.
		float hScale = WatermarkShow.getInstance().Screen_w / 320f;
		if (orientation % 180 == 90) {
			// 设置引导信息的位置
			int offsetY = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_imagefilter_y));
			offsetY += statusBarHeight;
			int offsetX = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_imagefilter_x));
			AnimationGuide.addImageFilterTouchGuide(cameraContainer, CameraActivity.this, offsetX, offsetY);
			previewRect.set((int) (118 * hScale), statusBarHeight, (int) (267 * hScale), WatermarkShow.getInstance().Screen_h + statusBarHeight);

		} else {
			int offsetX = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_imagefilter_x));
			int offsetY = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_imagefilter_y));
			offsetY += statusBarHeight;
			AnimationGuide.addImageFilterTouchGuide(cameraContainer, CameraActivity.this, offsetX, offsetY);
			previewRect.set(0, (int) (statusBarHeight + 325 * hScale), WatermarkShow.getInstance().Screen_w, (int) (statusBarHeight + 374 * hScale));

		}
	}


	public void showWatermarkGuide() {
		float hScale = WatermarkShow.getInstance().Screen_w / 320f;
		if (orientation % 180 == 90) {
			int offsetY = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_watermark_y));
			offsetY += statusBarHeight;
			int offsetX = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_watermark_x));
			AnimationGuide.addImageFilterTouchGuide(cameraContainer, CameraActivity.this, offsetX, offsetY);
			previewRect.set((int) (118 * hScale), statusBarHeight, (int) (267 * hScale), WatermarkShow.getInstance().Screen_h + statusBarHeight);
		} else {
			int offsetX = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_watermark_x));
			int offsetY = (int) (CameraActivity.this.appContext.getResources()
					.getDimension(R.dimen.guide_watermark_y));
			offsetY += statusBarHeight;
			AnimationGuide.addImageFilterTouchGuide(cameraContainer, CameraActivity.this, offsetX, offsetY);
			previewRect.set(0, (int) (statusBarHeight + 325 * hScale), WatermarkShow.getInstance().Screen_w, (int) (statusBarHeight + 374 * hScale));
		}
	}


	/**
	 * Shows a dimmed loading dialog, then builds the filtered bitmapB from previewBitmap on a new
	 * thread, using the sideways variant when the device is turned. imageHandler displays the
	 * result and closes the dialog.
	 */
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

		new Thread(new Runnable() {
			public void run() {
				try {
					// The static flag marks a filter run in progress. A thread that finds it set
					// clears it and returns without filtering.
					if (ImageFilterManager.mIsChange) {
						ImageFilterManager.mIsChange = false;
						return;
					}
					ImageFilterManager.mIsChange = true;
					if (orientation % 180 == 90) {
						bitmapB = ImageFilterManager.instance().getFilter(index).createImage(previewBitmap, true);
					} else {
						bitmapB = ImageFilterManager.instance().getFilter(index).createImage(previewBitmap);
					}

				} catch (Throwable t) {
					// A failing filter still sends the message, so the dialog closes.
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
	 * Runs once: the first time the watermark list opens, the watermark guide flag clears and its
	 * animation stops.
	 */
	private void showWatermarkGuideOnce() {
		boolean showWatermarkGuide = PreferenceUtil.getDefaultPrefernceBoolean(appContext,
				PreferenceUtil.guideTag_watermark);
		if (showWatermarkGuide) {
			PreferenceUtil.setDefaultPrefernceBoolean(appContext, PreferenceUtil.guideTag_watermark, false);
			AnimationGuide.stopGuideAnimation(cameraContainer, this);
		}
	}


	public void showMoveGuide() {
		boolean showMoveGuide = PreferenceUtil.getDefaultPrefernceBoolean(appContext, PreferenceUtil.guideTag_move);
		// The move guide is added only once per flag and never while one is already showing. Its
		// last argument is true when the device is upright.
		if (showMoveGuide && !AnimationGuide.showingMoveGuide) {
			if (orientation % 180 == 90) {
				AnimationGuide.addWMMoveGuide(cameraContainer, this, WatermarkShow.getInstance().Screen_w,
						WatermarkShow.getInstance().Screen_h, false);
			} else {
				AnimationGuide.addWMMoveGuide(cameraContainer, this, WatermarkShow.getInstance().Screen_w,
						WatermarkShow.getInstance().Screen_h, true);
			}
		}
	}


	public void collapseWaterMarkList() {
		if (waterMarkList != null) {
			waterMarkList.hide();
		} else if (this.waterMarkListView != null) {
			Logger.log("jdoe", "playCollapseAnimation setWaterMarkListViewGone");
			this.waterMarkListView.collapse();
		}
	}


	public void updateGuideLayout() {
		// The bottom guide stays only once a positive status bar height is known.
		if (statusBarHeight <= 0) {
			AnimationGuide.stopGuideAnimation(cameraContainer, this, true);
		}
		hideLocationButton();
		hideWaterMarkSwitch();
	}


	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		BackPressHandler.init(getApplicationContext());
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Acts on gestures from dispatchTouchEvent. Scrolls and flings are ignored while a watermark
	 * is in long-click mode. A forward fling on the last watermark opens the watermark list, and
	 * other flings close filterPanel when they start outside it.
	 */
	class WatermarkGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			Logger.d(TAG,
					"OnCameraGestureListener -> onSingleTapUp()");
			return super.onSingleTapUp(event);
		}

		@Override
		public boolean onScroll(MotionEvent event, MotionEvent event1,
				float distanceX, float distanceY) {
			Logger.d(TAG,
					"OnCameraGestureListener -> onScroll()");
			boolean ret = false;
			if (WatermarkShow.isLongClickModule) {
				Logger.d(
						TAG,
						"OnCameraGestureListener -> onScroll(isLongClickModule) - "
								+ WatermarkShow.isLongClickModule);
			} else{
				WatermarkShow.clearLongClickStatus();
				ret = super.onScroll(event, event1, distanceX, distanceY);
			}
			return ret;
		}

		@Override
		public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX,
				float velocityY) {
			Logger.d(TAG,
					"OnCameraGestureListener -> onFling()");
			boolean ret = false;
			if (WatermarkShow.isLongClickModule) {
				Logger.d(
						TAG,
						"OnCameraGestureListener -> onFling(isLongClickModule) - "
								+ WatermarkShow.isLongClickModule);
			}else{
				WatermarkShow.clearLongClickStatus();
				if (filterPanel != null && filterPanel.getVisibility() == View.VISIBLE) {
					// A fling that starts in the filter strip's band, the bottom
					// imagefilter_height of the viewport, is consumed so it does not change pages.
					if (event.getY() > (WatermarkShow.getInstance().Camera_viewport_h -  getResources().getDimension(R.dimen.imagefilter_height))) {
						return true;
					}
				}

				if (WatermarkDataManager.getInstance().isLastWatermarkNow()) {
					Logger.d(TAG,
							"OnCameraGestureListener -> onFling(isLast)");

					// Forward means a negative velocityX when upright and a negative velocityY
					// when sideways.
					if ((deviceOrientation % 180 == 0 && velocityX < 0)
							|| (deviceOrientation % 180 == 90 && velocityY < 0)) {
						Log.d("jasonzchen", "-------" + event.getY() + "--------"  + event1.getY());
						if (filterPanel != null && filterPanel.getVisibility() == View.VISIBLE) {
							if (event.getY() > (WatermarkShow.getInstance().Camera_viewport_h -  getResources().getDimension(R.dimen.imagefilter_height))) {
								return true;
							}
						}

						if (PreferenceUtil.getDefaultPrefernceBoolean(
								appContext,
								PreferenceUtil.guideTag_watermark)) {
							if (null != cameraContainer) {
								if(null != appContext) {
									showWatermarkGuide();
								}
							}
						}
						Logger.d("quabqi", "isLastWatermarkNow && velocityX < 0");
						mShutterSwitcher.bringToFront();
						// Only a hidden list is opened. On success the fling is consumed and the
						// filter strip is hidden.
						if (null != waterMarkList && waterMarkList.getVisibility() != View.VISIBLE) {
							waterMarkList.bringToFront();
							waterMarkList.selectItem(LocalPreData.getIndexByTypeId(waterMarkSwitch.getTag()
											.toString()));
							hideWaterMarkScroller();
							waterMarkList.show();
							return true;
						}else {
							if (null != waterMarkListView && waterMarkListView.getVisibility() != View.VISIBLE) {
								waterMarkListView.bringToFront();
								waterMarkListView.selectPosition(LocalPreData.getIndexByTypeId(waterMarkSwitch.getTag()
												.toString()));
								hideWaterMarkScroller();
								waterMarkListView.expand();
								return true;
							}
						}
					}
				} else {
					Logger.d(TAG,
							"OnCameraGestureListener -> onFling(notLast)");

					Rect r = new Rect();
					if (filterPanel != null)
					{
						filterPanel.getHitRect(r);

						if (event != null && !r.contains((int)event.getRawX(), (int)event.getRawY())
								&& filterPanel.getVisibility() != View.GONE)
						{
							filterPanel.setVisibility(View.GONE);
						}
					}
				}
				// In photo mode a fling also releases the watermark's pressed state.
				if (isPhotoMode()) {
					WatermarkShow.isWatermarkPressed = false;
				}
				ret = true;
			}

			return ret;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			Logger.d(TAG,
					"OnCameraGestureListener -> onSingleTapConfirmed()");
			if (mTapFlag) {
				Logger.d(
						TAG,
						"OnCameraGestureListener -> onSingleTapConfirmed(mTapFlag==true)");
				setGesturesFlipStatus(true);
				mTapFlag = false;
			} else {
				Logger.d(
						TAG,
						"OnCameraGestureListener -> onSingleTapConfirmed(mTapFlag==false)");
				setGesturesFlipStatus(false);
			}
			return super.onSingleTapConfirmed(event);
		}
	}


	/**
	 * Turns a watermark list selection into a category. The view's tag holds the index,
	 * LocalPreData maps it to a tid, and that tid's watermark is loaded and reported. An index
	 * with no tid calls gotoGalleryActivity.
	 */
	private class ItemSelectHandler implements WaterMarkScrollerView.ItemSelectListener {

		@Override
		public void OnClick(View view) {
			String value = view.getTag().toString();
			OnClick(value);
		}

		@Override
		public void OnClick(String index) {
			if (index != null) {
				// A tag that is not a number throws NumberFormatException here.
				int idx = Integer.parseInt(index);
				String tid = LocalPreData.getTidByTypeIndex(idx);
				Logger.d(TAG,
						"WMLibScrollerViewListener->OnClick(), tid = "
								+ tid);
				if (!TextUtils.isEmpty(tid)) {
					if (waterMarkSwitch != null) {
						waterMarkSwitch.setSelection(tid);
					}
					
					WatermarkDataManager.getInstance().initWatermarkData(tid, null);
					WatermarkShow.getInstance().refreshFlipPoint(true);

					// The report uses site 4 and module 8 and attaches the tid of the sid now
					// current. A failed lookup still sends the report.
					final int site_id = 4;
					final int module_id = 8;

					try {
						ReportInfo info = ReportInfo.create(site_id,
								module_id);
						try {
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
}
