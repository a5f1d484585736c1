/*
 * Robolectric tests of the home and invest lists against the server's product and banner data: the
 * home banner pager, its dots and links, home rows gated by login, paging of the invest list until
 * a short page, and the three filter popups. Helpers build expected rows from server.state() with
 * a predicate and compare each rendered row's title, rate, amount, term, status and progress text.
 */
package com.dorsarix.miningcircle.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsarix.miningcircle.AppTestCase;
import com.dorsarix.miningcircle.MainActivity;
import com.example.miningcircle.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class ListsTest extends AppTestCase {

	/**
	 * Expected status label for each product status code.
	 */
	private static final Map<Integer, String> STATUS = Map.of(1, "投标中", 3, "已满标", 4, "还款中", 9, "已完标");

	@Test
	public void homeShowsBannerAndProducts() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity home = main.getLocalActivityManager().getActivity("0");
		ListView list = home.findViewById(R.id.home_list);
		// Waits until both the list adapter and the banner pager exist.
		waitFor(() -> list.getAdapter() != null && home.findViewById(R.id.viewPager1) != null);
		JSONArray banners = server.state().getJSONArray("banners");
		ViewPager pager = home.findViewById(R.id.viewPager1);
		ViewGroup dots = home.findViewById(R.id.iv_image);
		assertEquals(banners.length(), pager.getAdapter().getCount());
		assertEquals(banners.length(), dots.getChildCount());
		// Moving to page 1 must give dot 1 the selected drawable and dot 0 the unselected one.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.banner_true, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.banner_false, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// Clears launches from setup so each banner click is checked alone.
		shadowOf(main).clearNextStartedActivities();
		for (int i = 0; i < banners.length(); i++) {
			// Banner pages are found by a view ID equal to their index.
			pager.findViewById(i).performClick();
			Intent web = shadowOf(main).getNextStartedActivity();
			assertEquals(WebViewActiity.class.getName(), web.getComponent().getClassName());
			// Each banner opens the web view with its href plus the android marker parameter.
			assertEquals(banners.getJSONObject(i).getString("href") + "&uap=android", web.getStringExtra("url"));
		}
		// Home rows are the products flagged index, in server order.
		checkRows(list, prds(p -> p.optBoolean("index")));
	}

	@Test
	public void homeRowAsksLoginThenOpensDetail() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.findViewById(R.id.home_list);
		waitFor(() -> list.getAdapter() != null);
		shadowOf(home).clearNextStartedActivities();
		// Without login, row 0 brings up the hint dialog; its left button leads to login and its
		// right button starts nothing.
		Intent login = hint(home, list, R.id.btn_left);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertNull(hint(home, list, R.id.btn_right));
		login("demo", "demo123");
		shadowOf(home).clearNextStartedActivities();
		// Once logged in, row 1 opens its detail page in the web view directly, with type
		// "detail".
		list.performItemClick(null, 1, 0);
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActiity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://app.example/m3/dai.do?payedpage&id=1002&uap=android", web.getStringExtra("url"));
		assertEquals("detail", web.getStringExtra("type"));
	}

	@Test
	public void investListPagesUntilShortPage() throws Exception {
		ManageMoneyActivity act = Robolectric.buildActivity(ManageMoneyActivity.class).setup().get();
		ListView lv = act.findViewById(R.id.manager_list);
		// The first page holds 10 rows plus the loading footer.
		waitFor(() -> rows(lv) == 10);
		List<JSONObject> all = prds(p -> true);
		checkRows(lv, all.subList(0, 10));
		assertEquals(1, lv.getFooterViewsCount());
		ListAdapter rowsAdapter = lv.getAdapter();
		scroll(lv);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// A second scroll while the page loads must not send another request, so the latest dialog
		// is still the same one.
		scroll(lv);
		assertSame(loading, ShadowDialog.getLatestDialog());
		waitFor(() -> !loading.isShowing());
		checkRows(lv, all.subList(0, 20));
		assertSame("a next page keeps the list's adapter and place", rowsAdapter, lv.getAdapter());
		scroll(lv);
		Dialog last = ShadowDialog.getLatestDialog();
		waitFor(() -> !last.isShowing());
		checkRows(lv, all);
		// With 25 products the pages hold 10, 10 and 5; the short third page removes the footer,
		// so the last scroll requests nothing and the list stays at 25 rows.
		assertEquals(0, lv.getFooterViewsCount());
		scroll(lv);
		assertSame(last, ShadowDialog.getLatestDialog());
		assertEquals(25, rows(lv));
	}

	@Test
	public void investFiltersReloadMatchingRows() throws Exception {
		ManageMoneyActivity act = Robolectric.buildActivity(ManageMoneyActivity.class).setup().get();
		ListView lv = act.findViewById(R.id.manager_list);
		waitFor(() -> rows(lv) == 10);
		// Type 1 gives fewer than a full page, so the footer goes away.
		pick(act, R.id.manager_tab1, 1, R.id.tab1_name, "信用认证标");
		checkRows(lv, prds(p -> p.optInt("type") == 1));
		assertEquals(0, lv.getFooterViewsCount());
		pick(act, R.id.manager_tab2, 2, R.id.tab2_name, "3-9月");
		// Term bucket 2 keeps products with months in the range (3, 9].
		checkRows(lv, prds(p -> p.optInt("type") == 1 && p.optInt("borrow_months") > 3 && p.optInt("borrow_months") <= 9));
		pick(act, R.id.manager_tab3, 1, R.id.tab3_name, "AA");
		checkRows(lv, prds(p -> p.optInt("type") == 1 && p.optInt("borrow_months") > 3
				&& p.optInt("borrow_months") <= 9 && p.optString("grade").equals("AA")));
		// Putting all three filters back to position 0 restores the unfiltered first page with
		// paging.
		pick(act, R.id.manager_tab1, 0, R.id.tab1_name, "标的类型");
		pick(act, R.id.manager_tab2, 0, R.id.tab2_name, "借款期限");
		pick(act, R.id.manager_tab3, 0, R.id.tab3_name, "认证等级");
		List<JSONObject> all = prds(p -> true);
		checkRows(lv, all.subList(0, 10));
		assertEquals(1, lv.getFooterViewsCount());
		scroll(lv);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		checkRows(lv, all.subList(0, 20));
	}

	/**
	 * Taps row 0, checks the hint request carries a login label and hint text, runs that dialog
	 * activity, presses button, and feeds the dialog's result back to home; returns whatever home
	 * starts next.
	 */
	private static Intent hint(HomeActivity home, ListView list, int button) {
		list.performItemClick(null, 0, 0);
		IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).clearNextStartedActivities();
		assertEquals("登录", asked.intent.getStringExtra("btn1"));
		assertNotNull(asked.intent.getStringExtra("hintCon"));
		HomeHintDialog dialog = Robolectric.buildActivity(HomeHintDialog.class, asked.intent).setup().get();
		assertEquals("登录", text(dialog.findViewById(android.R.id.content), R.id.btn_left));
		dialog.findViewById(button).performClick();
		assertTrue(dialog.isFinishing());
		shadowOf(home).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Opens a filter popup, taps the row at pos, waits for the reload dialog to close and checks
	 * the tab title now reads name.
	 */
	private static void pick(Activity act, int tab, int pos, int title, String name) throws Exception {
		act.findViewById(tab).performClick();
		PopupWindow popup = shadowOf(act.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView lv = popup.getContentView().findViewById(R.id.lv_pop_left);
		// Builds the row from the popup adapter and clicks its inner layout as the tap target.
		lv.getAdapter().getView(pos, null, lv).findViewById(R.id.cat_lv_item_layout).performClick();
		assertFalse(popup.isShowing());
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals(name, text(act.findViewById(android.R.id.content), title));
	}

	private static void scroll(ListView lv) {
		int n = lv.getAdapter().getCount();
		// Calls the scroll listener as if all n items, footer included, were visible, which meets
		// the end-of-list check.
		shadowOf(lv).getOnScrollListener().onScroll(lv, 0, n, n);
	}

	private static int rows(ListView lv) {
		// Data rows only, footer excluded; 0 before an adapter is set.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/**
	 * Products from the server state that match f, in server order.
	 */
	private static List<JSONObject> prds(Predicate<JSONObject> f) throws Exception {
		JSONArray a = server.state().getJSONArray("products");
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			if (f.test(a.getJSONObject(i))) {
				r.add(a.getJSONObject(i));
			}
		}
		return r;
	}

	private static void checkRows(ListView lv, List<JSONObject> prds) throws Exception {
		assertEquals(prds.size(), rows(lv));
		View v = null;
		for (int i = 0; i < prds.size(); i++) {
			JSONObject p = prds.get(i);
			// Passes the previous row back as convertView so the adapter's recycling path is
			// checked too.
			v = lv.getAdapter().getView(i, v, lv);
			assertEquals(p.getString("prd_name"), text(v, R.id.item_title_name));
			// Rate uses org.json number formatting, e.g. 12.0 prints as 12.
			assertEquals(JSONObject.numberToString((Number) p.get("loan_annual_rate")) + "%", text(v, R.id.item_body_one_name1));
			assertEquals(p.getLong("borrow_amount") + "", text(v, R.id.item_body_two_name1));
			assertEquals(p.getInt("borrow_months") + "个月", text(v, R.id.item_body_three_name1));
			assertEquals(STATUS.get(p.getInt("status")), text(v, R.id.status).trim());
			// Progress is an integer percent, e.g. 4500 of 10000 gives 45 and 3333 of 10000 gives
			// 33.
			assertEquals("进度" + p.getLong("complete_loan") * 100 / p.getLong("borrow_amount") + "%", text(v, R.id.programe));
		}
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
