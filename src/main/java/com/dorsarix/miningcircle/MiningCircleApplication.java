/*
 * Holds a static reference to the application object, set in onCreate, and starts the push client
 * there. Login state (user name, password, token, remember flag) lives in the private "userinfo"
 * preferences; each setter commits there and caches the value in a field, while each getter
 * re-reads the preferences, so the cached fields are not the source of truth.
 */
package com.dorsarix.miningcircle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.utils.Log;

public class MiningCircleApplication extends Application {
	/**
	 * Null until onCreate runs, so getInstance returns null before then.
	 */
	public static MiningCircleApplication instance = null;
	private static final String PREF_REMENBER = "isremenber";

	private static final String PREF_TOKEN = "token";

	public final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";

	private String userName = null;

	private String token = null;

	private String password = null;

	private Context mApplicationContext;

	private boolean isRemenberUser;

	public static final String SHARE_NAME = "share_user_info";

	public MiningCircleApplication() {

	}

	public static MiningCircleApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApplicationContext = this;

		instance = this;
		// Debug mode is set before init so it applies during initialization.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

	public void setUserName(String username) {
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PREF_USERNAME, username);
		editor.commit();
		userName = username;
	}

	public void setPassword(String pwd) {
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PREF_PWD, pwd);
		editor.commit();
		password = pwd;
	}

	public void setToken(String token) {
		SharedPreferences sp = mApplicationContext.getSharedPreferences(
				"userinfo", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PREF_TOKEN, token);
		editor.commit();
		this.token = token;

	}

	public String getToken() {
		SharedPreferences sp = this.getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		token = sp.getString(PREF_TOKEN, null);
		return token;
	}

	public void setIsRemenber(boolean isRemenber) {
		SharedPreferences sp = mApplicationContext.getSharedPreferences(
				"userinfo", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREF_REMENBER, isRemenber);
		editor.commit();
	}

	public boolean getIsRemenber() {
		SharedPreferences sp = this.getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		// Defaults to true, so with no stored flag the user counts as remembered and the exit path
		// in MainActivity keeps the stored data.
		isRemenberUser = sp.getBoolean(PREF_REMENBER, true);
		return isRemenberUser;
	}

	public String getUserName() {
		SharedPreferences sp = this.getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		// Null when no name is stored; MainActivity checks this to choose between the login screen
		// and the user center.
		userName = sp.getString(PREF_USERNAME, null);
		return userName;
	}

	public String getPassword() {
		SharedPreferences sp = this.getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		password = sp.getString(PREF_PWD, null);
		return password;
	}

	/**
	 * Removes every key in "userinfo", including the remember flag, so getIsRemenber returns true
	 * afterwards.
	 */
	public void clearShare() {
		SharedPreferences preferences = getSharedPreferences("userinfo",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit();
		ed.clear();
		ed.commit();
		Log.e("lkl", "share 被清掉了");
	}
}
