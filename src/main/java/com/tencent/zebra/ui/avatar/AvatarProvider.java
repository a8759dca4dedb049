/*
 * Lists and deletes saved avatar images in the Avatar folder under the app's storage path, keeping
 * one static filelist shared by all callers. getFileList rebuilds that list as a leading null
 * entry followed by at most 20 files, newest first, deleting any older files past 20.
 * deleteAvatarFile removes one file; when it was the fragment's picked avatar, it rebuilds the
 * list and moves the pick to a neighbour or clears it. The constructor also empties the shared
 * list.
 */
package com.tencent.zebra.ui.avatar;

import android.text.TextUtils;

import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class AvatarProvider
{
  private static final String TAG = "AvatarProvider";
  private static final String AVATAR_FOLDER_NAME = "Avatar";
  private static final String AVATAR_TEMP_FOLDER_NAME = "Avatar_Temp";
  public static final String JPEG_FILE_PREFIX = "IMG_AVATAR_";
  public static final String JPEG_FILE_SUFFIX = ".jpg";
  public static final String mAvatarDirPath = DataManager.DEFAULT_STORATE_PATH + File.separator + AVATAR_FOLDER_NAME;
  public static final String mAvatarDirTempPath = DataManager.DEFAULT_STORATE_PATH + File.separator + AVATAR_TEMP_FOLDER_NAME;
  public static final int MAX_AVATAR_COUNT = 20;
  private static ArrayList<String> filelist = new ArrayList<String>();

  public AvatarProvider()
  {
    // Clearing the static list here empties it for every caller, not just this instance.
    filelist.clear();
  }

  public static ArrayList<String> getFileList()
  {
    filelist.clear();
    // Index 0 always holds null, so file paths start at index 1 and a list of size 1 means there
    // are no avatars.
    filelist.add(null);

    File dir = new File(mAvatarDirPath);
    if ((dir != null) && (!dir.exists()))
    {
      dir.mkdirs();
    }

    if (dir.isDirectory())
    {
      File[] files = dir.listFiles();

      // listFiles returns null on an I/O error; both that case and an empty folder leave the list
      // holding only the null slot.
      if ((files == null) || (files.length <= 0))
      {
        Logger.e("AvatarProvider", "The mAvatarDirPath has no avatar files");
        return filelist;
      }

      // Newest files first
      Arrays.sort(files, new Comparator<File>()
      {
        @Override
        public int compare(File first, File second)
        {
          // Comparing second to first sorts by modification time in descending order.
          long firstModified = first.lastModified();
          long secondModified = second.lastModified();
          return Long.valueOf(secondModified).compareTo(Long.valueOf(firstModified));
        }
      });
      if (files.length > 20)
      {
        // For example, with 23 files, indices 20 to 22 (the three oldest) are deleted; a failed
        // delete is only logged.
        for (int i = 20; i <= files.length - 1; i++)
        {
          boolean isDelete = files[i].delete();
          if (isDelete)
            Logger.d("AvatarProvider", "delete successful = " + i);
          else {
            Logger.d("AvatarProvider", "delete failed = " + i);
          }
        }
      }

      // Copies at most the 20 newest paths, so the list never exceeds 21 entries.
      for (int j = 0; (j <= files.length - 1) && (j <= 19); j++)
      {
        String strFileName = files[j].getAbsolutePath();
        Logger.d("AvatarProvider", "--- j = " + j + ", filePath = " + strFileName);
        filelist.add(strFileName);
      }

    }

    Logger.d("AvatarProvider", "filelist.size = " + filelist.size());

    return filelist;
  }

  public static boolean deleteAvatarFile(AvatarMgrFragment fragment, String path)
  {
    boolean isDelete = false;
    Logger.i("AvatarProvider", "[deleteAvatarFile] + Begin");

    int deleteIndex = 0;
    if (!TextUtils.isEmpty(path))
    {
      File file = new File(path);
      if ((file == null) || (!file.isFile()))
      {
        Logger.i("AvatarProvider", "[deleteAvatarFile] file is null or is not file");
        return false;
      }

      // This is the position in the list as last built; it is -1 when the path is absent.
      deleteIndex = filelist.indexOf(path);
      isDelete = file.delete();
      Logger.d("AvatarProvider", "[deleteAvatarFile] deleteIndex = " + deleteIndex + ",successful = " + isDelete);
      String pickPath = null;
      if (fragment != null)
      {
        pickPath = fragment.readPickAvatarPath();
      }
      if ((pickPath != null) && (path.equalsIgnoreCase(pickPath)))
      {
        getFileList();

        // After rebuilding, the pick moves to the next newer file (index - 1), or stays at index 1
        // when the newest was deleted. For example, deleting index 4 picks index 3; deleteIndex -1
        // gives -2, which fails the check below.
        int newIndex = deleteIndex == 1 ? deleteIndex : deleteIndex - 1;
        int listSize = filelist.size();
        // If no valid neighbour exists and only the null slot remains, the pick is cleared; in any
        // other case it is left unchanged.
        if ((filelist != null) && (listSize > 1) && (newIndex > 0) && (newIndex <= listSize - 1))
        {
          String firstPath = filelist.get(newIndex);
          if ((firstPath != null) && (!TextUtils.isEmpty(firstPath)))
            fragment.updatePickAvatarPath(firstPath);
        }
        else if ((filelist.size() == 1) && 
          (fragment != null))
        {
          fragment.removePickAvatarPath();
        }

      }

    }

    // False for an empty path, a path that is not a regular file, or a failed delete.
    return isDelete;
  }
}
