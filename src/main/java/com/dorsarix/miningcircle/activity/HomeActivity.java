/*
 * Builds the home screen from a title bar, a banner carousel and a product list, filling the
 * carousel and the list from two POST requests to the same proxy endpoint. onCreate inflates the
 * layout and creates the image loader, then initUI looks up the views and fires both requests;
 * their callbacks fill the views later. onResume rereads the user name from the application
 * object, so the title icon and the right-icon click target follow logins made on other screens.
 * Tapping a list item without a user name opens HomeHintDialog for a result, and onActivityResult
 * turns result code 1 into a start of LoginActivity.
 */
package com.dorsarix.miningcircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.miningcircle.R;
import com.dorsarix.miningcircle.MiningCircleActivity;
import com.dorsarix.miningcircle.MiningCircleApplication;
import com.dorsarix.miningcircle.custom.view.BannerView;
import com.dorsarix.miningcircle.home.adapter.HomeListAdapter;
import com.dorsarix.miningcircle.imageloder.ImageLoaderManager;
import com.dorsarix.miningcircle.util.CkxTrans;
import com.dorsarix.miningcircle.util.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomeActivity extends MiningCircleActivity implements OnClickListener {

	/**
	 * Holds this activity so the anonymous callbacks can pass it as a Context.
	 */
	private Activity mActivity;
	private ImageView leftImage, titleImage, rightImage;
	private RelativeLayout titleLayout;
	//轮播图的容器
	private LinearLayout headviewpager;
	//轮播图对象
	private BannerView mbanner;
	//处理图片的类对象
	private ImageLoaderManager imageLoder;
	
	//轮播图的imageView引用链接集合
	private List<ImageView> listImage = new ArrayList<ImageView>();
	//轮播图加载的链接
	private String link;
	//标题栏右上角可点击区域
	private RelativeLayout right_image_layout;
	//首页listView
	private ListView home_list;
	//首页listView数据结合
	private List<Map> homeList;
	//首页listview的adapter
	private HomeListAdapter homeListAdapter;
	//当前登录的用户名
	private String userName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_miningcircle_home);
		
		mActivity = this;
		
		// Created before initUI because the banner callback uses imageLoder to fill each carousel
		// image.
		imageLoder = new ImageLoaderManager(mActivity);
		//初始化ui
		initUI();
	}
	/**
	 * 名称：initUI
	 * 功能描述:初始化ui
	 * 
	 *@return void
	 */
	private void initUI() {
		//main标题
		View view = findViewById(R.id.home_title);
		leftImage = (ImageView) view.findViewById(R.id.left_image);
		titleImage = (ImageView) view.findViewById(R.id.title_image);
		//登录控件的对象并赋值
		rightImage = (ImageView) view.findViewById(R.id.right_image);
		// The whole layout around the icon takes the clicks, so onClick matches on
		// right_image_layout rather than right_image.
		right_image_layout = (RelativeLayout) view.findViewById(R.id.right_image_layout);
		//右上角图片添加点击事件
		right_image_layout.setOnClickListener(this);
		leftImage.setBackgroundResource(R.drawable.leftmenu);
		
		// Both containers are looked up before the requests start, because the callbacks add the
		// banner to headviewpager and bind the adapter to home_list.
		headviewpager = (LinearLayout) findViewById(R.id.headviewpager);
		home_list = (ListView) findViewById(R.id.home_list);
		// Both requests share one try, so a JSONException from initBanner skips loadData.
		try {
			//加载头部轮播图
			initBanner();
			//加载listview数据
			loadData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//重写
	@Override
	protected void onResume() {
		super.onResume();
		//判断登陆状态
		userName = MiningCircleApplication.getInstance().getUserName();
		//如果登录已经退出，修改title的“登录”样式
		if(CkxTrans.isNull(userName)){
			rightImage.setBackgroundResource(R.drawable.user_out);
		}else{
			rightImage.setBackgroundResource(R.drawable.tabbar_my_bg);
		}
	}
	//重写
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	/** 加载首页列表
	 * @throws JSONException */
	private void loadData() throws JSONException {
		//传入数据
		Map<String, String > params = new HashMap<String, String>();
		params.put("cmd", "indexprd");
		params.put("pageNo", "1");
		params.put("os", "android");
		// The token is the one LoginActivity stores after a successful login.
		params.put("tk", MiningCircleApplication.getInstance().getToken()); 
		params.put("data", "test");
		//请求网络
		VolleyUtil.getInstance(mActivity).doRequst(Request.Method.POST, "http://app.example/m3/appproxy.do?v3",
				params, new VolleyUtil.VolleyCallBack() {
			//请求成功返回值
			@Override
			public void onSuccess(JSONObject result) {
				// map.get("prds") + "" turns a missing key into the string "null" before it
				// reaches getList.
				Map map = CkxTrans.getMap(result.toString());
				//取出prds列表
				homeList = CkxTrans.getList(map.get("prds")+"");
				// A null list leaves the list view as it was.
				if(homeList==null){
				}else{
					// The adapter and item listener are created only when no adapter exists yet.
					if(homeListAdapter == null){
						homeListAdapter = new HomeListAdapter(mActivity,homeList, 1);
						home_list.setAdapter(homeListAdapter);
						home_list.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Log.e("applog", "list 点击事件"+position);
								//先判断是否已登录
								if(CkxTrans.isNull(MiningCircleApplication.getInstance().getUserName())){
									//弹出登录提示
									Intent outLogin = new Intent(HomeActivity.this, HomeHintDialog.class);
									outLogin.putExtra("hintCon", "抱歉，请您先登录。");
									outLogin.putExtra("btn1", "登录");
									outLogin.putExtra("btn2", "取消");
									startActivityForResult(outLogin, 10);
								}else{
									// The position indexes the homeList field as it stands at tap
									// time, so taps follow the latest response.
									String prdId = homeList.get(position).get("id")+"";
									//页面跳转
									Intent mintent = new Intent(mActivity, WebViewActiity.class);
									// The product id is appended to the detail URL, e.g. an id of
									// 42 gives "...payedpage&id=42&uap=android".
									mintent.putExtra("url", "http://app.example/m3/dai.do?payedpage"+"&id="+prdId+"&uap=android");
									mintent.putExtra("titlename", "详情");
									mintent.putExtra("type", "detail");
									startActivity(mintent);
								}
							}
						});
					}else{
						homeListAdapter.notifyDataSetChanged();
					}
					homeListAdapter = null;
				}
			}
			//请求失败
			@Override
			public void OnError(VolleyError error) {
				// A failed request only shows a toast; the list keeps whatever it showed before.
				Toast.makeText(mActivity, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		}, true);
	}
	/**
	 * 初始化轮播图
	 * @throws JSONException */
	private void initBanner() throws JSONException {
		Map<String, String > params = new HashMap<String, String>();
		// The banner request carries only the command and no token, so it works before login.
		params.put("cmd", "banner");
		VolleyUtil.getInstance(mActivity).doRequst(Request.Method.POST, "http://app.example/m3/appproxy.do?v3",
				params, new VolleyUtil.VolleyCallBack() {			
			@Override
			public void onSuccess(JSONObject result) {
				Map map = CkxTrans.getMap(""+result);
				// Declared final so the click listeners created in the loop can read the hrefs.
				final List<Map> imgList = CkxTrans.getList(map.get("banner")+"");
				if(imgList==null){
					
				}else{
					for (int i = 0; i < imgList.size(); i++) {
						ImageView view = new ImageView(mActivity);
						// The view id equals its index in imgList, so one switch in the click
						// handler can tell the images apart.
						view.setId(i);
						imageLoder.setViewImage(view, ""+imgList.get(i).get("img"), 0);
						view.setScaleType(ScaleType.CENTER_CROP);

						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case 0:
									// Each tap overwrites the shared link field with the tapped
									// item's href plus "&uap=android".
									link = imgList.get(0).get("href")+"&uap=android";
									Log.e("applog", "banner："+link);
									Intent mintent = new Intent(mActivity, WebViewActiity.class);
									mintent.putExtra("url", link);
									mintent.putExtra("titlename", "矿业贷");
									startActivity(mintent);
									break;
								case 1:
									link = imgList.get(1).get("href")+"&uap=android";
									Intent mintent1 = new Intent(mActivity, WebViewActiity.class);
									mintent1.putExtra("url", link);
									mintent1.putExtra("titlename", "矿业易");
									startActivity(mintent1);
									break;
								case 2:
									link = imgList.get(2).get("href")+"&uap=android";
									Intent mintent2 = new Intent(mActivity, WebViewActiity.class);
									mintent2.putExtra("url", link);
									mintent2.putExtra("titlename", "矿业链");
									startActivity(mintent2);
									break;
								// Ids from 3 up use the app name as title, e.g. the fourth image
								// (id 3) opens imgList.get(3)'s href.
								default:
									link = imgList.get(v.getId()).get("href")+"&uap=android";
									Intent mintentMore = new Intent(mActivity, WebViewActiity.class);
									mintentMore.putExtra("url", link);
									mintentMore.putExtra("titlename", getString(R.string.app_name));
									startActivity(mintentMore);
									break;
								}
							}
						});
						// All views are collected first and then handed to BannerView in one list.
						listImage.add(view);
					}
					// The banner is added to its container and only then started.
					mbanner = new BannerView(mActivity, listImage, null);
					headviewpager.addView(mbanner);
					mbanner.bannerStartPlay();
				}
			}
			@Override
			public void OnError(VolleyError error) {
			}
		}, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When this activity runs inside a parent activity, returning false leaves the key
		// unconsumed here; on its own it falls through to the default handling.
		if (this.getParent() == null){
			
		}else{
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_image_layout:
			// Uses the name cached in onResume: no name opens login, otherwise the user center
			// opens.
			if(CkxTrans.isNull(userName)){
				Intent mintent = new Intent(mActivity, LoginActivity.class);
				startActivity(mintent);
			}else{
				//跳到我的的界面
				Intent mintent = new Intent(mActivity, UserCenterActivity.class);
				startActivity(mintent);
			}
			break;
		default:
			break;
		}
	}
	//获取到requestCode传来的值之后作出转向另一个界面的操作
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only the result code is checked; HomeHintDialog returns 1 when its left button is
			// pressed and no outlogin extra of 3 was sent.
			if(resultCode == 1){
				Intent mintent = new Intent(this, LoginActivity.class);
				startActivity(mintent);
			}
		
		}
}
