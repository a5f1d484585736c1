/*
 * Shows the news page in an embedded WebView with JavaScript on, and keeps every followed link
 * inside that view. The title bar's right icon reflects login state. onResume picks the icon, and
 * onClick uses the same user-name check to send the user to the user center or to login. The class
 * extends plain Activity and hands keys to a hosting parent when there is one.
 */
package com.dorsarix.miningcircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.miningcircle.R;
import com.dorsarix.miningcircle.MiningCircleApplication;
import com.dorsarix.miningcircle.util.CkxTrans;

/**
 * 资讯动态界面
 */
public class DynamicActivity extends Activity implements View.OnClickListener {
    private Activity mActivity;
    private WebView dynamicWebView;
    private RelativeLayout right_image_layout;
    private ImageView rightImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miningcircle_dynamic);
        mActivity = this;
        dynamicWebView = (WebView) this.findViewById(R.id.dynamic_web);
        WebSettings webSettings = dynamicWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //网页的url地址
        dynamicWebView.loadUrl("http://app-host.example/m3/app.do?press");
        // Returning true after loading the link here keeps navigation inside this WebView instead
        // of handing the link to an outside browser.
        dynamicWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        View titleView = findViewById(R.id.home_title);
        rightImage = (ImageView) titleView.findViewById(R.id.right_image);
        right_image_layout = (RelativeLayout) titleView.findViewById(R.id.right_image_layout);
        right_image_layout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // This is checked on every resume, not just once, so the icon updates after the user comes
        // back from logging in or out.
        super.onResume();
        if (CkxTrans.isNull(MiningCircleApplication.getInstance().getUserName())) {
            rightImage.setBackgroundResource(R.drawable.user_out);
        } else {
            rightImage.setBackgroundResource(R.drawable.tabbar_my_bg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When this runs as a child of another activity, every key, Back included, is reported as
        // unhandled here so the parent can act on it.
        if (getParent() != null) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
}
