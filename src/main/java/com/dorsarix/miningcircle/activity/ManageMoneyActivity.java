/*
 * Shows a paged list of lending products fetched by HTTP POST, narrowed by three drop-down tabs
 * for product type, loan term and grade. onCreate builds the views and requests page 1, and the
 * footer helper from paddingData requests the next page when the list scrolls down. Each tab click
 * builds a new PopupWindow; picking an item stores the filter in a field, clears allList, resets
 * mPage to 1 and reloads. All requests share mPage, the four filter fields, allList and
 * homeListAdapter, and onSuccess appends rows and advances mPage. Tapping a row opens a login
 * prompt or a detail web page, depending on whether a user name is stored.
 */
package com.dorsarix.miningcircle.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.example.miningcircle.R;
import com.dorsarix.miningcircle.MiningCircleActivity;
import com.dorsarix.miningcircle.MiningCircleApplication;
import com.dorsarix.miningcircle.home.adapter.HomeListAdapter;
import com.dorsarix.miningcircle.home.adapter.ManagerTitleAdapter;
import com.dorsarix.miningcircle.util.CkxTrans;
import com.dorsarix.miningcircle.util.ListViewUtility;
import com.dorsarix.miningcircle.util.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 理财界面
 *
 */
public class ManageMoneyActivity extends MiningCircleActivity implements
		View.OnClickListener {

	/**
	 * Context for adapters, intents and the request helper; set in onCreate before initUi, because
	 * paddingData passes it to the footer helper.
	 */
	private Activity mActivity;
	private View view;
	// 大标题title 右边图标
	private ImageView rightImage;
	// 筛选条
	private RelativeLayout manageTabType;
	private TextView tab1_name;
	private ImageView upDownone;
	private RelativeLayout manageTabTime;
	private TextView tab2_name;
	private ImageView upDowntwo;
	private RelativeLayout manageTabGrade;
	private TextView tab3_name;
	private ImageView upDownthree;
	private ListView mListView;
	/**
	 * Rows gathered across pages. Null means a new filter has started: onSuccess then creates a
	 * new list and drops the adapter. Row clicks index into this list by position.
	 */
	private List<Map> allList;
	private HomeListAdapter homeListAdapter;

	/**
	 * One field serves all three tabs; it is replaced each time a tab opens its list.
	 */
	private PopupWindow popupwindow;

	private ListView lv_pop_left;
	private RelativeLayout right_image_layout;
	/**
	 * An entry's index is the position the popup adapter reports. Index 0 is the no-limit entry,
	 * and for tab1 the index itself is sent as bidType.
	 */
	String[] tab1 = { "不限", "信用认证标", "实地认证标", "机构担保标" };
	String[] tab2 = { "不限", "3月以下", "3-9月", "9-18月", "18-24月", "24月以上" };
	String[] tab3 = { "不限", "AA", "A", "B", "HR" };
	private ManagerTitleAdapter windowAdapter;
	private ListViewUtility hxUtility;
	/**
	 * Next page to request. It grows only when a response yields a non-null list, so after a
	 * failure the same page is requested again.
	 */
	private int mPage = 1;
	private String bidType = "0";// (0不限，1信用认证标，2实地认证标，3机构担保标)
	/**
	 * Both bounds "0" mean no limit; for example, picking position 2 in tab2 sends 3 and 9.
	 */
	private String bidTimeMin = "0";// （借款期限：期，各区间值）
	private String bidTimeMax = "0"; // （借款期限：期，各区间值）
	private String bidClass = "";// (投标等级：AA，A，B，HR) 空代表不限
	private String userName; // 登录后的用户名
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_miningcircle_managemoney);
		this.mActivity = this;
		// initUi must run first, because onSuccess uses hxUtility and mListView, which are set
		// there.
		initUi();
		try {
			loadData(mPage, bidType, bidTimeMin, bidTimeMax, bidClass);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void initUi() {
		view = findViewById(R.id.home_title);
		rightImage = (ImageView) view.findViewById(R.id.right_image); // 我的
		right_image_layout = (RelativeLayout) view
				.findViewById(R.id.right_image_layout);
		right_image_layout.setOnClickListener(this);

		manageTabType = (RelativeLayout) findViewById(R.id.manager_tab1); // 标的类型
		tab1_name = (TextView) findViewById(R.id.tab1_name);
		manageTabType.setOnClickListener(this);
		manageTabTime = (RelativeLayout) findViewById(R.id.manager_tab2);// 借款期限
		tab2_name = (TextView) findViewById(R.id.tab2_name);
		manageTabTime.setOnClickListener(this);
		manageTabGrade = (RelativeLayout) findViewById(R.id.manager_tab3);
		tab3_name = (TextView) findViewById(R.id.tab3_name);
		manageTabGrade.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.manager_list);

		upDownone = (ImageView) findViewById(R.id.up_or_down);
		upDowntwo = (ImageView) findViewById(R.id.up_or_down2);
		upDownthree = (ImageView) findViewById(R.id.up_or_down3);
		paddingData();
	}
	@Override
	protected void onResume() {
		super.onResume();

		// Read on every resume, so the icon follows a login or logout done on another screen.
		userName = MiningCircleApplication.getInstance().getUserName();

		  if(CkxTrans.isNull(userName)){
			  rightImage.setBackgroundResource(R.drawable.user_out);
		  }else{
			  rightImage.setBackgroundResource(R.drawable.tabbar_my_bg);
		  }
		 
	}

	public void paddingData() {
		// Footer helper created with 10, the same count that loadData sends as pageNum; each
		// response reports its row count to it.
		hxUtility = ListViewUtility.createFootViewUtility(mActivity, mListView,
				10);
		hxUtility.setListener(new ListViewUtility.PaddingListener() {

			@Override
			public void scrollDown() {
				try {
					loadData(mPage, bidType, bidTimeMin, bidTimeMax, bidClass);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadData(int page, String bidType, String bidTimeMin,
			String bidTimeMax, String bidClass) throws JSONException {
		// All values are strings; for example, page 2 becomes pageNo "2". The filters are sent
		// exactly as stored, so the empty bidClass is sent too.
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", "prds");
		params.put("pageNo", page + "");
		params.put("pageNum", "10");
		params.put("os", "android");
		params.put("tk", MiningCircleApplication.getInstance().getToken());
		params.put("data", "test");
		params.put("filterType", bidType);
		params.put("filterWeekMin", bidTimeMin);
		params.put("filterWeekMax", bidTimeMax);
		params.put("filterAudit", bidClass);
		VolleyUtil.getInstance(mActivity).doRequst(Request.Method.POST,
				"http://service.example/m3/appproxy.do?v3", params, new VolleyUtil.VolleyCallBack() {

					@Override
					public void onSuccess(JSONObject result) {

						if (allList == null) {
							allList = new ArrayList<Map>();
							// 新的筛选从第一页开始，列表换一个适配器
							homeListAdapter = null;
						}
						// The "prds" value is turned into text (a missing key gives the text
						// "null") and parsed into rows. When that yields null, nothing is appended
						// and mPage stays the same.
						Map jsonMaps = CkxTrans.getMap(result.toString());
						List<Map> homeList = CkxTrans.getList(jsonMaps
								.get("prds") + "");
						if (homeList != null) {
							allList.addAll(homeList);
							mPage++;
							// Reports how many rows this page returned to the footer helper.
							hxUtility.padingListViewData(homeList.size());
							// The first page of a filter gets a new adapter and row click listener
							// bound to allList; later pages only notify the existing adapter.
							if (homeListAdapter == null) {
								homeListAdapter = new HomeListAdapter(
										mActivity, allList, 2);
								mListView.setAdapter(homeListAdapter);
								mListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// Reads the row's "id" by list position; the string
												// concatenation turns a missing id into "null".
												String prdId = allList.get(
														position).get("id")
														+ "";
												 String username= MiningCircleApplication.getInstance()
												 .getUserName();
												 // Without a stored user name, a prompt opens with
												 // request code 10, and its result is handled in
												 // onActivityResult.
												 if(CkxTrans.isNull(username)){
													 Intent outLogin=new Intent(mActivity,HomeHintDialog.class);
													 outLogin.putExtra("hintCon", "抱歉，请您先登录。");
													 outLogin.putExtra("btn1", "登录");
													 outLogin.putExtra("btn2", "取消");
													 startActivityForResult(outLogin, 10);
												 }else{
													 Intent mintent = new Intent(
															 mActivity,
												 WebViewActiity.class);
												 mintent.putExtra(
												 "url",
												 "http://service.example/m3/dai.do?payedpage&id="+prdId+"&uap=android");
												 mintent.putExtra(
												 "titlename", "详情");
												 mintent.putExtra("type",
												 "detail");
												 startActivity(mintent);
												 }
												
											}
										});
							} else {
								homeListAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void OnError(VolleyError error) {
						// Reports zero rows to the footer helper, like an empty page, and leaves
						// mPage unchanged so the next scroll retries.
						hxUtility.padingListViewData(0);
						Toast.makeText(mActivity, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				}, true);

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// Each tab case marks its own label with the body colour and turns the other two black,
		// then opens or closes the popup.
		switch (v.getId()) {
		case R.id.manager_tab1: // 标的类型
			tab1_name.setTextColor(getResources().getColorStateList(
					R.color.body));
			tab2_name.setTextColor(getResources().getColorStateList(
					R.color.black));
			tab3_name.setTextColor(getResources().getColorStateList(
					R.color.black));
			// Because all tabs share popupwindow, a click while any popup is showing closes it and
			// resets this label instead of opening this tab's list.
			if (popupwindow == null || !popupwindow.isShowing()) {
				initmPopupWindowView(1);
				popupwindow.showAsDropDown(v, 0, 5);

			} else {
				popupwindow.dismiss();
				tab1_name.setTextColor(getResources().getColorStateList(
						R.color.black));
			}
			break;
		case R.id.manager_tab2: // 借款期限
			tab2_name.setTextColor(getResources().getColorStateList(
					R.color.body));
			tab1_name.setTextColor(getResources().getColorStateList(
					R.color.black));
			tab3_name.setTextColor(getResources().getColorStateList(
					R.color.black));
			if (popupwindow == null || !popupwindow.isShowing()) {
				initmPopupWindowView(2);
				popupwindow.showAsDropDown(v, 0, 5);
			} else {
				popupwindow.dismiss();
				tab2_name.setTextColor(getResources().getColorStateList(
						R.color.black));
			}
			break;
		case R.id.manager_tab3:
			tab3_name.setTextColor(getResources().getColorStateList(
					R.color.body));
			tab2_name.setTextColor(getResources().getColorStateList(
					R.color.black));
			tab1_name.setTextColor(getResources().getColorStateList(
					R.color.black));
			if (popupwindow == null || !popupwindow.isShowing()) {
				initmPopupWindowView(3);
				popupwindow.showAsDropDown(v, 0, 5);

			} else {
				popupwindow.dismiss();
				tab3_name.setTextColor(getResources().getColorStateList(
						R.color.black));
			}
			break;

		  case R.id.right_image_layout:
		  // Same login test as row clicks: with no user name the icon opens login, otherwise the
		  // user center.
		  if(CkxTrans.isNull(MiningCircleApplication.getInstance().getUserName())){
		  Intent mintent = new Intent(mActivity, LoginActivity.class);
		  startActivity(mintent);
		  }else{ Intent mintent = new Intent(mActivity,
		  UserCenterActivity.class); startActivity(mintent); }
		  break;
		 
		default:
			break;

		}

	}

	// popwindow
	public void initmPopupWindowView(final int tabIndex) {
		// 获取自定义布局文件activity_tabar_media_popview_item.xml的视图
		View customView = getLayoutInflater().inflate(
				R.layout.activity_tabar_media_popview_item, null, false);
		// MATCH_PARENT width with content height; the true flag makes the window focusable, so it
		// takes touches and key events first.
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置允许在外点击消失
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(true);
		// 设置背景
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		lv_pop_left = (ListView) customView.findViewById(R.id.lv_pop_left);
		// Any touch on the list closes the popup and clears the field. Returning false leaves the
		// event unconsumed, so the list still handles it.
		lv_pop_left.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss(); // 触摸列表时关闭弹窗
					popupwindow = null;
				}
				return false;
			}
		});
		// Must follow the lv_pop_left assignment, because initTabData sets that list's adapter.
		initTabData(tabIndex);
	}

	private void initTabData(final int tabIndex) {
		// Each branch builds an adapter over one tab's labels, attaches the item callback, then
		// clears windowAdapter again.
		if (windowAdapter == null) {
			if (tabIndex == 1) {
				windowAdapter = new ManagerTitleAdapter(mActivity, tab1);
				lv_pop_left.setAdapter(windowAdapter);
				windowAdapter.setCatItemOnclick(new ManagerTitleAdapter.CatItemLvClick() {

					@Override
					public void OnCatItemClick(int position) {
						upDownone.setBackgroundResource(R.drawable.down);
						// Position 0 restores the tab's default heading; other positions show the
						// chosen label.
						if (position == 0) {
							tab1_name.setText("标的类型");
						} else {
							tab1_name.setText(tab1[position]);
						}
						tab1_name.setTextColor(getResources()
								.getColorStateList(R.color.black));
						popupwindow.dismiss();
						// Clearing allList and resetting mPage before loading makes onSuccess
						// start a fresh list and adapter for the new filter.
						allList = null;
						mPage = 1;
						try {
							// The position is the type code; for example, the third label
							// (position 2) sends "2".
							bidType = position + "";
							loadData(mPage, bidType, bidTimeMin, bidTimeMax,
									bidClass);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
				windowAdapter = null;
			} else if (tabIndex == 2) {
				windowAdapter = new ManagerTitleAdapter(mActivity, tab2);
				lv_pop_left.setAdapter(windowAdapter);
				windowAdapter.setCatItemOnclick(new ManagerTitleAdapter.CatItemLvClick() {

					@Override
					public void OnCatItemClick(int position) {
						upDowntwo.setBackgroundResource(R.drawable.down);
						if (position == 0) {
							tab2_name.setText("借款期限");
						} else {
							tab2_name.setText(tab2[position]);
						}
						tab2_name.setTextColor(getResources()
								.getColorStateList(R.color.black));
						popupwindow.dismiss();
						allList = null;
						mPage = 1;
						try {
							// Maps the position to month bounds; position 5 has no real upper
							// limit, so 1000 stands in as a large cap.
							if (position == 0) {
								bidTimeMin = "0";
								bidTimeMax = "0";
							} else if (position == 1) {
								bidTimeMin = "0";
								bidTimeMax = "3";
							} else if (position == 2) {
								bidTimeMin = "3";
								bidTimeMax = "9";
							} else if (position == 3) {
								bidTimeMin = "9";
								bidTimeMax = "18";
							} else if (position == 4) {
								bidTimeMin = "18";
								bidTimeMax = "24";
							} else if (position == 5) {
								bidTimeMin = "24";
								bidTimeMax = "1000";
							}
							loadData(mPage, bidType, bidTimeMin, bidTimeMax,
									bidClass);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
				windowAdapter = null;
			} else if (tabIndex == 3) {
				windowAdapter = new ManagerTitleAdapter(mActivity, tab3);
				lv_pop_left.setAdapter(windowAdapter);
				windowAdapter.setCatItemOnclick(new ManagerTitleAdapter.CatItemLvClick() {

					@Override
					public void OnCatItemClick(int position) {
						if (position == 0) {
							tab3_name.setText("认证等级");
						} else {
							tab3_name.setText(tab3[position]);
						}
						tab3_name.setTextColor(getResources()
								.getColorStateList(R.color.black));
						popupwindow.dismiss();
						allList = null;
						mPage = 1;
						try {
							// Each position sends its tab3 label as the grade, for example 3 sends
							// "B"; position 0 sends the empty string.
							if (position == 0) {
								bidClass = "";
							} else if (position == 1) {
								bidClass = "AA";
							} else if (position == 2) {
								bidClass = "A";
							} else if (position == 3) {
								bidClass = "B";
							} else if (position == 4) {
								bidClass = "HR";
							}

							loadData(mPage, bidType, bidTimeMin, bidTimeMax,
									bidClass);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
				windowAdapter = null;
			}

		}else {
			windowAdapter.notifyDataSetChanged();
		}

	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts to result code 1 from any request code by opening the login screen.
		if(resultCode==1){
			Intent mintent = new Intent(mActivity, LoginActivity.class);
			startActivity(mintent);
		}
	}
	/*
	 * 按键事件，如果嵌在父activity中，则不在此处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 有父activity时，交给父activity处理
		if (getParent() != null) {
			// Returning false leaves the key unhandled here, so the enclosing activity receives
			// it.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
