/*
 * Lets a signed-in user change a password whose kind is set by the launching screen: the intent
 * supplies the title, the server command, and the two request keys for the old and new values.
 * onCreate reads these extras and builds the UI only when all four are present. onClick validates
 * the three fields and calls submitPsw, which posts them with the stored token. A success reply
 * opens MiningCircleDialog with request code 10 or 2. onActivityResult then either just closes the
 * screen or, for code 2, calls clearShare and returns to LoginActivity.
 */
package com.dorsarix.miningcircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ModifyFundPswActivity extends MiningCircleActivity implements
		OnClickListener {
	private ImageView titleImage;
	private Activity mActivity;
	private ImageView leftImage;
	private ImageView rightImage;
	private TextView titleName;
	private String titleNameTxt;
	private String oldPswTxt;
	private String newPswTxt;
	private EditText currentPsw;
	private EditText newPsw;
	private EditText surePsw;
	private Button submit;
	/**
	 * Server command from the intent; onSuccess also reads it, and only "setmoneypwd" skips the
	 * forced re-login.
	 */
	private String cmd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_miningcircle_modifi_psw);
		mActivity = this;
		Intent mintent = getIntent();
		titleNameTxt = mintent.getStringExtra("titlename");
		oldPswTxt = mintent.getStringExtra("old");
		newPswTxt = mintent.getStringExtra("new");
		cmd = mintent.getStringExtra("cmd");
		// If CkxTrans.isNull reports any of the four extras, initUI is skipped, so the layout
		// shows with no back or submit handlers attached.
		if (!CkxTrans.isNull(cmd) && !CkxTrans.isNull(titleNameTxt)
				&& !CkxTrans.isNull(oldPswTxt) && !CkxTrans.isNull(newPswTxt)) {
			initUI();
		}

	}

	private void initUI() {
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
		titleName.setText(titleNameTxt);

		currentPsw = (EditText) findViewById(R.id.edit_username);
		newPsw = (EditText) findViewById(R.id.edit_psw);
		surePsw = (EditText) findViewById(R.id.edit_sure_psw);
		submit = (Button) findViewById(R.id.modify_btn);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.modify_btn:// 提交

			// Checks run in order (current password, new password, then the match); each failure
			// shows a toast and returns before any request is built.
			if (CkxTrans.isNull(currentPsw.getText().toString())) {
				Toast.makeText(mActivity, "请输入当前密码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (CkxTrans.isNull(newPsw.getText().toString())) {
				Toast.makeText(mActivity, "请输入新密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// The confirmation field is only compared, never checked on its own. On a mismatch
			// both new-password fields are cleared, but the current password is kept.
			if (!newPsw.getText().toString()
					.equals(surePsw.getText().toString())) {
				Toast.makeText(mActivity, "两次密码不同，请重新输入",
						Toast.LENGTH_SHORT).show();
				newPsw.setText("");
				surePsw.setText("");
				return;
			}
			// A JSONException from submitPsw is only printed, so the user sees no message in that
			// case.
			try {
				submitPsw();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	private void submitPsw() throws JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", cmd);
		params.put("os", "android");
		// t is sent as the same fixed literal on every submission, while tk is read from the
		// application each time.
		params.put("t", "1325581558201");
		params.put("tk", MiningCircleApplication.getInstance().getToken());
		// the request keys for the old and new password come from the caller
		params.put(oldPswTxt, currentPsw.getText().toString());
		// With SetActivity's login-password extras the body carries pwd_old=<typed current> and
		// pwd_new=<typed new>. For the fund password the keys are moneypwd_old and moneypwd_new.
		params.put(newPswTxt, newPsw.getText().toString());
		VolleyUtil.getInstance(mActivity).doRequst(Method.POST,
				"http://portal.example/m3/appproxy.do?v3",
				params, new VolleyUtil.VolleyCallBack() {

					@Override
					public void onSuccess(JSONObject result) {
						// The reply is parsed from its string form. A missing ret becomes the text
						// "null" through concatenation, so only a literal "0" counts as success.
						Map<String, Object> map = CkxTrans.getMap(result + "");
						String ret = map.get("ret") + "";
						String msg = map.get("msg") + "";
						if (ret.equals("0")) {
							// Request code 10 leads to a plain close when the dialog returns
							// result 1. Any other command uses code 2, which also sends the user
							// back to login.
							if (cmd.equals("setmoneypwd")) {
								Intent mintent = new Intent(mActivity,
										MiningCircleDialog.class);
								mintent.putExtra("hintCon", "修改成功");
								mintent.putExtra("btn1", "确定");
								startActivityForResult(mintent, 10);
							} else {
								Intent mintent = new Intent(mActivity,
										MiningCircleDialog.class);
								mintent.putExtra("hintCon", "修改成功，需要重新登录");
								mintent.putExtra("btn1", "确定");
								startActivityForResult(mintent, 2);
							}

						} else {
							// On a non-zero ret, the server's msg is shown unchanged.
							Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void OnError(VolleyError error) {
						Toast.makeText(mActivity, "修改失败，请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				}, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1 && requestCode == 2) {// login password changed, log in again
			Intent mintent = new Intent(mActivity, LoginActivity.class);
			startActivity(mintent);
			MiningCircleApplication.getInstance().clearShare();
			finish();
		} else if (resultCode == 1) {
			finish();
		}
	}
}
