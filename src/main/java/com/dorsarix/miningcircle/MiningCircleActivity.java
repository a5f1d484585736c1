/*
 * Base activity that reports every resume and pause to JPush after the platform call, so
 * subclasses get push session tracking without extra code.
 */
package com.dorsarix.miningcircle;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;

/**
 * 各页面的基类：和 MainActivity 一样，把 onResume/onPause 报给推送
 */
public class MiningCircleActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
