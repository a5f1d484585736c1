/*
 * Shows the same password-change layout as ModifyFundPswActivity without a title bar, but binds no
 * views, listeners or requests.
 */
package com.dorsarix.miningcircle.activity;

import android.os.Bundle;
import android.view.Window;

import com.example.miningcircle.R;
import com.dorsarix.miningcircle.MiningCircleActivity;

public class ModifyLoginPswActivity extends MiningCircleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_miningcircle_modifi_psw);

	}
}
