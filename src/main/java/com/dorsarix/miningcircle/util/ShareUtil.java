/*
 * Singleton that opens the share panel with the app's description text followed by a URL; each
 * getInstance call replaces the context and activity the next showShareGrid uses.
 */
package com.dorsarix.miningcircle.util;

import android.app.Activity;
import android.content.Context;

import com.example.miningcircle.R;
import com.umeng.socialize.ShareService;

/**
 * 分享面板：分享应用的介绍和链接
 */
public class ShareUtil {

	/**
	 * One ShareService for every caller, so content set by one call stays until the next call
	 * overwrites it.
	 */
	public static ShareService mController = new ShareService();

	private static ShareUtil instance;

	private Context mContext;
	private Activity mActivity;

	private ShareUtil() {
	}

	public static synchronized ShareUtil getInstance(Context context,
			Activity activity) {
		if (instance == null) {
			instance = new ShareUtil();
		}
		instance.mContext = context;
		instance.mActivity = activity;
		return instance;
	}

	public void showShareGrid(String url) {
		mController.setShareContent(mContext.getString(R.string.app_content)
				+ " " + url);
		mController.openShare(mActivity);
	}
}
