/*
 * Shows a title-less message screen whose text and left-button label come from the intent extras
 * "hintCon" and "btn1". Tapping the left button finishes it with result code 1; taps on the
 * message text do nothing.
 */
package com.dorsarix.miningcircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.miningcircle.R;
import com.dorsarix.miningcircle.MiningCircleActivity;

/**
 * 弹窗提示
 *
 */
public class MiningCircleDialog extends MiningCircleActivity implements View.OnClickListener{

	private String hintCon;
	private TextView dialogTitle;
	private TextView leftBtn;
	
	private String btn1;
	private String btn2;
	
	private int outlogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_miningcircle_dialog);
		Intent mintent=getIntent();
		// A missing extra yields null, which setText shows as empty text.
		hintCon=mintent.getStringExtra("hintCon");
		btn1=mintent.getStringExtra("btn1");
		initUI();
	}
	private void initUI() {
		dialogTitle=(TextView) findViewById(R.id.dialog_title);
		dialogTitle.setText(hintCon);
		dialogTitle.setOnClickListener(this);
		leftBtn=(TextView) findViewById(R.id.btn_left);
		leftBtn.setText(btn1);
		leftBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Result code 1 tells the caller's onActivityResult that the left button was chosen;
			// leaving by back returns the default canceled result.
			setResult(1);
			finish();
			break;
		
			
		default:
			break;
		}
		
	}

}
