/*
 * Shows a web page inside a WebView under a title bar with a back button, using the URL, title
 * text and optional type passed in the launching intent. When the type is "detail", a share button
 * appears that opens a share grid with a product-list link. Before the page loads, the stored app
 * cookie, if there is one, is written into the WebView cookie store so requests to the app site
 * carry it. Links keep loading in the same WebView, and a page URL containing
 * call_appui=user_center is replaced by the native user center screen. Activity results go to the
 * share SDK's single sign-on handler.
 */
package com.dorsarix.miningcircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.miningcircle.R;
import com.dorsarix.miningcircle.MiningCircleActivity;
import com.dorsarix.miningcircle.MiningCircleApplication;
import com.dorsarix.miningcircle.util.CkxTrans;
import com.dorsarix.miningcircle.util.Contant;
import com.dorsarix.miningcircle.util.ShareUtil;
import com.umeng.socialize.sso.UMSsoHandler;

import org.apache.http.cookie.Cookie;

public class WebViewActiity extends MiningCircleActivity implements
		OnClickListener {

	private ImageView leftImage,rightImage,titleImage;
	private TextView titleName,share_detail;

	private WebView mWebView;
	/**
	 * Filled from the intent extras "url", "titlename" and "type" in onCreate; any of them is null
	 * when the caller leaves it out.
	 */
	private String loadUrl,title_name,type;
	private Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_miningcircle_dynamic);
		// Kept so the share click can hand this Activity to ShareUtil.
		mActivity = this;
		Intent mintent = getIntent();
		loadUrl = mintent.getStringExtra("url");
		title_name = mintent.getStringExtra("titlename");
		type = mintent.getStringExtra("type");
		if(!CkxTrans.isNull(type)){
			// Only the "detail" type shows the share button and wires its click; for any other or
			// missing type the button gets no click listener.
			if(type.equals("detail")){
				//投资详情需要添加分享功能
				share_detail = (TextView) findViewById(R.id.share_detail);
				share_detail.setVisibility(View.VISIBLE);
				share_detail.setOnClickListener(this);
			}
		}
		// Runs after the extras are read because initUI puts title_name into the title bar.
		initUI();
		
		/**
		 * Cookie设置
		 */
		CookieSyncManager.createInstance(this);  
        CookieManager cookieManager = CookieManager.getInstance();  
         
        Cookie cookie = Contant.APPCOOLIE;  
        // The cookie becomes a "name=value; domain=..." string set for the fixed app URL, and sync
        // pushes it to the cookie store before the page is loaded.
        if(cookie!=null){
        	 String value  = cookie.getName() + "="
        	 +cookie.getValue() + "; domain="+cookie.getDomain();  
             cookieManager.setCookie("http://app.example/m3/" , value);
             CookieSyncManager.getInstance().sync();  
        }
      
        Log.e("lkl", "加载的URL="+loadUrl);
		mWebView = (WebView) findViewById(R.id.dynamic_web);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.loadUrl(loadUrl);
		mWebView.setWebViewClient(new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link inside this WebView rather
			// than handing it to another app.
			view.loadUrl(url);
			return true;
		}
		
		/**
		 * 开始加载指定的URL时回调
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Checked as each page starts loading: the user center screen opens and this screen
			// finishes.
			if(url.contains("call_appui=user_center")){
				Intent mintent = new Intent(WebViewActiity.this, UserCenterActivity.class);
				startActivity(mintent);
				finish();
			}
			super.onPageStarted(view, url, favicon);
		}
		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

		});

	}

	private void initUI() {
		View titleLayout = findViewById(R.id.home_title);
		
		leftImage = (ImageView) titleLayout.findViewById(R.id.left_image);
		titleImage = (ImageView) titleLayout.findViewById(R.id.title_image);
		rightImage = (ImageView) titleLayout.findViewById(R.id.right_image);
		titleName = (TextView) titleLayout.findViewById(R.id.title_name);

		titleName.setVisibility(View.VISIBLE);
		titleName.setText(title_name);
		
		leftImage.setBackgroundResource(R.drawable.back);
		titleImage.setVisibility(View.INVISIBLE);
		rightImage.setVisibility(View.INVISIBLE);

		leftImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_image:
			finish();
			break;
		case R.id.share_detail:
			//分享功能
			ShareUtil shareUtil = ShareUtil.getInstance(
					getApplicationContext(), mActivity);
			// The shared link is the share_url_prdlist string with "&fm=" and the current user
			// name appended, so the appended parameter expects that string to already hold a query
			// part.
			shareUtil.showShareGrid(getString(R.string.share_url_prdlist) + "&fm="
					+ MiningCircleApplication.getInstance().getUserName());
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share SDK's static controller returns the handler registered for this request code;
		// null means the result is not from a sign-on and is left alone.
		UMSsoHandler ssoHandler = ShareUtil.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A URL containing /m/phoneRegiste.do closes this screen, and returning true keeps the
			// WebView from loading it; other URLs get the default handling.
			if (url != null && url.contains("/m/phoneRegiste.do")) {
				finish();
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Turns JavaScript on again after every finished page.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
		}
	}

}
