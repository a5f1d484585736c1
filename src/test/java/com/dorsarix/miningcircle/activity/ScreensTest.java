/*
 * Robolectric tests that drive the app's activities through their views and check what each click
 * causes: which toast appears, which activity an intent targets and with which extras, and what
 * the server state holds afterwards. Small helpers build and set up an activity, take the next
 * started intent off its shadow, and click the left button of a dialog activity to read the result
 * code it set. Screens that need a login are tested before login, where a hint dialog is started
 * for result and its result is fed back by hand, and after login("demo", "demo123"). Results that
 * depend on a network reply are checked through waitFor conditions, not asserted at once.
 */
package com.dorsarix.miningcircle.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsarix.miningcircle.AppTestCase;
import com.dorsarix.miningcircle.MiningCircleApplication;
import com.dorsarix.miningcircle.util.Contant;
import com.example.miningcircle.R;
import com.example.miningcircle.wxapi.WXEntryActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestCase {

	/**
	 * Builds the activity with the given intent (null in most tests) and runs setup(), which takes
	 * it through create, start and resume so its views exist before any click.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static Intent last(Activity a) {
		// getNextStartedActivity returns the oldest queued intent, so the queue is cleared
		// afterwards; otherwise a screen that started several activities would hand an older
		// intent to the next call.
		Intent i = shadowOf(a).getNextStartedActivity();
		shadowOf(a).clearNextStartedActivities();
		return i;
	}

	private static void assertOpens(Intent i, Class<?> c) {
		// Compares class names of the intent's component, so it only fits explicit intents;
		// implicit ones such as call or mail are checked by action and data instead.
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	private static Intent hint(Activity a) {
		// Login-gated clicks open HomeHintDialog with startActivityForResult, so it is read from
		// the for-result queue; the intent is returned so callers can read its extras or replay it
		// into the dialog.
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertOpens(i, HomeHintDialog.class);
		return i;
	}

	/**
	 * Starts the dialog activity with the intent the screen sent, clicks its left button and
	 * returns the result code set before finishing; callers pass this code back through
	 * receiveResult to play the user's choice.
	 */
	private static int press(Class<? extends Activity> c, Intent i) {
		Activity d = start(c, i);
		d.findViewById(R.id.btn_left).performClick();
		assertTrue(d.isFinishing());
		return shadowOf(d).getResultCode();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String user() {
		return MiningCircleApplication.getInstance().getUserName();
	}

	@Test
	public void loginChecksFieldsAndOpensLinks() {
		LoginActivity l = start(LoginActivity.class, null);
		// Validation order: with both fields empty the missing-username message is shown; once a
		// username is set the missing-password message replaces it, and the screen neither opens a
		// dialog nor finishes.
		l.findViewById(R.id.login_id).performClick();
		assertEquals("请输入用户名", toast());
		((EditText) l.findViewById(R.id.edit_username)).setText("demo");
		l.findViewById(R.id.login_id).performClick();
		assertEquals("请输入密码", toast());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(l.isFinishing());
		// The find-password and register links both open the web screen, which gets its page
		// through the url extra.
		l.findViewById(R.id.find_psw).performClick();
		Intent i = last(l);
		assertOpens(i, WebViewActiity.class);
		assertEquals("http://app.example/m3/user.do?fpwd1&uap=android", i.getStringExtra("url"));
		l.findViewById(R.id.reqister).performClick();
		i = last(l);
		assertOpens(i, WebViewActiity.class);
		assertEquals("http://app.example/m3/user.do?registerui&uap=android", i.getStringExtra("url"));
	}

	@Test
	public void userCentreShowsAccountAndOpensPages() throws Exception {
		login("demo", "demo123");
		UserCenterActivity u = start(UserCenterActivity.class, null);
		// The account is fetched after the screen starts, so the username view is polled until it
		// shows the logged-in name; the balance views are then compared as the exact text shown.
		waitFor(() -> text(u, R.id.username).equals("demo"));
		assertEquals("5230.50", text(u, R.id.usable));
		assertEquals("12345.68", text(u, R.id.total_num));
		// Each of the five account buttons must open the web screen on a portal page.
		for (int id : new int[] { R.id.right_text, R.id.recharge, R.id.withdraw, R.id.my_manager, R.id.my_loan }) {
			u.findViewById(id).performClick();
			Intent i = last(u);
			assertOpens(i, WebViewActiity.class);
			assertTrue(i.getStringExtra("url").startsWith("http://portal.example/m3/"));
		}
	}

	@Test
	public void settingsNeedLogin() {
		SetActivity set = start(SetActivity.class, null);
		// Without a login each gated row starts the hint dialog; pressing its left button and
		// feeding that code back must send the user to the login screen.
		for (int id : new int[] { R.id.ll_my_login_psw, R.id.ll_my_money_psw, R.id.feed_back }) {
			set.findViewById(id).performClick();
			Intent i = hint(set);
			shadowOf(set).receiveResult(i, press(HomeHintDialog.class, i), null);
			assertOpens(last(set), LoginActivity.class);
		}
		set.findViewById(R.id.about_us).performClick();
		assertOpens(last(set), AboutActvity.class);
		// Logging out while not logged in only shows a toast and starts nothing.
		set.findViewById(R.id.out_login).performClick();
		assertEquals("当前未登录", toast());
		assertNull(shadowOf(set).getNextStartedActivity());
	}

	@Test
	public void settingsLogOut() throws Exception {
		login("demo", "demo123");
		SetActivity set = start(SetActivity.class, null);
		// With a session, feedback opens directly instead of through the hint dialog.
		set.findViewById(R.id.feed_back).performClick();
		assertOpens(last(set), FeedBackActivity.class);
		set.findViewById(R.id.out_login).performClick();
		Intent i = hint(set);
		// The logout hint carries outlogin=3 and its left button returns 3; once the settings
		// screen receives that code it must clear the user name and session cookie, open login and
		// finish.
		assertEquals(3, i.getIntExtra("outlogin", 0));
		int code = press(HomeHintDialog.class, i);
		assertEquals(3, code);
		shadowOf(set).receiveResult(i, code, null);
		// Finishing is awaited before the user and cookie checks, as the logout completes only
		// after a server reply.
		waitFor(set::isFinishing);
		assertNull(user());
		assertNull(Contant.APPCOOLIE);
		assertOpens(last(set), LoginActivity.class);
	}

	/**
	 * Opens a password row after logging in and checks the intent: cmd is the server command, and
	 * old/new are the request field names built from key, e.g. key moneypwd gives moneypwd_old and
	 * moneypwd_new, the names the server reads for setmoneypwd. The same intent then starts the
	 * password screen.
	 */
	private static ModifyFundPswActivity pswScreen(int row, String cmd, String key) throws Exception {
		login("demo", "demo123");
		SetActivity set = start(SetActivity.class, null);
		set.findViewById(row).performClick();
		Intent i = last(set);
		assertOpens(i, ModifyFundPswActivity.class);
		assertEquals(cmd, i.getStringExtra("cmd"));
		assertEquals(key + "_old", i.getStringExtra("old"));
		assertEquals(key + "_new", i.getStringExtra("new"));
		return start(ModifyFundPswActivity.class, i);
	}

	/**
	 * Fills current, new and confirm fields in that order, then submits.
	 */
	private static void submit(Activity m, String cur, String pwd, String sure) {
		((EditText) m.findViewById(R.id.edit_username)).setText(cur);
		((EditText) m.findViewById(R.id.edit_psw)).setText(pwd);
		((EditText) m.findViewById(R.id.edit_sure_psw)).setText(sure);
		m.findViewById(R.id.modify_btn).performClick();
	}

	/**
	 * Awaits the result dialog the password screen starts for result, checks its message (hintCon)
	 * and request code, then presses its left button and returns that result to the screen, after
	 * which callers expect the screen to finish.
	 */
	private static IntentForResult done(Activity m, String hint, int request) throws Exception {
		IntentForResult[] r = new IntentForResult[1];
		// The one-element array lets the lambda keep the entry it polled, since a lambda can only
		// capture effectively final locals.
		waitFor(() -> (r[0] = shadowOf(m).getNextStartedActivityForResult()) != null);
		assertOpens(r[0].intent, MiningCircleDialog.class);
		assertEquals(hint, r[0].intent.getStringExtra("hintCon"));
		assertEquals(request, r[0].requestCode);
		shadowOf(m).receiveResult(r[0].intent, press(MiningCircleDialog.class, r[0].intent), null);
		return r[0];
	}

	@Test
	public void fundPasswordChecksAndChange() throws Exception {
		ModifyFundPswActivity m = pswScreen(R.id.ll_my_money_psw, "setmoneypwd", "moneypwd");
		// Checks run in order current password, new password, match; a mismatch clears both
		// new-password fields, which the empty concatenation below shows.
		submit(m, "", "a", "a");
		assertEquals("请输入当前密码", toast());
		submit(m, "pay123", "", "");
		assertEquals("请输入新密码", toast());
		submit(m, "pay123", "a", "b");
		assertEquals("两次密码不同，请重新输入", toast());
		assertEquals("", text(m, R.id.edit_psw) + text(m, R.id.edit_sure_psw));
		// A wrong current password passes the local checks and is rejected by the server, so its
		// toast is awaited.
		submit(m, "bad", "p2", "p2");
		waitFor(() -> "原密码错误".equals(toast()));
		submit(m, "pay123", "p2", "p2");
		// Success on the fund password uses request code 10, and the first server user must now
		// hold p2.
		done(m, "修改成功", 10);
		assertTrue(m.isFinishing());
		assertEquals("p2", server.state().getJSONArray("users").getJSONObject(0).getString("moneyPassword"));
	}

	@Test
	public void loginPasswordChangeLogsOut() throws Exception {
		ModifyFundPswActivity m = pswScreen(R.id.ll_my_login_psw, "setpwd", "pwd");
		submit(m, "demo123", "n1", "n1");
		// Changing the login password uses request code 2, ends the session and opens login;
		// logging in again with n1 shows the server stored the new password.
		done(m, "修改成功，需要重新登录", 2);
		assertNull(user());
		assertOpens(last(m), LoginActivity.class);
		assertTrue(m.isFinishing());
		login("demo", "n1");
	}

	@Test
	public void feedbackChecksAndSends() throws Exception {
		FeedBackActivity f = start(FeedBackActivity.class, null);
		// An empty message is refused locally with a toast and no dialog.
		f.findViewById(R.id.feedback).performClick();
		assertEquals("请输入您宝贵的意见", toast());
		assertNull(ShadowDialog.getLatestDialog());
		((EditText) f.findViewById(R.id.input_suggest)).setText("很好用");
		f.findViewById(R.id.feedback).performClick();
		// A sent message finishes the screen once the server answers; the message must be the
		// first entry of the server's feedback list.
		waitFor(f::isFinishing);
		assertEquals("感谢您宝贵意见，我们会努力做到更好", toast());
		assertEquals("很好用", server.state().getJSONArray("feedback").getJSONObject(0).getString("msg"));
	}

	@Test
	public void aboutLoadsCodeAndOpensContacts() throws Exception {
		AboutActvity a = start(AboutActvity.class, null);
		ImageView code = a.findViewById(R.id.code_iamge);
		// The code image first shows the logo drawable and a later drawable must replace it; the
		// main looper is idled 100 ms per poll so the posted image update can run.
		waitFor(() -> code.getDrawable() != null);
		assertEquals(R.drawable.logo, shadowOf(code.getDrawable()).getCreatedFromResId());
		waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return shadowOf(code.getDrawable()).getCreatedFromResId() != R.drawable.logo;
		});
		a.findViewById(R.id.mining).performClick();
		Intent i = last(a);
		assertOpens(i, WebViewActiity.class);
		assertEquals(a.getString(R.string.about_guanwang), i.getStringExtra("url"));
		a.findViewById(R.id.tel).performClick();
		i = last(a);
		// The call link must dial the configured phone number directly; the mail link is wrapped
		// in a chooser whose EXTRA_INTENT holds the SENDTO intent.
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:" + a.getString(R.string.about_phone), i.getDataString());
		a.findViewById(R.id.mail).performClick();
		i = last(a);
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto:" + a.getString(R.string.about_mail), i.getDataString());
	}

	@Test
	public void financeLoansNeedLogin() throws Exception {
		FinaceActivity f = start(FinaceActivity.class, null);
		int[] loans = { R.id.persion_loan, R.id.busines_loan };
		// Before login each loan button only starts the hint dialog; those intents are taken from
		// the for-result queue and not answered.
		for (int id : loans) {
			f.findViewById(id).performClick();
			hint(f);
		}
		login("demo", "demo123");
		String[] pages = { "pcredit", "ecredit" };
		// Index k pairs each button with its page, e.g. busines_loan at k=1 must open the ecredit
		// page.
		for (int k = 0; k < 2; k++) {
			f.findViewById(loans[k]).performClick();
			Intent i = last(f);
			assertOpens(i, WebViewActiity.class);
			assertEquals("http://app-host.example/m3/app.do?" + pages[k], i.getStringExtra("url"));
		}
	}

	@Test
	public void newsPageAndUserIcon() throws Exception {
		DynamicActivity d = start(DynamicActivity.class, null);
		WebView w = d.findViewById(R.id.dynamic_web);
		// The news page loads its fixed URL at start; the user icon goes to login before a login
		// and to the user centre after.
		assertEquals("http://app-host.example/m3/app.do?press", shadowOf(w).getLastLoadedUrl());
		View icon = d.findViewById(R.id.right_image_layout);
		icon.performClick();
		assertOpens(last(d), LoginActivity.class);
		login("demo", "demo123");
		icon.performClick();
		assertOpens(last(d), UserCenterActivity.class);
	}

	@Test
	public void webPageLoadsWithCookieAndCallsApp() throws Exception {
		login("demo", "demo123");
		String url = "http://app.example/m3/app.do?detail";
		WebViewActiity w = start(WebViewActiity.class, new Intent().putExtra("url", url)
				.putExtra("titlename", "详情").putExtra("type", "detail"));
		WebView web = w.findViewById(R.id.dynamic_web);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals("详情", text(w, R.id.title_name));
		assertEquals(View.VISIBLE, w.findViewById(R.id.share_detail).getVisibility());
		// The session cookie from login is copied into the WebView's CookieManager, so the page's
		// host gets JSESSIONID with the same value.
		assertEquals("JSESSIONID=" + Contant.APPCOOLIE.getValue(),
				CookieManager.getInstance().getCookie("http://app.example/m3/"));
		// A URL carrying call_appui=user_center is intercepted when the page starts, opening the
		// user centre and finishing the web screen.
		shadowOf(web).getWebViewClient().onPageStarted(web, url + "&call_appui=user_center", null);
		assertOpens(last(w), UserCenterActivity.class);
		assertTrue(w.isFinishing());
		// Without the type extra the share button stays hidden.
		WebViewActiity plain = start(WebViewActiity.class, new Intent().putExtra("url", url));
		assertEquals(View.GONE, plain.findViewById(R.id.share_detail).getVisibility());
	}

	@Test
	public void otherScreensOpen() {
		// These screens are only checked to start without error.
		for (Class<?> c : new Class<?>[] { MiningCircleLoadingActivity.class, DetailWebActivity.class,
				ModifyLoginPswActivity.class, WXEntryActivity.class }) {
			assertNotNull(start(c.asSubclass(Activity.class), null));
		}
	}
}
