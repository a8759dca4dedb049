/*
 * Static helpers that read device and application facts from Android: app version through
 * PackageManager, OS release and model from Build, device identifiers, screen size, dp/px
 * conversion, languages and external storage state. getSoftLanguage reads the locale chosen in
 * TCLocalizedResouces, so it can differ from getSystemLanguage, which reads the JVM default
 * locale.
 */
package com.tencent.ibg.utils.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

/**
 * @ClassName TCSystemInfo
 * @brief Get system information
 * 
 */

public class TCSystemInfo {

	public static String getAppVersion(Context app) {
		
		return getAppVersion(app, app.getPackageName());
	}
	
	public static String getAppVersion(Context app, String pkgName) {
		// "0" is what callers get when the package name is not installed.
		String versionName = "0";
		
		PackageManager pm = app.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(pkgName, 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
		
		return versionName;
	}
	
	
	public static String getSystemVersion()   {        

		String curVersion = android.os.Build.VERSION.RELEASE;

		return curVersion;
	}
	
	public static String getIMEI(Context app)
	{
		TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	public static String getAndroid_ID(Context app)
	{
		return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);	
	}
	
	public static String getUniqueDeviceID(Context app)
	{
		
		// Joins the two identifiers with "_", so either part may read "null" if its lookup yields
		// nothing.
		return getIMEI(app) + "_" +getAndroid_ID(app);
	}
	
	public static int getDevicePixelWidth(Context app) {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		// getMetrics fills the passed DisplayMetrics rather than returning a new one.
		wm.getDefaultDisplay().getMetrics(displayMetrics);

		return displayMetrics.widthPixels;
	}
	
	public static int getDevicePixelHeight(Context app) {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);

		return displayMetrics.heightPixels;
	}
	
	public static int dip2px(Context app, float dpValue) {   
        final float scale = app.getResources().getDisplayMetrics().density;   
        // Adding 0.5 before truncation rounds non-negative results to the nearest pixel: 11dp at
        // density 1.5 gives 16.5 + 0.5 = 17.0, so 17.
        return (int) (dpValue * scale + 0.5f);   
	}   
	  
	public static int px2dip(Context app, float pxValue) {   
	        final float scale = app.getResources().getDisplayMetrics().density;   
	        // Same rounding the other way: 25px at density 1.5 gives 16.67 + 0.5, truncated to 17.
	        return (int) (pxValue / scale + 0.5f);   
	}
	
	/*
	 * 等同于获取android.os.Build.MODEL
	 */
	public static String getDeviceModel() {
		
		return android.os.Build.MODEL;
	}
	
	
	public static String getSystemLanguage() {
		
		return Locale.getDefault().getLanguage();
	}
	
	public static String getSoftLanguage(Context context) {
		
		// May create the shared TCLocalizedResouces instance as a side effect.
		return TCLocalizedResouces.GetLocalizedResoures(context).getCurrentLanguage();
	}
	
	public static boolean isSDCardMounted() {
		
		String stateString = Environment.getExternalStorageState();
		
		return Environment.MEDIA_MOUNTED.equals(stateString);	
	}
}
