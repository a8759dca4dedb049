package com.android.camera;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.gallery.common.OrientationUtils;
import com.tencent.ibg.camera.R;
import com.tencent.ibg.camera.ui.widget.WaterMarkListViewNineOld;
import com.tencent.watermark.LocationInfo;
import com.tencent.watermark.WaterMarkManager;
import com.tencent.watermark.WaterMarkResourceManager;
import com.tencent.zebra.logic.mgr.AppManager;
import com.tencent.zebra.logic.mgr.ImageSaveManager;
import com.tencent.zebra.logic.mgr.LaunchTracker;
import com.tencent.zebra.ui.avatar.AvatarMgrActivity;
import com.tencent.zebra.ui.hometown.HometownActivity;
import com.tencent.zebra.ui.location.LocationActivity;
import com.tencent.zebra.ui.share.SaveShareActivity;
import com.tencent.zebra.util.DialogUtils;
import com.tencent.zebra.util.PreferenceUtil;
import com.tencent.zebra.util.data.database.DatabaseItem;
import com.tencent.zebra.util.log.Logger;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera screen that routes watermark, location, saving and rotation events through numeric
 * message codes on the main-thread handler below.
 */
public class CameraActivity extends ActivityBase
        implements DialogInterface.OnCancelListener, CameraSwitcher.CameraSwitchListener {

	public static Vibrator vibrator;
    public static WaterMarkScrollerView waterMarkScroller;
    private static final String TAG;
    public static int bottomBarHeight;
    
    private Context appContext;
    private boolean isActivityInFront;
	private RotateImageView beautyButton;
	private RotateImageView switchRotateView;
	private RotateImageView flashButton2;
	private RotateImageView doneButton;
    private SharedPreferences preferences;
    private String lastPhotoPath;
    private String locationText, locationText2;
    private RelativeLayout cameraContainer;
	private NetworkChangeReceiver networkReceiver;
    private Dialog currentDialog;
    private ProgressDialog downloadDialog;
    CameraModule cameraModule;
    public WaterMarkListViewNineOld waterMarkListView;
    private Bitmap previewBitmap = null;
    private Bitmap extraBitmap = null;
    private boolean isCancelled = false;
    private volatile boolean isActivityLaunching = false;
    private int mDisplayRotation = 0;
    private float scaleRatio = 1.0F;
    private ImageView previewImageView = null;
    /**
     * Starts at -1 so that the first rotate message always differs from the stored value, which is
     * only ever 0 or 90.
     */
    private int mCurrentOrientation = -1;

	/**
	 * Dismisses the alert dialog only when a connection is available again. Losing the network
	 * does nothing here.
	 */
	class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (com.tencent.zebra.util.Util.hasNetworkConnection(appContext)) {
                if (alertDialog != null) {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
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
            // We keep the last known mOrientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct mOrientation.
            if (cameraContainer.getChildCount() > 0) {//对话框不显示的时候才改变orientation
                return;
            }
            // Drops any queued rotate message so that a stale angle is not applied once the sensor
            // loses its reading.
            if (orientation == ORIENTATION_UNKNOWN) {
                handler.removeMessages(80005);
                return;
            }
            // Only readings in [0,45) or [225,360) get through, so 30 and 300 pass while 90 and
            // 180 are dropped. Readings in the dropped band leave the last known orientation
            // unchanged.
            if (orientation < 0 || (orientation >= 45 && orientation < 225) || orientation >= 360) {
                return;
            }

            // The previous rounded value is passed in, so the result can depend on where the
            // device was before, not only on the new reading.
            mOrientation = OrientationUtils.roundOrientation(orientation, mOrientation);

            // Adds the display rotation and wraps the sum into [0,360). For example, a rounded 270
            // plus a display rotation of 90 gives 0.
            int orientationCompensation = (mOrientation + Util.getDisplayRotation(CameraActivity.this)) % 360;
            
            if (mDisplayRotation != orientationCompensation) {
            	mDisplayRotation = orientationCompensation;
            }
            // The message carries the raw reading in arg1, not the rounded value. The handler does
            // its own snapping.
            Message msg = handler.obtainMessage();
            msg.what = 80005;
            msg.arg1 = orientation;
            msg.sendToTarget();
        }
    }

	public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			Logger.debug(TAG, "mHandler -> handleMessage() msg.what = " + msg.what);
			long timecost = System.currentTimeMillis();
			// Read on every message, but only the album case (10035) uses it.
			String sid = WaterMarkManager.getInstance().getCurrentTid();
			switch (msg.what) {
                case 10005:
                case 10006: {
                    refreshCameraState();
                    AppManager.getInstance().setLastTimestamp(System.currentTimeMillis());
                    AppManager.getInstance().resetTimer();
                    break;
                }
                case 10007: {
                	hideWaterMarkScroller();
                	hideClickGuide();
                	// When loadFont returns true, no dialog is opened here. The same pattern is
                	// used by the other text chooser cases.
                	if (!loadFont(msg)) {
                		// The previous dialog is dismissed before it is replaced, so currentDialog
                		// only ever tracks the one that is showing.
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
                	currentDialog = DialogUtils.createAnniversaryDialog(appContext, WaterMarkManager.getInstance().getCurrentTid());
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
                case 10011: {//位置
                    hideWaterMarkScroller();
                    DataReport.getInstance().report(ReportInfo.createWithCurrentWatermarkInfo(5, 21));
                	Intent locationIntent = new Intent();
                	if (msg.obj != null && msg.obj instanceof LocationInfo) {
                		LocationInfo curLocation = (LocationInfo) msg.obj;
                		locationIntent.putExtra("location_type", curLocation.type);
                	}
                    locationIntent.setClass(CameraActivity.this, LocationActivity.class);
                    startActivityForResult(locationIntent, 1006);
                    // Set after the launch so other code can tell a child activity is being
                    // opened.
                    isActivityLaunching = true;
                    overridePendingTransition(R.anim.bottom_in, R.anim.up_out);
                    break;
                }
                case 10012: {
                	int errorCode = msg.arg1;
					Log.v(TAG, "weather failed, code:" + errorCode);
					showTipThenRestore(locationText2); 
					// Both failure paths reset the timestamp to -1, while the success path in
					// 10005/10006 stores the current time.
					AppManager.getInstance().setLastTimestamp(-1L);
	                break;
                }
                case 10013: {
                	int errorCode = msg.arg1;
					Log.v(TAG, "loc failed, code:" + errorCode);
					if (errorCode == 1) {//网络问题
						Toast.makeText(appContext, appContext.getResources().getString(R.string.toast_poi_fail_network),
								Toast.LENGTH_LONG).show();
					}
					showTipThenRestore(locationText);
					AppManager.getInstance().setLastTimestamp(-1L);
	                break;
                }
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
                    if (waterMarkScroller.getVisibility() != View.GONE)
                        waterMarkScroller.setVisibility(View.GONE);
                    break;
                }
                case 10023: {
                    if (WaterMarkResourceManager.getInstance() != null) {
                        Logger.debug(TAG, "mHandler -> handleMessage(), refreshSingleWatermarkData, " +
                                        "isPressed = " + WaterMarkResourceManager.isPressed);
                        if (!WaterMarkResourceManager.isPressed) {
                        	Logger.debug(TAG, "mHandler -> handleMessage(), refreshSingleWatermarkData, " +
                                    "isScrolling = " + WaterMarkResourceManager.getInstance().isScrolling +
                                    ", mIsActivityInFront = " + isActivityInFront);
                            if (!WaterMarkResourceManager.getInstance().isScrolling && isActivityInFront) {
                            	Logger.debug(TAG, "mHandler -> handleMessage(), refreshSingleWatermarkData");
                            	WaterMarkResourceManager.getInstance().refreshSingleWatermark();
                            	// This break leaves the switch, so the time-cost log at the end
                            	// still runs.
                            	break;
                            }
                        }
                        // Returns without the time-cost log when the refresh is skipped.
                        return;
                    }
                    break;
                }
                case 10024: {
                	Intent hometownIntent = new Intent();
					hometownIntent.putExtra("sid", WaterMarkManager.getInstance().getCurrentTid());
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
                case 10035: {
                    hideWaterMarkScroller();
                    ArrayList<DatabaseItem> items = AppManager.getInstance().getAlbumRecords(sid);
                    // A null or empty record list opens no dialog and leaves any current dialog
                    // showing.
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
                case 10047: {
                	hideWaterMarkScroller();
                	dismissDialog(currentDialog);
                	String nickname = "";
                	try {
                		String userInfo = AppManager.getInstance().getUserInfoJson();
                		// An empty JSON object is not parsed, and the nickname stays empty. A
                		// parse error also leaves it empty. optString returns an empty string for
                		// a missing key.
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
                    refreshWatermarkPanel();
                    break;
                }
                case 10052:
                    break;
                case 20001: {
                    Logger.info(TAG, "[handleMessage] MSG_CAMERA_REFRESH_WM_SHOW_TYPE");
                    String tid = WaterMarkManager.getInstance().getDefaultTid();
                    if (!TextUtils.isEmpty(tid)) {
                        Logger.debug(TAG, "[handleMessage] initWatermarkData, tid = " + tid);
                        WaterMarkManager.getInstance().initWatermarkData(tid, null);
                    }
                    break;
                }
                case 20005: {
                    showFaceDetectingDialog();
                    break;
                }
                case 80000: {
                    Toast.makeText(CameraActivity.this, getResources().getString(R.string.picture_cannot_used),
                            Toast.LENGTH_LONG).show();
                    break;
                }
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
                // Rounds the raw angle, then collapses it to two states: 90 and 270 become 90,
                // everything else becomes 0. For example, raw 280 snaps to 270 and is stored as
                // 90.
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
                    // The stored orientation is updated before the lock check. While rotation is
                    // locked the device state is still tracked but the UI is not turned, so a
                    // later unlock compares against the real position.
                    mCurrentOrientation = currentOrientation;
                    Logger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, new mCurrentOrientation = " 
                    		+ mCurrentOrientation);
                    if (isRotationLocked) {
                        return;
                    }
                	WaterMarkResourceManager.getInstance().setOrientation(mCurrentOrientation);
                	Logger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, [1], time cost = " + (System.currentTimeMillis() - timecost));
                	timecost = System.currentTimeMillis();
                	handleOrientationChanged(mCurrentOrientation);
                	Logger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, [2], time cost = " + (System.currentTimeMillis() - timecost));
                	timecost = System.currentTimeMillis();
                    // The module receives 270 for the stored 90 state, and 0 otherwise.
                    if (cameraModule != null) cameraModule.onOrientationChanged(mCurrentOrientation == 90 ? 270 : mCurrentOrientation);
                    Logger.debug(TAG, "mHandler -> handleMessage(), MSG_ROTATE, [3], time cost = " + (System.currentTimeMillis() - timecost));
                    break;
                }
                case 80007: {
                    Logger.debug(TAG, "CameraActivity MSG_SAVING_FAILED............");
        			dismissProgressDialog();
        			Toast.makeText(CameraActivity.this, appContext.getResources().getString(R.string.save_failed_check), Toast.LENGTH_LONG).show();
        			releasePreviewData();
                    break;
                }
                case 80008: {
                    Logger.debug(TAG, "CameraActivity SAVING_SUCCEED............");
                    dismissProgressDialog();
                    Bundle bundle = msg.getData();
                    // Without a data bundle, only the progress dialog is closed and no share
                    // screen opens.
                    if (bundle != null) {
                        String pathForThirdApp = bundle.getString("saving_path_for_third_app");
                        Intent intent = new Intent();
                        intent.setClass(CameraActivity.this, SaveShareActivity.class);
                        intent.putExtra("IMAGEPATH", pathForThirdApp);
                        startActivityForResult(intent, 1001);
                        // Zero animations make the switch to the share screen immediate.
                        overridePendingTransition(0, 0);
                    }
                	break;
                }
                case 80009: {
                    Logger.debug(TAG, "CameraActivity MSG_SAVING_TO_CAMERA............");
        			dismissProgressDialog();
                    LaunchTracker.getInstance().trackEvent("finish_switch_time");
                    break;
                }
                case 80010: {
                    Logger.debug(TAG, "CameraActivity MSG_SAVING_TO_CAMERA............");
                    dismissProgressDialog();
                    Bundle b = msg.getData();
                    // An empty path skips saveAndShare, but the launch event is still tracked.
                    String imgPath = b.getString("path");
                    if (!TextUtils.isEmpty(imgPath)) {
						saveAndShare(imgPath);
					}
                    LaunchTracker.getInstance().trackEvent("finish_switch_time");
                    break;
                }
                case 80011: {
                    Logger.debug(TAG, "CameraActivity MSG_SAVING_4_SHARE_SUCCEEDED............");
                    dismissProgressDialog();
                	break;
                }
                case 80013: {
                    Logger.debug(TAG, "CameraActivity MSG_SAVING_SUCCEEDED_FOR_THIRD_APP............");
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String pathForThirdApp = bundle.getString("saving_path_for_third_app");
                        // An empty path returns without a toast and without finishing, and the
                        // progress dialog stays up.
                        if (!TextUtils.isEmpty(pathForThirdApp)) {
                            Logger.debug(TAG, "CameraActivity MSG_SAVING_SUCCEEDED_FOR_THIRD_APP "
                            		+ pathForThirdApp);
                            File temp = new File(pathForThirdApp);
                            // With a save path, the temp image is copied there, creating parent
                            // folders and the file if needed. Without one, the temp file's own URI
                            // is recorded as the result.
                            if (ImageSaveManager.getInstance().getSavePath() != null) {
                            	File temp2 = new File(ImageSaveManager.getInstance().getSavePath().getPath());
                            	try {
									if (!temp2.exists()) {
										if (!temp2.getParentFile().exists()) {
											temp2.getParentFile().mkdirs();
										}
										temp2.createNewFile();
									}
									com.tencent.zebra.util.Util.copyFile(temp.getPath(), temp2.getPath());
									ImageSaveManager.getInstance().setSaved(true);
								} catch (IOException e) {
									// If the copy fails, the temp file's URI is reported as saved
									// instead.
									if (temp != null) {
										ImageSaveManager.getInstance().setSavedUri(Uri.fromFile(temp));
										ImageSaveManager.getInstance().setSaved(true);
									} else {
										e.printStackTrace();
										ImageSaveManager.getInstance().setSaved(false);
									}
								}
                            } else {
                            	ImageSaveManager.getInstance().setSavedUri(Uri.fromFile(temp));
                            	ImageSaveManager.getInstance().setSaved(true);
                            }
                            // The activity finishes only after the result is recorded, so whatever
                            // reads ImageSaveManager sees the final state.
                            releasePreviewData();
                            dismissProgressDialog();
                            finish();
                        }
                    } else {
                    	Toast.makeText(CameraActivity.this, "保存照片失败", Toast.LENGTH_LONG).show();
            			dismissProgressDialog();

            			// A missing bundle counts as a failure: the camera is resumed so the user
            			// can shoot again.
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
			// In the rotate case timecost is reset between steps, so this value covers only the
			// last step there.
			long cost = System.currentTimeMillis() - timecost;
			Logger.debug(TAG, "mHandler -> handleMessage() msg.what = " + msg.what + ", time cost = " + cost);
		}
    };

    volatile boolean isBusy = false;
    private volatile boolean isRotationLocked = false;
    protected boolean isEnabled = true;
    int lastOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private volatile boolean isProcessing = false;
    @SuppressLint("HandlerLeak") 
    Handler imageHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		// Runs on the main thread so that the bitmap can be set on the view.
    		previewImageView.setImageBitmap(previewBitmap);
        	if (downloadDialog != null) {
        		downloadDialog.dismiss();
        		// Cleared after dismissing, so a later message does not dismiss the same dialog
        		// again.
        		downloadDialog = null;
        	}
    	}
    };
}
