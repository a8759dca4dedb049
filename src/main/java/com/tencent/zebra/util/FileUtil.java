/*
 * Recursively deletes a directory tree given as a path or a File. Also checks whether a path
 * starts with DataManager.DEFAULT_STORATE_PATH and exists.
 */
package com.tencent.zebra.util;

import android.text.TextUtils;

import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.logging.Logger;

import java.io.File;

/**
 * 对文件类的一些工具方法。
 */
public final class FileUtil {
    private static final String TAG = "FileUtil";

    public static boolean deleteDirectory(String directory) {
        // A null or empty path returns false without touching the file system.
        if (null == directory || TextUtils.isEmpty(directory)) {
            return false;
        }
        File dir = new File(directory);
        return deleteDirectory(dir);
    }

    /**
     * Deletes depth-first, because a directory must be empty before File.delete can remove it. The
     * result reflects only the final delete of the directory itself. A failed child delete is
     * ignored but makes that final delete fail. When listFiles returns null, as for a plain file,
     * the entry is deleted directly.
     */
    public static boolean deleteDirectory(File directory) {
        boolean flag = false;
        if (null != directory) {
            if (directory.exists()) {
                Logger.debug(TAG, "deleteDirectory for path = " + directory.getAbsolutePath());
                File[] files = directory.listFiles();
                if (null == files) {
                    return directory.delete();
                } else {
                    int size = files.length;
                    for (int i = 0; i < size; ++i) {
                        if (files[i].isDirectory()) {
                            deleteDirectory(files[i]);
                        } else {
                            files[i].delete();
                        }
                    }
                }
            }
            flag = directory.delete();
        }
        return flag;
    }

    public static boolean isSdcardFileLegal(String path) {
        // Returns true only when the path is non-null, begins with the text of
        // DEFAULT_STORATE_PATH and names something that exists.
        if (null != path && path.startsWith(DataManager.DEFAULT_STORATE_PATH) && new File(path).exists()) {
            return true;
        }
        return false;
    }

}
