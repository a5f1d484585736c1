/*
 * Shows a prompt with two buttons whose texts arrive as intent extras, and reports the user's
 * choice to the caller as a result code before finishing. The left button returns 3 when the
 * outlogin extra is 3 and 1 otherwise; the right button returns 2.
 */
package com.dorsarix.miningcircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.example.miningcircle.R;
import com.dorsarix.miningcircle.MiningCircleActivity;

/*
 * 功能描述：首页列表提示退出登录弹出的Dialog
 */
public class HomeHintDialog extends MiningCircleActivity implements OnClickListener {
	
	//传递的值
	private String hintCon;//提示语
	private String btn1;	//左边按钮
	private String btn2;	//右边按钮
	
	private int outlogin;
	
	//dialog控件属性
	private TextView dialogTitle,leftBtn,rightBtn;
	
	//重写oncreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_dialog);
		//接收传递的值
		Intent mintent = getIntent();
		hintCon = mintent.getStringExtra("hintCon");
		btn1 = mintent.getStringExtra("btn1");
		btn2 = mintent.getStringExtra("btn2");
		//默认值为0
		outlogin = mintent.getIntExtra("outlogin", 0);
		initUI();

	}

	/**
	 * 名称：initUI
	 * 功能描述:初始化ui
	 * 
	 *@return void
	 */
	private void initUI() {
		dialogTitle = (TextView) findViewById(R.id.dialog_title);
		dialogTitle.setText(hintCon);
		// The title registers this listener, but onClick has no case for its id, so tapping it
		// does nothing.
		dialogTitle.setOnClickListener(this);
		
		leftBtn = (TextView) findViewById(R.id.btn_left);
		leftBtn.setText(btn1);
		leftBtn.setOnClickListener(this);
		
		rightBtn = (TextView) findViewById(R.id.btn_right);
		rightBtn.setText(btn2);
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			//左边按钮按下的时候
			if(outlogin==3){
				// The caller tells the two left-button meanings apart by this code.
				setResult(3);
			}else{
				setResult(1);
			}
			finish();
			break;
		case R.id.btn_right:
			setResult(2);
			finish();
			break;
		default:
			break;
		}
	}
	
}
