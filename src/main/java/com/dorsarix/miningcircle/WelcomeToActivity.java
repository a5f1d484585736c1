/*
 * Splash screen with no title bar that shows its layout and finishes itself after a fixed delay,
 * leaving the activity that started it underneath.
 */
package com.dorsarix.miningcircle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.example.miningcircle.R;

/**
 * 欢迎页：盖在 MainActivity 上，停留片刻后自己关闭
 */
public class WelcomeToActivity extends Activity {

	/**
	 * Milliseconds the screen stays up before finish() runs.
	 */
	private static final long SHOW_TIME = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_miningcircle_welcom);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, SHOW_TIME);
	}
}
