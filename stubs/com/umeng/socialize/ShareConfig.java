/*
 * Stand-in for the share SDK's settings (the SDK is not available here). The stand-in starts no
 * third-party sign-in, so no sign-in handler ever waits for an activity result.
 */
package com.umeng.socialize;

import com.umeng.socialize.sso.UMSsoHandler;

public class ShareConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
