/*
 * Checks whether the Instagram app is installed: getPackageInfo throws NameNotFoundException for
 * an absent package, which maps to false.
 */
package com.tencent.ibg.camera.logic.sharemodule;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Instagram is reached by intent only; this tells whether its app is installed.
 */
public class InstagramHelper
{
	public static final String INSTAGRAM_PACKAGE = "com.instagram.android";

	public static boolean isInstalled(Context context)
	{
		try
		{
			context.getPackageManager().getPackageInfo(INSTAGRAM_PACKAGE, 0);
			return true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
