/*
 * Keeps the app's persistent settings in one private SharedPreferences file named "global_config",
 * reached only through static helpers. The generic setKeyValue overloads and the getValue* readers
 * do all the file access, and each named getter/setter pair below just binds a fixed key and a
 * default to them. The Context passed to setContext is used once, on first access, to open the
 * file, which is then cached for the rest of the process. setContext must therefore run before the
 * first read or write. Each write is committed by itself, with no batching between calls.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalConfig
{
  public static final String KEY_DATA_REPORT = "datareport";
  private static final String PREFERENCES_NAME = "global_config";
  private static final String CAPTURE_FRONT_PHOTO_ROTATE = "capture_front_photo_rotate";// 拍照的时候是不是要旋转前置照片
  public static final String KEY_CHECK_UPDATE = "_update";
  /**
   * Silent-shutter codes stored under KEY_SET_SILENT: 2 (no silent capture) is what getSilentCode
   * returns when nothing is stored, and KEY_NEED_SILENT (1) is the other value.
   */
  public static final int KEY_NO_SILENT = 2;
  /**
   * Original-picture codes stored under KEY_ORIGINAL_PIC: 1 (save) is the default when unset, and
   * KEY_NO_ORIGIN (2) is the other value. They share numbers with the silent codes but are kept
   * under a different key.
   */
  public static final int KEY_SAVE_ORIGIN = 1;
  private static final String FRONT_CAMERA_ROTATE = "front_camera_rotate";
  private static final String BACK_CAMERA_ROTATE = "back_camera_rotate";// 后置摄像头需要不需要旋转
  private static final String KEY_APP_RESOURCE_REPORT_STATUS = "app_resource_report_status";
  private static final String KEY_SERVER_VERSION_CODE = "servervcode";// 服务器版本号
  private static final String KEY_SERVER_VERSION_NAME = "servervname";// 服务器版本名称
  private static final String KEY_NEED_UPDATE_CAMERA_ROTATION = "need_update_camera_rotation";// 是否需要更新摄像头旋转信息
  private static final String KEY_LAST_VERSION_CODE = "last_version_code";
  private static final String KEY_LAST_CHECK_TIME = "last_check_time"; // 上次检查更新时间
  private static final String KEY_MUST_EXIT = "must_exit";// 是否可以退出app
  private static final String CAPTURE_BACK_PHOTO_ROTATE = "capture_back_photo_rotate";// 拍照的时候是不是要旋转后置照片
  private static final String KEY_SET_SILENT = "set_silent";// 无声拍照
  private static final String KEY_ORIGINAL_PIC = "original_pic";// 是否保存原照片
  private static final String KEY_NEED_HINT_GPS = "need_hint_gps";// 是否需要提示用户打开gps
  /**
   * Prefix only: the caller's key is appended to it, so each watermark gets its own entry.
   */
  private static final String KEY_COSTOMIZE_WATERMARK_WORDS = "costomize_watermark_words_";// 定制水印的文字
  private static final String KEY_FIRST_RUN = "first_run"; // 判断是否是第一次启动
  public static final int KEY_NEED_SILENT = 1;
  public static final int KEY_NO_ORIGIN = 2;
  public static final String KEY_CHECK_DATA_REPORT = "_data_report";// 上报手机参数
  /**
   * Set by setContext and read only when the preferences file is first opened.
   */
  private static Context context;
  private static final String KEY_LAST_TIME_SUNRISE = "last_time_sunrise";// 上次日出的时间
  private static final String KEY_LAST_TIME_SUNSET = "last_time_sunset"; // 上次日落的时间
  /**
   * Opened lazily and then reused, so calling setContext again later does not reopen the file.
   */
  private static SharedPreferences preferences = null;
  private static final String KEY_APP_ACTIVATED = "app_activated";

  private GlobalConfig()
  {
  }

  public static Context getContext()
  {
    return context;
  }

  public static void setContext(Context context)
  {
    GlobalConfig.context = context;
  }

  public static void init(Context context)
  {

  }

  /**
   * Opens the preferences file on the first call, using the stored Context, and caches it. If
   * setContext has not been called yet, getContext returns null and this call throws.
   */
  private static SharedPreferences getPreference()
  {
    if (preferences == null)
    {
      preferences = getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    return preferences;
  }

  /**
   * Each setKeyValue overload opens an editor, writes one value and commits synchronously, so the
   * value is on disk when the call returns. Writing another type under an existing key replaces
   * the old value, and reading it back with a getter of the wrong type throws ClassCastException.
   */
  public static void setKeyValue(String key, String value)
  {
    SharedPreferences.Editor editor = getPreference().edit();
    editor.putString(key, value);
    editor.commit();
  }

  public static void setKeyValue(String key, boolean value)
  {
    SharedPreferences.Editor editor = getPreference().edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  public static void setKeyValue(String key, int value)
  {
    SharedPreferences.Editor editor = getPreference().edit();
    editor.putInt(key, value);
    editor.commit();
  }

  public static void setKeyValue(String key, long value)
  {
    SharedPreferences.Editor editor = getPreference().edit();
    editor.putLong(key, value);
    editor.commit();
  }

  /**
   * A missing key reads as false.
   */
  public static boolean getValueBoolean(String key)
  {
    return getPreference().getBoolean(key, false);
  }

  public static boolean getValueBoolean(String key, boolean defaultValue)
  {
    return getPreference().getBoolean(key, defaultValue);
  }

  public static int getValueInt(String key, int defaultValue)
  {
    return getPreference().getInt(key, defaultValue);
  }

  /**
   * The int default is widened to long before the lookup.
   */
  public static long getValueLong(String key, int defaultValue)
  {
    return getPreference().getLong(key, defaultValue);
  }

  /**
   * Returns null when the key has never been written.
   */
  public static String getValue(String key)
  {
    return getValue(key, null);
  }

  public static String getValue(String key, String defaultValue)
  {
    return getPreference().getString(key, defaultValue);
  }

  public static void removeValue(String key)
  {
    SharedPreferences.Editor editor = getPreference().edit();
    editor.remove(key);
    editor.commit();
  }

  public static void setFirstRun(boolean run)
  {
    setKeyValue(KEY_FIRST_RUN, run);
  }

  /**
   * Defaults to true, so a fresh install counts as a first run until setFirstRun(false) is stored.
   */
  public static boolean isFirstRun()
  {
    return getValueBoolean(KEY_FIRST_RUN, true);
  }

  public static void setReportData(String value)
  {
    setKeyValue(KEY_DATA_REPORT, value);
  }

  /**
   * Null until setReportData has stored something.
   */
  public static String getReportData()
  {
    return getValue(KEY_DATA_REPORT);
  }

  public static void setAppResourceReported(boolean reported)
  {
    setKeyValue(KEY_APP_RESOURCE_REPORT_STATUS, reported);
  }

  public static boolean isAppResourceReported()
  {
    return getValueBoolean(KEY_APP_RESOURCE_REPORT_STATUS);
  }

  public static void setServerVersionCode(int versionCode)
  {
    setKeyValue(KEY_SERVER_VERSION_CODE, versionCode);
  }

  public static int getServerVersionCode()
  {
    return getValueInt(KEY_SERVER_VERSION_CODE, 0);
  }

  public static void setServerVersionName(String versionName)
  {
    setKeyValue(KEY_SERVER_VERSION_NAME, versionName);
  }

  public static String getServerVersionName()
  {
    return getValue(KEY_SERVER_VERSION_NAME);
  }

  public static void setLastVersionCode(int versionCode)
  {
    setKeyValue(KEY_LAST_VERSION_CODE, versionCode);
  }

  public static int getLastVersionCode()
  {
    return getValueInt(KEY_LAST_VERSION_CODE, 0);
  }

  /**
   * The stored key is the prefix plus the caller's key, so each caller keeps its own timestamp.
   * For example, passing KEY_CHECK_UPDATE stores the value under "last_check_time_update".
   */
  public static void setLastCheckTime(String key, String time)
  {
    setKeyValue(KEY_LAST_CHECK_TIME + key, time);
  }

  public static String getLastCheckTime(String key)
  {
    return getValue(KEY_LAST_CHECK_TIME + key);
  }

  /**
   * Unlike the other readers, this one swallows failures. Any exception, such as one from opening
   * the file before setContext, is printed and reported as false.
   */
  public static boolean containsKey(String key)
  {
    boolean contains = false;
    try
    {
      contains = getPreference().contains(key);
    } catch (Exception e)
    {
      e.printStackTrace();
    }

    return contains;
  }

  /**
   * 设置是否可以退出app
   */
  public static void setCanExit(boolean must)
  {
    setKeyValue(KEY_MUST_EXIT, must);
  }

  /**
   * 是否可以退出app
   */
  public static boolean canExit()
  {
    // An unset value reads as true, so exiting is allowed until setCanExit(false) is stored.
    return getValueBoolean(KEY_MUST_EXIT, true);
  }

  public static void setFrontCameraRotate(int rotate)
  {
    setKeyValue(FRONT_CAMERA_ROTATE, rotate);
  }

  /**
   * All four rotation getters read 0 when unset. Values are stored exactly as given, with no range
   * check.
   */
  public static int getFrontCameraRotate()
  {
    return getValueInt(FRONT_CAMERA_ROTATE, 0);
  }

  public static void setBackCameraRotate(int rotate)
  {
    setKeyValue(BACK_CAMERA_ROTATE, rotate);
  }

  public static int getBackCameraRotate()
  {
    return getValueInt(BACK_CAMERA_ROTATE, 0);
  }

  public static void setCaptureFrontPhotoRotate(int rotate)
  {
    setKeyValue(CAPTURE_FRONT_PHOTO_ROTATE, rotate);
  }

  public static int getCaptureFrontPhotoRotate()
  {
    return getValueInt(CAPTURE_FRONT_PHOTO_ROTATE, 0);
  }

  public static void setCaptureBackPhotoRotate(int rotate)
  {
    setKeyValue(CAPTURE_BACK_PHOTO_ROTATE, rotate);
  }

  public static int getCaptureBackPhotoRotate()
  {
    return getValueInt(CAPTURE_BACK_PHOTO_ROTATE, 0);
  }

  public static void setKeyNeedUpdateCameraRotation(boolean update)
  {
    setKeyValue(KEY_NEED_UPDATE_CAMERA_ROTATION, update);
  }

  public static boolean needUpdateCameraRotation()
  {
    return getValueBoolean(KEY_NEED_UPDATE_CAMERA_ROTATION);
  }

  public static void setSilentCode(int key)
  {
    setKeyValue(KEY_SET_SILENT, key);
  }

  /**
   * Returns KEY_NO_SILENT (2) when nothing has been stored yet.
   */
  public static int getSilentCode()
  {
    return getValueInt(KEY_SET_SILENT, KEY_NO_SILENT);
  }

  public static void setOriginPicCode(int key)
  {
    setKeyValue(KEY_ORIGINAL_PIC, key);
  }

  /**
   * Returns KEY_SAVE_ORIGIN (1) when nothing has been stored, so keeping the original is the
   * default.
   */
  public static int getOriginPicCode()
  {
    return getValueInt(KEY_ORIGINAL_PIC, KEY_SAVE_ORIGIN);
  }

  public static void setNeedGPSHint(boolean key)
  {
    setKeyValue(KEY_NEED_HINT_GPS, key);
  }

  public static boolean needGPSHint()
  {
    // False when unset.
    return getValueBoolean(KEY_NEED_HINT_GPS);
  }

  public static void setCostomizeWatermarkWords(String key, String value)
  {
    setKeyValue(KEY_COSTOMIZE_WATERMARK_WORDS + key, value);
  }

  /**
   * Reads the prefixed entry and cuts off everything from the first "_$SUF$_" marker onward. For
   * example, a stored "Hello_$SUF$_x" returns "Hello". A value without the marker comes back
   * unchanged, and a missing entry returns null.
   */
  public static String getCostomizeWatermarkWords(String key)
  {
    String value = getValue(KEY_COSTOMIZE_WATERMARK_WORDS + key);
    if (value == null || value.indexOf("_$SUF$_") == -1)
    {
      return value;
    }
    return value.substring(0, value.indexOf("_$SUF$_"));
  }

  public static void setLastSunriseTime(String time)
  {
    setKeyValue(KEY_LAST_TIME_SUNRISE, time);
  }

  public static String getLastSunriseTime()
  {
    return getValue(KEY_LAST_TIME_SUNRISE);
  }

  public static void setLastSunsetTime(String time)
  {
    setKeyValue(KEY_LAST_TIME_SUNSET, time);
  }

  public static String getLastSunsetTime()
  {
    return getValue(KEY_LAST_TIME_SUNSET);
  }

  public static void setKeyAppActivated(boolean key)
  {
    setKeyValue(KEY_APP_ACTIVATED, key);
  }

  /**
   * Reads the flag written by setKeyAppActivated, and is false when unset.
   */
  public static boolean isAppActivateReported()
  {
    return getValueBoolean(KEY_APP_ACTIVATED);
  }
}
