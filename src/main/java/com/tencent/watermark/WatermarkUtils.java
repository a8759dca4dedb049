/*
 * Helpers for watermark resources and input types: getClickType turns a type string into an
 * integer click code, and the file helpers look for a resource first on storage through
 * getWatermarkResFile, then in the app's assets under sid/filename. generateWatermarkResPath only
 * builds the storage path and does not check it.
 */
package com.tencent.watermark;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class WatermarkUtils
{
  private static final String TAG = "WatermarkUtils";
  public static final String LOGIC_NULL = "null";
  public static final String WM_INVISIBLE = "invisible";
  public static final String WM_VISIBLE = "visible";

  /**
   * Null and unknown types return -1, because each test calls equals on the literal. The codes do
   * not follow the order of the checks: "text" and "circleLabel" share 1, and "stampLongText"
   * gives 16 while "stampShortText" gives 17.
   */
  public static int getClickType(String type)
  {
    if ("memorialDay".equals(type))
      return 2;
    if (("text".equals(type)) || ("circleLabel".equals(type)))
      return 1;
    if ("number".equals(type))
      return 3;
    if ("location".equals(type))
      return 4;
    if ("longText".equals(type))
      return 5;
    if ("hometown".equals(type))
      return 6;
    if ("AccountLogin".equals(type))
      return 7;
    if ("accountTagNickName".equals(type))
      return 20;
    if ("accountTagAccount".equals(type))
      return 21;
    if ("accountTagWeibo".equals(type))
      return 22;
    if ("starrating".equals(type))
      return 8;
    if ("enumpicker".equals(type))
      return 9;
    if ("timeEnumpicker".equals(type))
      return 14;
    if ("enumselector".equals(type))
      return 10;
    if ("stampShortText".equals(type))
      return 17;
    if ("stampLongText".equals(type))
      return 16;
    if ("fangyan".equals(type))
      return 11;
    if ("verticalText".equals(type))
      return 12;
    if ("stamptext".equals(type))
      return 13;
    if ("foodMoodVerticalText".equals(type))
      return 15;
    if ("avatar".equals(type))
      return 18;
    if ("lyric".equals(type))
      return 19;
    return -1;
  }

  /**
   * filename must not be null, since getWatermarkResFile then returns null and file.exists() would
   * throw. A missing asset makes open throw; the exception is printed and false is returned. The
   * stream is opened only to test presence and is closed in finally.
   */
  public static boolean isWatermarkFileExist(Context context, String sid, String filename)
  {
    boolean isFileExist = false;
    File file = getWatermarkResFile(sid, filename);
    if ((file.exists()) && (file.isFile()))
    {
      Logger.d("WatermarkUtils", "isWatermarkFileExist, check scene data sid = " + sid + ", image = " + filename + " exist in sdcard");
      return true;
    }
    InputStream inputStream = null;
    try
    {
      inputStream = context.getAssets().open(sid + File.separator + filename);
      if (inputStream != null)
      {
        Logger.d("WatermarkUtils", "isWatermarkFileExist, check scene data sid = " + sid + ", image = " + filename + " exist in assert");
        isFileExist = true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (inputStream != null)
      {
        try
        {
          inputStream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return isFileExist;
  }

  /**
   * Returns an absolute path for a file on storage but a relative asset path such as "s1/bg.png"
   * when only the asset exists, which must be opened through the AssetManager rather than as a
   * File; null when neither exists.
   */
  public static String getWatermarkResFilePath(Context context, String sid, String filename)
  {
    String path = null;
    File file = getWatermarkResFile(sid, filename);
    if ((file.exists()) && (file.isFile()))
    {
      Logger.d("WatermarkUtils", "isWatermarkFileExist, check scene data sid = " + sid + ", image = " + filename + " exist in sdcard");
      return file.getAbsolutePath();
    }
    InputStream inputStream = null;
    try
    {
      inputStream = context.getAssets().open(sid + File.separator + filename);
      if (inputStream != null)
      {
        Logger.d("WatermarkUtils", "isWatermarkFileExist, check scene data sid = " + sid + ", image = " + filename + " exist in assert");
        path = sid + File.separator + filename;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (inputStream != null)
      {
        try
        {
          inputStream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    return path;
  }

  /**
   * Tries up to four candidates and returns the first that exists, or the last one tried if none
   * does, so callers must check exists(). For "bg.png": "bg.png", "bg", then
   * DEFAULT_STORATE_PATH/sid/bg.png and DEFAULT_STORATE_PATH/sid/bg. With no dot, or a leading dot
   * as in ".nomedia", the stripped name is empty and its candidates are skipped.
   */
  public static File getWatermarkResFile(String sid, String filename)
  {
    if (filename == null)
      return null;
    String filenameWithoutPostfix = null;
    if (filename.lastIndexOf(".") != -1)
      filenameWithoutPostfix = filename.substring(0, filename.lastIndexOf("."));
    File file = new File(filename);
    if (!file.exists())
    {
      if (!TextUtils.isEmpty(filenameWithoutPostfix))
        file = new File(filenameWithoutPostfix);
      if (!file.exists())
      {
        file = new File(DataManager.DEFAULT_STORATE_PATH + File.separator + sid + File.separator + filename);
        if ((!file.exists()) && (!TextUtils.isEmpty(filenameWithoutPostfix)))
          file = new File(DataManager.DEFAULT_STORATE_PATH + File.separator + sid + File.separator + filenameWithoutPostfix);
      }
    }
    return file;
  }

  public static String generateWatermarkResPath(String sid, String picPath)
  {
    return DataManager.DEFAULT_STORATE_PATH + File.separator + sid + File.separator + picPath;
  }
}
