/*
 * Hosts the main screen as an ActivityGroup: on creation it opens a welcome activity on top, wires
 * a slide-out left menu, starts TimerService and builds a bottom tab bar whose tabs are child
 * activities embedded in a content container. turnTargetView starts or resumes a tab's activity
 * and showView swaps its window into the container, with mLastedIndex and views as their shared
 * state. A version check runs alongside: the server reply fills the m_newVer fields and
 * UPDATEADDRESS, an AsyncTask compares codes, and on confirmation the package is downloaded with a
 * progress dialog, checked against this app's signatures and handed to the installer. Back must be
 * pressed twice within a second to exit.
 */
package com.dorsarix.miningcircle;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.miningcircle.R;
import com.dorsarix.miningcircle.activity.AboutActvity;
import com.dorsarix.miningcircle.activity.LoginActivity;
import com.dorsarix.miningcircle.activity.SetActivity;
import com.dorsarix.miningcircle.activity.UserCenterActivity;
import com.dorsarix.miningcircle.activity.WebViewActiity;
import com.dorsarix.miningcircle.custom.view.XCSlideMenu;
import com.dorsarix.miningcircle.tabbar.TabbarData;
import com.dorsarix.miningcircle.tabbar.TabbarManager;
import com.dorsarix.miningcircle.util.CkxTrans;
import com.dorsarix.miningcircle.util.Common;
import com.dorsarix.miningcircle.util.Contant;
import com.dorsarix.miningcircle.util.ShareUtil;
import com.dorsarix.miningcircle.util.VolleyUtil;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActivityGroup implements
		View.OnClickListener {
	private Intent service;

	/**
	 * File name under external storage; set in checkVersion and read by both downFile and update,
	 * so the two always refer to the same file.
	 */
	String m_apkNameStr;

	/**
	 * Version code reported by the server, compared against the installed code in
	 * checkNewestVersionAsyncTask.
	 */
	long m_newVerCode;
	String m_newVerName;

	/**
	 * Created in checkVersion; down and downFailed post to it so the dialog and toast changes run
	 * on the thread that created it, not on the download thread.
	 */
	Handler m_mainHandler;
	ProgressDialog m_progressDlg;

	/**
	 * Download location taken from the version reply; it is static, so the last value stays across
	 * instances of this activity.
	 */
	private static String UPDATEADDRESS = "";
	public static String TEST_IMAGE;

	private XCSlideMenu xcSlideMenu;
	private LinearLayout right_menu;

	private RelativeLayout leftMenu1;
	private RelativeLayout leftMenu2;
	private RelativeLayout leftMenu3;
	private RelativeLayout leftMenu4;
	private RelativeLayout leftMenu5;
	private RelativeLayout leftMenu7;

	public TabbarManager mBottomBarManager;
	private LinearLayout main_content_container_ly;
	private ViewGroup main_bottombar;
	Activity mActivity;

	/**
	 * Index of the tab whose content is showing; the tab listener ignores clicks on this index.
	 */
	private int mLastedIndex = 0;

	/**
	 * Decor views already added to the container, so showView can toggle visibility instead of
	 * adding a view twice.
	 */
	private List<View> views = new ArrayList<View>();

	/**
	 * Time in milliseconds of the back press that last showed the exit toast; 0 until the first
	 * press.
	 */
	private long firstTime = 0;

	/**
	 * A new intent always returns the screen to the first tab, both its content and its highlight.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		turnTargetView(0);
		mBottomBarManager.selectMenu(0);
		
		super.onNewIntent(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_miningcircle_main);
		mActivity = this;

		// The welcome screen is started first, and the rest of the setup continues underneath it.
		Intent mainIntent = new Intent(this, WelcomeToActivity.class);
		startActivity(mainIntent);

		xcSlideMenu = (XCSlideMenu) findViewById(R.id.slideMenu);

		right_menu = (LinearLayout) findViewById(R.id.right_menu);
		right_menu.setClickable(true);
		right_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				xcSlideMenu.switchMenu();
			}
		});
		Contant.createContext();
		initUI();

		try {
			// This only queues the request; the result arrives later in the callback set up inside
			// getNewVersion.
			getNewVersion();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	boolean mIsChildBack = false;

	public void isChildGebBack(boolean isChild) {
		mIsChildBack = isChild;
	}

	private void initUI() {
		main_content_container_ly = (LinearLayout) findViewById(R.id.main_content_container_ly);

		// While the menu is slid out, every touch on the content is consumed and the menu closes
		// on finger lift, so taps never reach the embedded tab.
		main_content_container_ly.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (XCSlideMenu.isSlideOut) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						xcSlideMenu.slideInMenu();
					}
					return true;
				}
				return false;
			}
		});

		View view = findViewById(R.id.home_left_menu);
		leftMenu1 = (RelativeLayout) view.findViewById(R.id.menu_layout1);
		leftMenu1.setOnClickListener(this);
		leftMenu2 = (RelativeLayout) view.findViewById(R.id.menu_layout2);
		leftMenu2.setOnClickListener(this);
		leftMenu3 = (RelativeLayout) view.findViewById(R.id.menu_layout3);
		leftMenu3.setOnClickListener(this);
		leftMenu4 = (RelativeLayout) view.findViewById(R.id.menu_layout4);
		leftMenu4.setOnClickListener(this);
		leftMenu5 = (RelativeLayout) view.findViewById(R.id.menu_layout5);
		leftMenu5.setOnClickListener(this);
		leftMenu7 = (RelativeLayout) view.findViewById(R.id.menu_layout7);
		leftMenu7.setOnClickListener(this);

		// The timer service is stopped only in the exit branch of onKeyDown.
		service = new Intent(mActivity, TimerService.class);
		startService(service);
		
		Log.e("lkl","定时服务开启*************");
		
		initBottomBar();
	}
		

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_layout1:
			mBottomBarManager.selectMenu(0);
			xcSlideMenu.switchMenu();
			turnTargetView(0);
			break;
		case R.id.menu_layout2:
			// With no stored user name the login screen opens; otherwise the user center does.
			if (CkxTrans.isNull(MiningCircleApplication
					.getInstance().getUserName())) {
				Intent userCenter = new Intent(mActivity,
						LoginActivity.class);
				startActivity(userCenter);
			} else {
				Intent userCenter = new Intent(mActivity,
						UserCenterActivity.class);
				startActivity(userCenter);
			}
			break;
		case R.id.menu_layout3:
			Intent set = new Intent(mActivity, SetActivity.class);
			startActivity(set);
			break;
		case R.id.menu_layout4:
			xcSlideMenu.switchMenu();
			ShareUtil.getInstance(getApplicationContext(),
					mActivity).showShareGrid(
					getString(R.string.share_url));
			break;

		case R.id.menu_layout5:
			Intent help = new Intent(mActivity, WebViewActiity.class);
			help.putExtra("url", "http://app-host.example/m3/app.do?helplist");
			help.putExtra("titlename", "帮助");
			startActivity(help);
			break;
		case R.id.menu_layout7:
			Intent mintent = new Intent(mActivity, AboutActvity.class);
			startActivity(mintent);
			break;

		default:
			break;
		}
	}

	private void initBottomBar() {
		main_bottombar = (ViewGroup) findViewById(R.id.main_bottombar);
		initBottomManager();
		turnTargetView(mLastedIndex);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initBottomManager() {
		mBottomBarManager = TabbarManager.newInstance(main_bottombar);
		mBottomBarManager.registerListener();
		// Highlights the first tab; its content is loaded afterwards by turnTargetView in
		// initBottomBar.
		mBottomBarManager.selectMenu(0);
		mBottomBarManager
				.setListener(new TabbarManager.BottomBarListener() {

					@Override
					public void onClick(int position) {
						// Position 2 opens the share grid instead of switching content, so
						// mLastedIndex keeps the previous tab: from tab 1, tapping 2 shares and
						// tab 1 stays visible.
						if (mLastedIndex != position) {
							if (position == 2) {
								ShareUtil.getInstance(
										getApplicationContext(), mActivity)
										.showShareGrid(
												getString(R.string.share_url));
							} else {
								turnTargetView(position);
							}
						}
					}
				});
	}

	/**
	 * Sets mLastedIndex before anything that can fail, then starts the child activity through the
	 * local activity manager and shows its window; if no tab data is loaded the intent has no
	 * target class, and any exception is only printed.
	 */
	public void turnTargetView(int position) {
		mLastedIndex = position;
		try {
			Intent intent = new Intent();
			TabbarData data = TabbarData.getInstance();
			if (data.getBottomMenuData() != null) {
				intent.setClass(getApplicationContext(), data
						.getBottomMenuData().get(position).getActivityClass());
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Using the position as the id returns the same child activity and window for a
			// repeated tab, which lets showView find its decor view among those already added.
			final Window w = getLocalActivityManager().startActivity(
					String.valueOf(position), intent);
			showView(w.getDecorView());
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides every stored view except the given one, and adds the view full size only when it
	 * wasn't found: with [A, B] stored, showing B hides A; showing C hides both and appends C.
	 */
	private void showView(View view) {
		boolean flag = false;
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) != null && !views.get(i).equals(view)) {
				views.get(i).setVisibility(View.GONE);
			} else if (views.get(i) != null && views.get(i).equals(view)) {
				views.get(i).setVisibility(View.VISIBLE);
				flag = true;
			}
		}
		if (!flag) {
			main_content_container_ly.addView(view,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			views.add(view);
		}
	}

	/**
	 * Forwards the result to the sharing library's SSO handler for this request code, so a share
	 * login started here can finish.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = ShareUtil.mController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	/**
	 * Posts cmd=chkver and os=android; only a reply whose ret is "0" fills the version fields and
	 * calls checkVersion, and request errors are ignored.
	 */
	private void getNewVersion() throws JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", "chkver");
		params.put("os", "android");

		VolleyUtil.getInstance(mActivity).doRequst(
				Request.Method.POST,
				"http://app-host.example/m3/appproxy.do?v3",
				params,
				new VolleyUtil.VolleyCallBack() {

					@Override
					public void onSuccess(JSONObject result) {
						Log.e("lkl", "检测版本返回：" + result);
						Map map = CkxTrans
								.getMap(result + "");

						if ((map.get("ret") + "").equals("0")) {
							// vcode must parse as a long for the version comparison.
							m_newVerCode = Long.valueOf(map.get("vcode") + "");
							m_newVerName = map.get("ver") + "";
							UPDATEADDRESS = map.get("url") + "";
							checkVersion();
						}
					}

					@Override
					public void OnError(VolleyError error) {

					}
				}, false);
	}

	/**
	 * Creates the handler and the horizontal, determinate progress dialog before the comparison
	 * starts, because the download and its callbacks use both.
	 */
	private void checkVersion() {
		m_mainHandler = new Handler();
		m_progressDlg = new ProgressDialog(this);
		m_progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_progressDlg.setIndeterminate(false);
		m_apkNameStr = "mc.apk";

		if (!CkxTrans.isNull(m_newVerCode + "")) {
			new checkNewestVersionAsyncTask().execute();
		}

	}

	/**
	 * Shows current and new version names; confirming titles the progress dialog and starts the
	 * download from UPDATEADDRESS.
	 */
	private void doNewVersionUpdate() {
		String verName = Common.getVerName(this
				.getApplicationContext());
		String str = "当前版本：" + verName + " ,发现新版本：" + m_newVerName
				+ " ,是否更新？";
		Dialog dialog = new AlertDialog.Builder(this).setTitle("软件更新")
				.setMessage(str)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_progressDlg.setTitle("正在下载");
						m_progressDlg.setMessage("请稍候...");
						downFile(UPDATEADDRESS);
					}
				})
				.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Runs on a new thread: the dialog's maximum is the content length, bytes are copied in
	 * 1024-byte chunks, and the result goes to down on completion or to downFailed on a protocol
	 * or I/O error.
	 */
	private void downFile(final String url) {
		m_progressDlg.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					m_progressDlg.setMax((int) length);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						try {
							File file = new File(
									Environment.getExternalStorageDirectory(),
									m_apkNameStr);
							fileOutputStream = new FileOutputStream(
									file);
							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								// Progress is updated only for a known positive length; for 3000
								// bytes read as 1024, 1024 and 952 the count reaches 3000.
								if (length > 0) {
									m_progressDlg.setProgress(count);
								}
							}
							fileOutputStream.flush();
						} finally {
							is.close();
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						}
					}
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				}

			}
		}.start();
	}

	private void down() {
		m_mainHandler.post(new Runnable() {
			public void run() {
				m_progressDlg.cancel();
				update();
			}
		});
	}

	private void downFailed() {
		m_mainHandler.post(new Runnable() {
			public void run() {
				m_progressDlg.cancel();
				Toast.makeText(mActivity, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A file that fails the signature check is deleted and nothing is installed; otherwise it is
	 * opened with the package-archive type in a new task.
	 */
	void update() {
		File apk = new File(Environment.getExternalStorageDirectory(),
				m_apkNameStr);
		if (!isSignedAsThisApp(apk)) {
			apk.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * True only when the archive parses, carries at least one signature, has this app's package
	 * name and its signature array equals the installed one element by element; a missing
	 * installed package gives false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Compares the server code with the installed code in the background and prompts on the main
	 * thread: server 12 against installed 11 prompts, 11 against 11 does not.
	 */
	class checkNewestVersionAsyncTask extends
			AsyncTask<Void, Void, Boolean> {

		public checkNewestVersionAsyncTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			int vercode = Common
					.getVerCode(getApplicationContext());
			Log.e("lkl", "拿到的当前vercode：" + vercode);

			if (m_newVerCode > vercode) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result.booleanValue()) {
				doNewVersionUpdate();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Pause and resume are passed on to the push client alongside the activity lifecycle.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	/**
	 * The first back press, or one more than 1000 ms after the last toast, shows the toast and
	 * records the time; presses at 0 and 800 ms exit, at 0 and 1500 ms they only toast again. On
	 * exit the stored user info is cleared unless remembered, the timer service stops and the
	 * process ends.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 1000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
			}else{
				if (!MiningCircleApplication.getInstance().getIsRemenber()) {
					MiningCircleApplication.getInstance().clearShare();
					Log.e("lkl", "share 清掉了*************");
				}
				if (service!=null) {
					stopService(service);
				}
				Log.e("lkl","定时服务关闭*************");
				System.exit(0);
			}			
		return true;
		default:
			break;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
