package com.android.camera;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.camera.ui.CameraSwitcher;
import com.android.camera.ui.RotateImageView;
import com.android.camera.ui.WaterMarkBtnSwitch;
import com.android.camera.ui.WaterMarkScrollerView;
import com.tencent.camera.CameraFlashModeSelectionView;
import com.tencent.camera_sdk.DeviceMatchParse;
import com.tencent.gallery.util.OrientationSmoother;
import com.tencent.gallery.app.imp.GalleryAppImpl;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.watermark.PrefManager;
import com.tencent.watermark.WaterMarkManager;
import com.tencent.watermark.WaterMarkResourceManager;
import com.tencent.zebra.logic.cache.CacheManager2;
import com.tencent.zebra.logic.core.LogicManager;
import com.tencent.zebra.logic.mgr.AppManager;
import com.tencent.zebra.logic.mgr.CameraSettingsManager;
import com.tencent.zebra.logic.mgr.ModeManager;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.logging.Logger;
import java.io.File;
import java.util.List;

public class CameraActivity extends ActivityBase implements DialogInterface.OnCancelListener , CameraSwitcher.CameraSwitchListener {

	private static final String TAG;
    class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The dialog is dismissed only when a connection exists and it is showing; clearing
			// the field lets a later call create a new dialog.
			if (com.tencent.zebra.util.Util.hasNetworkConnection(appContext) &&  null != alertDialog && alertDialog.isShowing()) {
				alertDialog.dismiss();
				alertDialog = null;
			}
		}
	}
	
	CameraModule cameraModule;
	private RotateImageView thumbnailButton;
    private ImageView previewImageView = null;
    private WaterMarkBtnSwitch waterMarkSwitch;
	private CameraFlashModeSelectionView flashModeView;
	private IWXAPI wxApi;
	private Intent launchIntent;
	private volatile boolean isResumed = false;
	private String dateText;
	private ItemSelectHandler itemSelectHandler;
	public static WaterMarkScrollerView waterMarkScroller;
	public int displayOrientation = 0;
	private volatile boolean isStopped = false;
	private RelativeLayout cameraLayout;
	private View contentView;
	private ImageView guideButton;
	private FrameLayout containerLayout;
	private FrameLayout firstRunLayout;
	private View mOverlayView = null;
	private View bottomBar2 = null;
	private Dialog dialog;
	private SharedPreferences preferences;
	private RotateImageView albumButton, switchRotateView;
	
    private volatile boolean isLoading = false;
    
    private Bitmap bitmapD = null;

    private GalleryAppImpl galleryApp;

    private class OrientationListener extends OrientationEventListener {

		public OrientationListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int paramInt) {
			// Orientation updates are ignored while cameraContainer holds any child view.
			if (cameraContainer.getChildCount() > 0) {
				return;
			}

			// -1 is OrientationEventListener.ORIENTATION_UNKNOWN; pending 80005 messages are
			// dropped instead of being sent.
			if (paramInt == -1) {
				handler.removeMessages(80005);
			} else {
				// Only readings in 0–44 and 225–359 are handled; readings from 45 to 224 leave
				// orientation and displayRotation unchanged and send no message.
				if ((paramInt >= 0 && paramInt < 45) || (paramInt >= 225 && paramInt < 360)) {

					orientation = OrientationSmoother.smooth(paramInt, orientation);

					// Example: smoothed orientation 270 with display rotation 90 gives (270 + 90)
					// % 360 = 0.
					int i = (orientation + Util.getDisplayRotation(CameraActivity.this)) % 360;
					if (displayRotation != i) {
						displayRotation = i;
					}

					Message message = handler.obtainMessage();
					message.what = 80005;
					message.arg1 = paramInt;
					message.sendToTarget();
				}
			}
		}
	}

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
		    // Tells the launcher not to add a second shortcut with the same name.
		    addIntent.putExtra("duplicate", false);
		    addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
		    sendBroadcast(addIntent);
		}
	}
	
	// Looks up the home launcher's favorites table for a shortcut titled with the app name.
	private boolean hasLauncherShortcut() 
	{
	    // Stays false when no home activity resolves or the launcher package cannot be found.
	    boolean isInstallShortcut = false;	 
	    final Intent mainIntent = new Intent(Intent.ACTION_MAIN);	
	    mainIntent.addCategory(Intent.CATEGORY_HOME);	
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
	        		// Only the first provider guarded by a launcher READ_SETTINGS permission is
	        		// queried; break outer stops the scan whether or not a row matched.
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

	private void onFirstRunComplete() {
		firstRunLayout.setVisibility(View.GONE);
		// Upgrade progress is shown only after the first-run layout is hidden, so it does not sit
		// under that layout.
		if (isLoading) {
			showUpgradeProgress();
		}
		// commit() writes the flag synchronously, so the first-run layout is not shown again even
		// if the process is killed soon after.
		preferences.edit().putBoolean("first_run", false).commit();
		dealNotificationAndCheckUpdate();
		showNetworkDialog();
	}

	private void initWeChatApi() {
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		launchIntent = getIntent();
	}

	private void launchThirdPartyCamera() {
		// isStopped is set before any check, so only the first call can launch a capture app, even
		// when none is found.
		if (isStopped) {
			return;
		}
		isStopped = true;
		
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		if (resolveInfos == null || resolveInfos.size() <= 0) {
			return;
		}
		// Only the first activity that resolves ACTION_IMAGE_CAPTURE is used; the method returns
		// if its package name contains "com.tencent.zebra".
		final ResolveInfo resolveInfo = resolveInfos.get(0);
		if (resolveInfo.activityInfo.packageName.contains("com.tencent.zebra")) {
			return;
		}
		cameraLayout.setVisibility(View.GONE);
		
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// The target's background processes are killed first, and the capture intent is started
		// 400 ms later.
		am.killBackgroundProcesses(resolveInfo.activityInfo.packageName);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
				// The capture app is asked to write its result to the file path held in dateText.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dateText)));
				startActivityForResult(intent, 1002);
				CameraActivity.this.overridePendingTransition(0, 0);
			}

		}, 400);
	}

	private void refreshWatermark() {
		refreshLocationList();
		if (waterMarkScroller != null) {
			waterMarkScroller.freshChildViews();
		}
		String templateId = WaterMarkManager.getInstance().getTemplateId();
		waterMarkSwitch.setSelection(templateId);
	}
	
	private void checkDeviceConfig() {
		SharedPreferences preferences = getSharedPreferences(
				"deviceConfig_Preference", 0);
		boolean deviceConfigSaved = preferences.getBoolean(
				"deviceconfig_saved", false);
		// The front filter is set up again when no config was ever saved or when the stored
		// app_version (default "1.0") differs from the current version name.
		if (!deviceConfigSaved || !preferences.getString("app_version", "1.0")
				.equals(DeviceMatchParse.getAppVersionName(this))) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int height = metric.heightPixels;
			int width = metric.widthPixels;
			DeviceMatchParse.closeFrontFilter(height, width, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug(TAG, "onDestroy() begin," + galleryApp.getStatus());
		
		// If preferences is still unset here, it falls back to the "setting_infos" file before
		// saving the last watermark ids.
		if (preferences == null) {
			preferences = getSharedPreferences("setting_infos", Context.MODE_PRIVATE);
		}
		// An empty template id is stored as "" rather than passed through, so the saved key always
		// holds a string.
		preferences.edit()
	        	.putString("key_pref_wm_last_tid", TextUtils.isEmpty(WaterMarkManager.getInstance().getTemplateId()) ? "" : WaterMarkManager.getInstance().getTemplateId())
	        	.putString("key_pref_wm_last_sid", WaterMarkManager.getInstance().getStickerId())
	        	.commit();

		releasePreviewData();
		deleteTempPhoto();
		if (cameraModule != null) {
			cameraModule.onDestroy();
		}
		if (thumbnailButton != null) {
			thumbnailButton.setImageBitmap(null);
		}
		
		// Recycling is skipped when the bitmap is already recycled.
		if (bitmapD != null && !bitmapD.isRecycled()) {
		    bitmapD.recycle();
		}
		
		initAppAndReport();
        WaterMarkManager.getInstance().release();
        SosoMapLocation.getInstance().destroy();
        WaterMarkResourceManager.getInstance().release();
		LogicManager.getInstance().release();
		PrefManager.getInstance().release();
		CameraSettingsManager.getInstance().release();
		CacheManager2.getInstance().release();
		GlobalConfig.setContext(null);
		ModeManager.getInstance().release();
		
		// A failure in AppManager.destroy is caught so it cannot skip the process kill below.
		try{
		    if (AppManager.getInstance() != null) {
		    	AppManager.getInstance().destroy();		    	
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		Logger.debug(TAG, "onDestroy() end, kill my process now, process id = " + android.os.Process.myPid());
		// Killing the process ends onDestroy, so every release and save above must finish before
		// this line; nothing after it runs, and the next launch starts in a fresh process with all
		// singletons rebuilt.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public void initFlashModeView(String modeKey, String[] supportedValues,
			Camera.Parameters parameters,
			CameraPreference.OnPreferenceChangedListener listener, ComboPreferences preference) {
		flashModeView.intial(modeKey, supportedValues, parameters, listener, preference);
	}

	public CameraFlashModeSelectionView getFlashModeView() {
		return flashModeView;
	}

}
