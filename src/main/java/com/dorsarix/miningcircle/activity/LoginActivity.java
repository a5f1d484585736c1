/*
 * Collects a user name and password, posts them as a login command to the proxy endpoint, and on
 * success stores name, password, token and remember flag in the application object, then finishes.
 * onCreate inflates the layout before initUi wires the click handlers; onClick checks both fields
 * and then calls userLogin, whose callback runs when the response arrives. The forgot-password and
 * register links open fixed pages in WebViewActiity. HomeActivity reads the stored name in
 * onResume, so finishing here updates its title icon.
 */
package com.dorsarix.miningcircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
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

/**
 * 登录页面
 */
public class LoginActivity extends MiningCircleActivity implements OnClickListener {

	private Activity mActivity;
	//title控件
	private ImageView leftImage, titleImage,rightImage;
	
	//登录界面控件
	private EditText edit_username,edit_psw;
	private CheckBox remenberPsw;
	private Button loginId;
	private TextView find_psw,reqister;
	
	//重写
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_miningcircle_login);
		
		mActivity = this;
		//初始化UI
		initUi();
	}
	/**
	 * 初始化UI方法
	 */
	private void initUi() {
		//标题
		View view = findViewById(R.id.home_title);
		//左边返回按钮图标
		leftImage = (ImageView) view.findViewById(R.id.left_image);
		//右边图标并设置为透明
		rightImage = (ImageView) view.findViewById(R.id.right_image);
		// INVISIBLE rather than GONE keeps the icon's space in the title layout.
		rightImage.setVisibility(View.INVISIBLE);
		
		leftImage.setBackgroundResource(R.drawable.back);
		//返回按钮添加点击事件
		leftImage.setOnClickListener(this);
		//登录界面的控件
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_psw = (EditText) findViewById(R.id.edit_psw);
		remenberPsw = (CheckBox) findViewById(R.id.checkBox1);
		loginId = (Button) findViewById(R.id.login_id);
		loginId.setOnClickListener(this);
		loginId.setClickable(true);
		find_psw = (TextView) findViewById(R.id.find_psw);
		find_psw.setOnClickListener(this);
		reqister = (TextView) findViewById(R.id.reqister);
		reqister.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回键
		case R.id.left_image:
			finish();
			break;
		//登录
		case R.id.login_id:
			// Only an exactly empty field is rejected; a field of spaces passes to the request.
			if(edit_username.getText().toString().equals("")){
				Toast.makeText(mActivity, "请输入用户名", Toast.LENGTH_SHORT).show();
				// This break leaves the switch, so no request is sent until both fields are
				// filled.
				break;
			}else if (edit_psw.getText().toString().equals("")) {
				Toast.makeText(mActivity, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}else{
				try {
					// The texts are read again here, so what is sent is exactly what was checked.
					userLogin(edit_username.getText().toString(),edit_psw.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
			//忘记密码
		case R.id.find_psw:
			Log.e("applog", "忘记密码点击事件");
			Intent mintent = new Intent(mActivity, WebViewActiity.class);
			mintent.putExtra("url", "http://app.example/m3/user.do?fpwd1&uap=android");
			mintent.putExtra("titlename", "忘记密码");
			startActivity(mintent);
			break;
		case R.id.reqister:
			Log.e("applog", "注册点击事件");
			Intent mintentRegister = new Intent(mActivity, WebViewActiity.class);
			mintentRegister.putExtra("url", "http://app.example/m3/user.do?registerui&uap=android");
			mintentRegister.putExtra("titlename", "注册");
			startActivity(mintentRegister);
			break;
		default:
			break;
		}
	}
	/**
	 * 登录方法 ，请求网络
	 * @throws JSONException 
	 */
	private void userLogin(final String userName, final String pasWord) throws JSONException {
		Map<String, String > params = new HashMap<String, String>();
		params.put("cmd", "login");
		params.put("username", userName);
		params.put("password", pasWord);
		
		VolleyUtil.getInstance(mActivity).doRequst(Request.Method.POST, "http://app.example/m3/appproxy.do?v3",
				params, new VolleyUtil.VolleyCallBack() {			
			@Override
			public void onSuccess(JSONObject result) {
				Map mapdata = CkxTrans.getMap(""+result);
				// A ret of "0" counts as success; any other value shows the server's msg and
				// clears the password field.
				if(mapdata.get("ret").toString().equals("0")){
					// The token is turned into a string with + "", so a missing tk is stored as
					// "null".
					String token = mapdata.get("tk")+"";
					MiningCircleApplication.getInstance().setUserName(userName);
					MiningCircleApplication.getInstance().setPassword(pasWord);
					MiningCircleApplication.getInstance().setToken(token);
					
					// The checkbox is read when the response arrives, not when the button was
					// pressed.
					if(remenberPsw.isChecked()){
						MiningCircleApplication.getInstance().setIsRemenber(true);
					}else{
						MiningCircleApplication.getInstance().setIsRemenber(false);
					}
					Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
					
					// Finishing returns to the screen that started login, such as HomeActivity,
					// whose onResume then sees the new name.
					finish();
				}else{
					Toast.makeText(mActivity, mapdata.get("msg").toString(), Toast.LENGTH_SHORT).show();
					edit_psw.setText("");
				}
			}
			@Override
			public void OnError(VolleyError error) {
				// A network failure keeps both fields so the user can retry.
				Toast.makeText(mActivity, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}, true);
	}
}
