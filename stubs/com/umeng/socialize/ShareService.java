/*
 * Stand-in for the share SDK's service (the SDK is not available here). Its share board hands
 * the share text to Android's own share chooser (ACTION_SEND); there is no third-party sign-in.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

public class ShareService {

	private ShareConfig config = new ShareConfig();
	private String shareContent;

	public ShareConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void openShare(Activity activity) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}
}
