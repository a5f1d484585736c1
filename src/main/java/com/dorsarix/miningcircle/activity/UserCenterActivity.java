/*
 * Shows the user's account summary and links to web pages for bills, recharge, withdrawal, finance
 * and loans. initUI binds the title bar and rows once. onResume calls LoadData each time the
 * screen becomes visible, so balances are fetched again after returning from any of those pages.
 * LoadData posts the getaccount command with the stored token and writes the user name and the
 * total and available amounts into the views.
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

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends MiningCircleActivity implements
		OnClickListener {
	private ImageView imageLeft;
	private ImageView imageTitle;
	private ImageView imageRight;
	private Activity mActivity;
	private TextView right_text;
	private TextView titleName;
	private TextView recharge;
	private TextView withdraw;
	private RelativeLayout my_manager;
	private RelativeLayout my_loan;
	private TextView total_num;
	private TextView userMoney;
	private TextView username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_miningcircle_usercenter);
		mActivity = this;
		initUI();
	}

	private void initUI() {
		View view = findViewById(R.id.home_title);
		// Unlike right_text, these title views are found on the whole activity rather than inside
		// the home_title view. This relies on the IDs being unique in the layout.
		imageLeft = (ImageView) findViewById(R.id.left_image);
		imageLeft.setBackgroundResource(R.drawable.back);
		imageLeft.setOnClickListener(this);
		imageTitle = (ImageView) findViewById(R.id.title_image);
		imageTitle.setVisibility(View.INVISIBLE);
		imageRight = (ImageView) findViewById(R.id.right_image);
		imageRight.setVisibility(View.INVISIBLE);
		titleName = (TextView) findViewById(R.id.title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setText("用户中心");
		right_text = (TextView) view.findViewById(R.id.right_text);
		right_text.setVisibility(View.VISIBLE);
		right_text.setText("账单");
		right_text.setOnClickListener(this);

		userMoney = (TextView) findViewById(R.id.usable);
		total_num = (TextView) findViewById(R.id.total_num);
		recharge = (TextView) findViewById(R.id.recharge);
		recharge.setOnClickListener(this);
		withdraw = (TextView) findViewById(R.id.withdraw);
		withdraw.setOnClickListener(this);
		my_manager = (RelativeLayout) findViewById(R.id.my_manager);
		my_manager.setOnClickListener(this);
		my_loan = (RelativeLayout) findViewById(R.id.my_loan);
		my_loan.setOnClickListener(this);
		username = (TextView) findViewById(R.id.username);

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A JSONException is only printed, and the views keep their previous text.
			LoadData();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void LoadData() throws JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", "getaccount");
		params.put("os", "android");
		params.put("tk", MiningCircleApplication.getInstance().getToken());
		VolleyUtil.getInstance(mActivity).doRequst(Method.POST,
				"http://portal.example/m3/appproxy.do?v3",
				params, new VolleyUtil.VolleyCallBack() {

					@Override
					public void onSuccess(JSONObject result) {
						Map<String, Object> mapData = CkxTrans
								.getMap(result + "");
						// The available balance comes from the nested tbUerAccount object, parsed
						// again from its string form; the total and user name are top-level
						// fields.
						Map<String, Object> tbUser = CkxTrans
								.getMap(mapData.get("tbUerAccount") + "");
						// Values are read as strings by concatenation, so a missing key gives the
						// text "null" rather than a Java null.
						String all = mapData.get("totalasset") + "";
						String useble = tbUser.get("availableBalance") + "";
						String userName = mapData.get("userName") + "";
						if (!CkxTrans.isNull(userName)) {
							username.setText(userName);
						}
						// Amounts are rounded only when both pass the check. For example,
						// totalasset 1234.565 shows as "1234.57", and availableBalance 10 shows as
						// "10.00". If either check fails, both values are shown as received.
						if (!CkxTrans.isNull(all) && !CkxTrans.isNull(useble)) {
							// new BigDecimal throws NumberFormatException for text that is not a
							// plain decimal number, and this callback does not catch it.
							BigDecimal bd = new BigDecimal(all);
							String allnum = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
									.toString();
							BigDecimal bd2 = new BigDecimal(useble);
							String useblenum = bd2.setScale(2, BigDecimal.ROUND_HALF_UP)
									.toString();
							userMoney.setText(useblenum);
							total_num.setText(allnum);
						} else {
							userMoney.setText(useble);
							total_num.setText(all);
						}

					}

					@Override
					public void OnError(VolleyError error) {
						Toast.makeText(mActivity, "账户信息加载失败，请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_image:
			finish();
			break;
		// Every row opens WebViewActiity; the cases differ only in the url and titlename extras.
		case R.id.right_text:
			Intent bill = new Intent(mActivity, WebViewActiity.class);
			bill.putExtra("url", "http://portal.example/m3/app.do?record&uap=android");
			bill.putExtra("titlename", "账单");
			startActivity(bill);
			break;
		case R.id.recharge:
			Intent recharge = new Intent(mActivity, WebViewActiity.class);
			recharge.putExtra("url",
					"http://portal.example/m3/pay.do?payui&app=app&type=1&pname=矿业圈充值&uap=android");
			recharge.putExtra("titlename", "充值");
			startActivity(recharge);
			break;
		case R.id.withdraw:
			Intent mintent = new Intent(mActivity, WebViewActiity.class);
			mintent.putExtra("url", "http://portal.example/m3/app.do?withdraw");
			mintent.putExtra("titlename", "提现");
			startActivity(mintent);
			break;
		case R.id.my_manager:
			Intent manager = new Intent(mActivity, WebViewActiity.class);
			manager.putExtra("url", "http://portal.example/m3/app.do?finance");
			manager.putExtra("titlename", "理财");
			startActivity(manager);
			break;
		case R.id.my_loan:
			Intent loan = new Intent(mActivity, WebViewActiity.class);
			loan.putExtra("url", "http://portal.example/m3/app.do?loan");
			loan.putExtra("titlename", "贷款");
			startActivity(loan);
			break;

		default:
			break;
		}
	}
}
