/*
 * Computes a weighted character sum of a string, each char weighted by its index.
 */
package com.tencent.zebra.util;

import android.text.TextUtils;

import com.tencent.zebra.util.logging.Logger;

public final class StringUtil
{
  private static final String TAG = "StringUtil";
  
  /**
   * Returns -1 for null or empty, otherwise the sum of index × char, e.g. "ab" gives 0×97 + 1×98 =
   * 98; the first char never counts, so "a" gives 0. Throws rather than overflowing past
   * Integer.MAX_VALUE.
   */
  public static int calStringInt(String str)
  {
    long beforeTime = System.currentTimeMillis();
    if (TextUtils.isEmpty(str)) {
      return -1;
    }
    int index = 0;
    for (int j = 0; j < str.length(); j++)
    {
      int tempAdd = j * str.charAt(j);
      if (index > 2147483647 - tempAdd) {
        throw new RuntimeException("calStringInt String too long!!!!, String = " + str);
      }
      index += tempAdd;
    }
    long afterTime = System.currentTimeMillis();
    Logger.debug("StringUtil", "calStringInt time cost = " + (afterTime - beforeTime) + ", String = " + str);
    
    return index;
  }
}
