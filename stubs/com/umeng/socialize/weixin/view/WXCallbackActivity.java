/*
 * Stand-in for the share SDK's WeChat callback screen (the SDK is not available here). No WeChat
 * share is made by the stand-in, so the screen has nothing to hand on and closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
