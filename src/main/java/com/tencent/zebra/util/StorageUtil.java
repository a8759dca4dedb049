/*
 * Checks external storage before a photo is taken: it must be mounted and have at least 10 MiB
 * free, and when either check fails a short toast is posted to the main thread and false is
 * returned.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import com.tencent.ibg.camera.R;

import java.io.File;

public class StorageUtil
{
  private static final String TAG = "StorageUtil";
  /**
   * 10485760 bytes = 10 × 1024 × 1024, i.e. 10 MiB.
   */
  public static final long LOW_STORAGE_THRESHOLD = 10485760L;
  
  /**
   * The toast is posted rather than shown, so this can be called off the main thread; false is
   * returned before the toast appears.
   */
  public static boolean isSdcardCanTakePhoto(Context context)
  {
    if (isSdCardAvailable())
    {
      Log.d("StorageUtil", "[isSdcardCanTakePhoto] isSdCardAvailable true");
      if (!isSdCardStorageEnough(10485760L))
      {
        new Handler(context.getMainLooper()).post(new Runnable()
        {
          public void run()
          {
            Toast.makeText(context, R.string.error_sdcard_not_enough_space, 0).show();
          }
        });
        return false;
      }
      return true;
    }
    Log.d("StorageUtil", "[isSdcardCanTakePhoto] isSdCardAvailable false");
    new Handler(context.getMainLooper()).post(new Runnable()
    {
      public void run()
      {
        Toast.makeText(context, R.string.error_sdcard_unavailable, 0).show();
      }
    });
    return false;
  }
  
  public static boolean isSdCardAvailable()
  {
    String state = Environment.getExternalStorageState();
    Log.d("StorageUtil", "[isSdCardAvailable] state = " + state);
    // Only the "mounted" state counts, so a read-only mount returns false.
    return "mounted".equals(state);
  }
  
  public static boolean isSdCardStorageEnough(long size)
  {
    File file = Environment.getExternalStorageDirectory();
    StatFs stat = new StatFs(file.getAbsolutePath());
    // The block count is widened to long before multiplying so large cards don't overflow int,
    // e.g. 3,000,000 blocks × 4096 bytes ≈ 12.3 GB.
    return (long) stat.getAvailableBlocks() * stat.getBlockSize() >= size;
  }
}
