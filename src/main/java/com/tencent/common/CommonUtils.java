/*
 * Static helpers for the camera app. They build timestamped picture names, resolve a media content
 * Uri to a file path and copy that path to the clipboard, decide from recent tasks whether to show
 * the editor, and read the screen size. generateName keeps state across calls in mLastDate and
 * mSameSecondCount and is synchronized on the class; the other helpers keep no state.
 */
package com.tencent.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;

import com.tencent.component.utils.PlatformUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CommonUtils {
    private static final String TAG = "CommonUtils";
    private static long mLastDate = 0;
    private static int mSameSecondCount = 0;
    public final static String BUNDLE_KEY_IMAGE_URIS = "bundle_key_image4_uri";
    public final static int PICK_PHONE_REQUEST_CODE=1;
    
    private static final String TIME_STAMP_NAME = "'IMG'_yyyyMMdd_HHmmss";
    
    /**
     * A single formatter is shared by every call, and it is used only inside the synchronized
     * generateName.
     */
    private static SimpleDateFormat mFormat = new SimpleDateFormat(TIME_STAMP_NAME);
    
    /**
     * Worked example: a call at 12:00:00.100 returns IMG_yyyyMMdd_120000 and resets the counter.
     * Calls at .400 and .900 return _1 and _2 suffixes, and a call at 12:00:01.000 returns a plain
     * name again. mLastDate changes only when the second changes.
     */
    public synchronized static String generateName(long rawDate) {

        Date date = new Date(rawDate);
        String result = mFormat.format(date);

        // Pictures taken in the same second are distinguished by an
        // internal counter appended as a suffix. It only works if the
        // caller generates pictures one by one.
        if (rawDate / 1000 == mLastDate / 1000) {
            ++mSameSecondCount;
            result += "_" + mSameSecondCount;
        } else {
            mLastDate = rawDate;
            mSameSecondCount = 0;
        }

        return result;
    }
    
    /**
     * Reads the DATA column of the first row only. It returns null for a null argument, an empty
     * or null cursor, a missing column, or any exception. The finally block closes the cursor on
     * every path, including the early return.
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }

        Cursor c = null;
        String path = null;
        try {
            String[] columns = new String[]{MediaStore.Images.Media.DATA};
            c = context.getContentResolver().query(uri, columns, null, null,
                    null);
            if (c != null && c.moveToFirst()) {
                int column_index = c.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index != -1) {
                    path = c.getString(column_index);
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return path;
    }
    
    /**
     * If no path is found, the clipboard is left unchanged.
     */
    public static void saveURItoClipText(Context context, Uri uri) {
        String path = getFilePathByUri(context, uri);
        // Copy the file path of the image to the clipboard.
        ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (path != null && cmb != null) {
            CharSequence text = (CharSequence) path;
            cmb.setText(text);
        }
    }
    
    // Packages which, when found as the most recent other task, show the editor.
    private static String[] PACKAGE_NAME_HIDE_EDITOR = {"com.tencent.mobileqq", "com.tencent.mm", "com.tencent.qq", "com.tencent.WBlog", "com.sina.weibo",
	    						"com.tencent.qqphonebook", "com.qzone"};
    
    @SuppressLint("InlinedApi")
    public static boolean isShowEditor(Context ctx) {
	if(PlatformUtil.version() >= 11) {
	    ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(5, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
	    for (ActivityManager.RecentTaskInfo task : tasks) {
		    ComponentName cn = task.baseIntent.getComponent();
		    String packageName = cn.getPackageName();
		   
		    if(packageName == null || packageName.equalsIgnoreCase("com.tencent.qqcamera")) {
			continue;
		    }
		    
		    for(String pn : PACKAGE_NAME_HIDE_EDITOR) {
			if(pn.equalsIgnoreCase(packageName)) {
			    return true;
			}
		    }
		    
		    return false;
		}
	}
	
	return false;
    }
    
    /**
     * Returns the default display's width in raw pixels, read from its DisplayMetrics.
     */
    public static int getScreenWidth(Activity activity) {
	DisplayMetrics dm = new DisplayMetrics();
	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	int screenWidth = dm.widthPixels;
	int screenHeight = dm.heightPixels;
	float density = dm.density;
	int screenWidthDip = (int) (screenWidth * density);
	
	return screenWidth;
    }
    
    /**
     * Returns the default display's height in raw pixels, read from its DisplayMetrics.
     */
    public static int getScreenHeight(Activity activity) {
	DisplayMetrics dm = new DisplayMetrics();
	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	int screenWidth = dm.widthPixels;
	int screenHeight = dm.heightPixels;
	float density = dm.density;
	int screenHightDip = (int) (screenHeight * density);
	
	return screenHeight;
    }
    
    
}
