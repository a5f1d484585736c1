/*
 * Settings screen that routes taps on its rows to other screens, gating the password, feedback and
 * logout rows on a stored user name. Without a user name, a HomeHintDialog asks the user to log
 * in. With one, the login-password and fund-password rows both open ModifyFundPswActivity, with
 * different command and key extras. Dialog results return through onActivityResult: result 1 opens
 * LoginActivity, and result 3 runs outLogin, which posts a logout command and, on success, calls
 * clearShare and returns to login.
 */
package com.dorsarix.miningcircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.example.miningcircle.R;
import com.dorsarix.miningcircle.MiningCircleActivity;
import com.dorsarix.miningcircle.MiningCircleApplication;
import com.dorsarix.miningcircle.util.CkxTrans;
import com.dorsarix.miningcircle.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends MiningCircleActivity implements
		OnClickListener {
	private Activity mActivity;
	private ImageView rightImage;
	private ImageView titleImage;
	private ImageView leftImage;
	private TextView titleName;
	private RelativeLayout ll_my_money_psw;
	private RelativeLayout ll_my_login_psw;
	private RelativeLayout feed_back;
	private RelativeLayout about_us;
	private RelativeLayout out_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView; here it also comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_miningcircle_set);
		// mActivity is set after initUi, which does not use it. It is read only in click, result
		// and network callbacks, which run later.
		initUi();
		mActivity = this;
	}

	public void initUi() {
		View title = findViewById(R.id.home_title);
		leftImage = (ImageView) title.findViewById(R.id.left_image);
		titleImage = (ImageView) title.findViewById(R.id.title_image);
		titleImage.setVisibility(View.INVISIBLE);
		rightImage = (ImageView) title.findViewById(R.id.right_image);
		rightImage.setVisibility(View.INVISIBLE);
		leftImage.setBackgroundResource(R.drawable.back);
		leftImage.setOnClickListener(this);
		titleName = (TextView) title.findViewById(R.id.title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setText("设置");
		ll_my_money_psw = (RelativeLayout) findViewById(R.id.ll_my_money_psw);
		ll_my_money_psw.setOnClickListener(this);
		ll_my_login_psw = (RelativeLayout) findViewById(R.id.ll_my_login_psw);
		ll_my_login_psw.setOnClickListener(this);
		about_us = (RelativeLayout) findViewById(R.id.about_us);
		about_us.setOnClickListener(this);
		feed_back = (RelativeLayout) findViewById(R.id.feed_back);
		feed_back.setOnClickListener(this);
		out_login = (RelativeLayout) findViewById(R.id.out_login);
		out_login.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.ll_my_login_psw:// 登录密码的修改
			// For a logged-out user, this row, the fund-password row and feedback all show the
			// same login prompt with request code 10. A result of 1 from that dialog makes
			// onActivityResult open LoginActivity.
			if (CkxTrans.isNull(MiningCircleApplication.getInstance()
					.getUserName())) {
				Intent outLogin = new Intent(mActivity,
						HomeHintDialog.class);
				outLogin.putExtra("hintCon", "抱歉，请您先登录。");
				outLogin.putExtra("btn1", "登录");
				outLogin.putExtra("btn2", "取消");
				startActivityForResult(outLogin, 10);
			} else {
				Intent modify_login_psw = new Intent(mActivity,
						ModifyFundPswActivity.class);
				// The "old" and "new" extras are request key names, not passwords;
				// ModifyFundPswActivity puts the typed values under them. The command "setpwd"
				// makes that screen require a new login after success.
				modify_login_psw.putExtra("titlename", "修改登录密码");
				modify_login_psw.putExtra("cmd", "setpwd");
				modify_login_psw.putExtra("old", "pwd_old");
				modify_login_psw.putExtra("new", "pwd_new");
				startActivity(modify_login_psw);
			}
			break;
		case R.id.ll_my_money_psw:// 资金密码的修改
			 if (CkxTrans.isNull(MiningCircleApplication.getInstance()
					.getUserName())) {
				 Intent outLogin = new Intent(mActivity,
							HomeHintDialog.class);
					outLogin.putExtra("hintCon", "抱歉，请您先登录。");
					outLogin.putExtra("btn1", "登录");
					outLogin.putExtra("btn2", "取消");
					startActivityForResult(outLogin, 10);
			 }else{
				 Intent modify_funds_psw = new Intent(mActivity,
							ModifyFundPswActivity.class);
					modify_funds_psw.putExtra("titlename", "修改资金密码");
					// "setmoneypwd" is the only command for which ModifyFundPswActivity just
					// closes after success instead of sending the user to login.
					modify_funds_psw.putExtra("cmd", "setmoneypwd");
					modify_funds_psw.putExtra("old", "moneypwd_old");
					modify_funds_psw.putExtra("new", "moneypwd_new");
					startActivity(modify_funds_psw);
			 }
			break;
		case R.id.about_us:// 关于我们
			Intent aboutUs = new Intent(mActivity, AboutActvity.class);
			startActivity(aboutUs);
			break;
		case R.id.feed_back:// 意见反馈
			if (CkxTrans.isNull(MiningCircleApplication.getInstance()
					.getUserName())) {
				 Intent outLogin = new Intent(mActivity,
							HomeHintDialog.class);
					outLogin.putExtra("hintCon", "抱歉，请您先登录。");
					outLogin.putExtra("btn1", "登录");
					outLogin.putExtra("btn2", "取消");
					startActivityForResult(outLogin, 10);
			}else{
				Intent feedBack = new Intent(mActivity, FeedBackActivity.class);
				startActivity(feedBack);

			}
			break;
		case R.id.out_login:// 退出
			// Logging out needs a stored user name; without one, a toast is shown and no dialog
			// opens.
			if (CkxTrans.isNull(MiningCircleApplication.getInstance()
					.getUserName())) {
				Toast.makeText(mActivity, "当前未登录", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent outLogin = new Intent(mActivity,
					HomeHintDialog.class);
			outLogin.putExtra("hintCon", "确认退出当前账号吗？");
			outLogin.putExtra("btn1", "确定");
			// The outlogin extra carries 3, the same value onActivityResult handles as a confirmed
			// logout.
			outLogin.putExtra("outlogin", 3);
			outLogin.putExtra("btn2", "取消");
			startActivityForResult(outLogin, 10);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so result 1 from any of these dialogs opens LoginActivity
		// and leaves this screen on the stack.
		if (resultCode == 1) {
			Intent mitent = new Intent(mActivity, LoginActivity.class);
			startActivity(mitent);

		} else if (resultCode == 3) {// 退出登录
			try {
				outLogin();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends only cmd=logout. The reply body is not inspected, so any response reaching onSuccess
	 * clears the stored data. On a network error the local session stays, and a toast is shown.
	 */
	private void outLogin() throws JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", "logout");
		VolleyUtil.getInstance(mActivity).doRequst(Method.POST,
				"http://portal.example/m3/appproxy.do?v3",
				params, new VolleyUtil.VolleyCallBack() {

					@Override
					public void onSuccess(JSONObject result) {
						MiningCircleApplication.getInstance().clearShare();
						Intent mintent = new Intent(mActivity,
								LoginActivity.class);
						startActivity(mintent);
						finish();
					}

					@Override
					public void OnError(VolleyError error) {
						Toast.makeText(mActivity, "退出登录失败，请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				}, true);
	}
}
