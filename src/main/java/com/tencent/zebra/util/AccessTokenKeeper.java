/*
 * Deletes every entry in the shared-preferences file named by PREFERENCES_NAME and commits
 * synchronously, so the file is emptied before clear returns.
 */
package com.tencent.zebra.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void clear(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
}
