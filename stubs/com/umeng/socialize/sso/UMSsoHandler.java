/*
 * Stand-in for the share SDK's sign-in handler type (the SDK is not available here).
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
