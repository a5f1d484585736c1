/*
 * Shows the loading layout without a title bar; it has no other behavior.
 */
package com.dorsarix.miningcircle.activity;

import android.os.Bundle;
import android.view.Window;

import com.example.miningcircle.R;
import com.dorsarix.miningcircle.MiningCircleActivity;

/**
 * 加载界面
 */
public class MiningCircleLoadingActivity extends MiningCircleActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_miningcircle_loading);
	}

}
