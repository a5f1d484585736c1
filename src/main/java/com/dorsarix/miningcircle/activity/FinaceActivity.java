/*
 * Loan home screen with two entries, personal and business loans, each opening a web page in
 * WebViewActiity, but only for a logged-in user. A user without a name gets a hint dialog started
 * for a result, and a result code of 1 from it leads on to the login screen. The title bar's right
 * icon shows login state and is set in initUi and again in every onResume. Tapping that icon opens
 * the user center or login.
 */
package com.dorsarix.miningcircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.miningcircle.R;
import com.dorsarix.miningcircle.MiningCircleActivity;
import com.dorsarix.miningcircle.MiningCircleApplication;
import com.dorsarix.miningcircle.util.CkxTrans;

/**
 * 融资首页界面
 */
public class FinaceActivity extends MiningCircleActivity implements View.OnClickListener {
    private Activity mActivity;
    private TextView businesLoan;
    private TextView persionLoan;
    private RelativeLayout right_image_layout;
    private ImageView rightImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miningcircle_finace);
        mActivity = this;
        initUi();
    }

    private void initUi() {
        persionLoan = (TextView) this.findViewById(R.id.persion_loan);
        persionLoan.setOnClickListener(this);
        businesLoan = (TextView) this.findViewById(R.id.busines_loan);
        businesLoan.setOnClickListener(this);

        View titleView = findViewById(R.id.home_title);
        rightImage = (ImageView) titleView.findViewById(R.id.right_image);
        right_image_layout = (RelativeLayout) titleView.findViewById(R.id.right_image_layout);
        right_image_layout.setOnClickListener(this);
        // onResume repeats this check each time the screen returns, so the icon follows logins and
        // logouts made on other screens.
        if (CkxTrans.isNull(MiningCircleApplication.getInstance().getUserName())) {
            rightImage.setBackgroundResource(R.drawable.user_out);
        } else {
            rightImage.setBackgroundResource(R.drawable.tabbar_my_bg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CkxTrans.isNull(MiningCircleApplication.getInstance().getUserName())) {
            rightImage.setBackgroundResource(R.drawable.user_out);
        } else {
            rightImage.setBackgroundResource(R.drawable.tabbar_my_bg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.persion_loan:
                // A logged-out user gets the hint dialog instead of the page. Its extras carry the
                // message text and the two button labels.
                if (CkxTrans.isNull(MiningCircleApplication.getInstance().getUserName())) {
                    Intent outLogin = new Intent(mActivity, HomeHintDialog.class);
                    outLogin.putExtra("hintCon", "抱歉，请您先登录。");
                    outLogin.putExtra("btn1", "登录");
                    outLogin.putExtra("btn2", "取消");
                    // Both loan entries use request code 10, though onActivityResult does not look
                    // at it.
                    startActivityForResult(outLogin, 10);
                } else {
                    // The url and titlename extras pass the page address and the title text to
                    // WebViewActiity.
                    Intent mintent = new Intent(mActivity, WebViewActiity.class);
                    mintent.putExtra("url", "http://app-host.example/m3/app.do?pcredit");
                    mintent.putExtra("titlename", "个人贷款");
                    startActivity(mintent);
                }
                break;
            case R.id.busines_loan:
                if (CkxTrans.isNull(MiningCircleApplication.getInstance().getUserName())) {
                    Intent outLogin = new Intent(mActivity, HomeHintDialog.class);
                    outLogin.putExtra("hintCon", "抱歉，请您先登录。");
                    outLogin.putExtra("btn1", "登录");
                    outLogin.putExtra("btn2", "取消");
                    startActivityForResult(outLogin, 10);
                } else {
                    Intent mintentComp = new Intent(mActivity, WebViewActiity.class);
                    mintentComp.putExtra("url", "http://app-host.example/m3/app.do?ecredit");
                    mintentComp.putExtra("titlename", "企业贷款");
                    startActivity(mintentComp);
                }
                break;
            // This uses the same login check as onResume: a user name means the user center, and
            // no name means the login screen.
            case R.id.right_image_layout:
                if (!CkxTrans.isNull(MiningCircleApplication.getInstance().getUserName())) {
                    Intent mintent = new Intent(mActivity, UserCenterActivity.class);
                    startActivity(mintent);
                } else {
                    Intent mintent = new Intent(mActivity, LoginActivity.class);
                    startActivity(mintent);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked. A value of 1 opens the login screen, while any other
        // value, such as Android's RESULT_CANCELED of 0, does nothing.
        if (resultCode == 1) {
            Intent mintent = new Intent(mActivity, LoginActivity.class);
            startActivity(mintent);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As a child of another activity, it reports keys as unhandled so the hosting parent gets
        // them. Standing alone, it uses the default handling.
        if (getParent() != null) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
