/*
 * Reads this app's own version name and code from the package manager, returning "" or -1 if the
 * package lookup fails.
 */
package com.dorsarix.miningcircle.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 当前安装版本的名称和版本号
 */
public class Common {

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Suppresses the deprecation warning for reading the int versionCode field.
	 */
	@SuppressWarnings("deprecation")
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
