/*
 * Stand-in for the push SDK's JPushInterface (the SDK is not available here). It only records
 * the calls the app makes in the log; no push service is reached and no message arrives.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		log("init " + context.getPackageName());
	}

	public static void onResume(Context context) {
		log("onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		log("onPause " + context.getClass().getSimpleName());
	}

	private static void log(String msg) {
		if (debugMode) {
			Log.d(TAG, msg);
		}
	}
}
