/*
 * Robolectric tests of MainActivity's frame: the welcome screen and TimerService started at
 * launch, tab switching inside the content box, the slide menu and its items, the version check
 * and update download, the timer thread's lifetime and the back key. start() builds a fresh
 * MainActivity and runs due main-looper work; click gives each tap a second of looper time, slide
 * plays scroll animations by drawing frames, and assertTab checks which hosted tab activity is the
 * one visible child.
 */
package com.dorsarix.miningcircle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorsarix.miningcircle.activity.*;
import com.dorsarix.miningcircle.custom.view.XCSlideMenu;
import com.example.miningcircle.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainFrameTest extends AppTestCase {

	/**
	 * Bottom bar slot IDs in bar order, index 2 being share; assertTab checks selection by
	 * indexing this array.
	 */
	private static final int[] TABS = { R.id.gmf_menu_container_ly1, R.id.gmf_menu_container_ly2,
			R.id.gmf_menu_container_share, R.id.gmf_menu_container_ly3, R.id.gmf_menu_container_ly4 };

	private MainActivity main;

	/**
	 * Builds and sets up a MainActivity, runs due looper work, and returns the first activity it
	 * started, which is removed from the started queue.
	 */
	private Intent start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(0);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Advances the main looper clock by ms and runs tasks that come due; idle(0) runs only what is
	 * already due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// A second of looper time lets the tab switch and its posted work finish.
		idle(1000);
	}

	private void slide(int id) {
		main.findViewById(id).performClick();
		// Smooth scrolling advances only as the view tree draws, so twenty draws 50 ms apart, 1 s
		// in all, play the scroll through.
		Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			idle(50);
			main.getWindow().getDecorView().draw(frame);
		}
	}

	private String next() {
		Intent i = shadowOf(main).getNextStartedActivity();
		// Class name of the next started activity, or null when none was started since the last
		// check.
		return i == null ? null : i.getComponent().getClassName();
	}

	private void assertTab(int index, Class<?> cls) {
		// Hosted tabs are keyed by their index as a string, e.g. "3" for FinaceActivity.
		Activity tab = main.getLocalActivityManager().getActivity(String.valueOf(index));
		assertTrue(cls.isInstance(tab));
		View decor = tab.getWindow().getDecorView();
		ViewGroup box = main.findViewById(R.id.main_content_container_ly);
		// The tab's window decor must sit directly in the content box.
		assertSame(box, decor.getParent());
		for (int i = 0; i < box.getChildCount(); i++) {
			View v = box.getChildAt(i);
			// Only the current tab's decor is VISIBLE; other hosted tabs stay as GONE children.
			assertEquals(v == decor ? View.VISIBLE : View.GONE, v.getVisibility());
		}
		for (int i = 0; i < TABS.length; i++) {
			// Only the slot at index is selected.
			assertEquals(i == index, main.findViewById(TABS[i]).isSelected());
		}
	}

	@Test
	public void startOpensWelcomeTimerAndHome() {
		Intent welcome = start();
		assertEquals(WelcomeToActivity.class.getName(), welcome.getComponent().getClassName());
		assertEquals(TimerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
		assertTab(0, HomeActivity.class);
		View title = main.getLocalActivityManager().getActivity("0").findViewById(R.id.home_title);
		// The home title must lay out at 48 dp, e.g. 96 px at density 2.
		assertEquals(Math.round(48 * main.getResources().getDisplayMetrics().density), title.getHeight());
		Activity w = Robolectric.buildActivity(WelcomeToActivity.class, welcome).setup().get();
		assertFalse(w.isFinishing());
		// 3000 ms covers the welcome screen's 2000 ms delay.
		idle(3000);
		assertTrue(w.isFinishing());
	}

	@Test
	public void tabTapShowsItsScreen() {
		start();
		click(R.id.gmf_menu_container_ly2);
		assertTab(1, ManageMoneyActivity.class);
		click(R.id.gmf_menu_container_ly3);
		assertTab(3, FinaceActivity.class);
		click(R.id.gmf_menu_container_ly4);
		assertTab(4, DynamicActivity.class);
		// Tapping share must leave tab 4 shown and selected.
		click(R.id.gmf_menu_container_share);
		assertTab(4, DynamicActivity.class);
		click(R.id.gmf_menu_container_ly1);
		assertTab(0, HomeActivity.class);
	}

	@Test
	public void slideMenuAndItems() throws Exception {
		start();
		// Home's list rows and banner take focus when they arrive and the menu scrolls to show them.
		Activity home = main.getLocalActivityManager().getActivity("0");
		ListView list = home.findViewById(R.id.home_list);
		ViewGroup banner = home.findViewById(R.id.headviewpager);
		// Waits until the server's data has filled both the home list and the banner.
		waitFor(() -> list.getCount() > 0 && banner.getChildCount() > 0);
		idle(1000);
		XCSlideMenu menu = main.findViewById(R.id.slideMenu);
		int in = menu.getScrollX();
		assertFalse(XCSlideMenu.isSlideOut);
		// The menu starts hidden, scrolled right by the menu width.
		assertTrue(in > 0);
		slide(R.id.right_menu);
		assertTrue(XCSlideMenu.isSlideOut);
		assertEquals(0, menu.getScrollX());
		slide(R.id.right_menu);
		assertFalse(XCSlideMenu.isSlideOut);
		assertEquals(in, menu.getScrollX());
		// After switching to tab 1 and opening the menu, the first menu item closes the menu and
		// brings back the home tab.
		click(R.id.gmf_menu_container_ly2);
		slide(R.id.right_menu);
		slide(R.id.menu_layout1);
		assertFalse(XCSlideMenu.isSlideOut);
		assertEquals(in, menu.getScrollX());
		assertTab(0, HomeActivity.class);
		click(R.id.menu_layout2);
		// Without a user name the user entry opens login; after setUserName it opens the user
		// center instead.
		assertEquals(LoginActivity.class.getName(), next());
		MiningCircleApplication.getInstance().setUserName("demo");
		click(R.id.menu_layout2);
		assertEquals(UserCenterActivity.class.getName(), next());
		click(R.id.menu_layout3);
		assertEquals(SetActivity.class.getName(), next());
		click(R.id.menu_layout5);
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActiity.class.getName(), help.getComponent().getClassName());
		// The help item opens the web view with the help page address in the url extra.
		assertEquals("http://app-host.example/m3/app.do?helplist", help.getStringExtra("url"));
		click(R.id.menu_layout7);
		assertEquals(AboutActvity.class.getName(), next());
	}

	/**
	 * True when the latest alert dialog is showing and is not the progress dialog, which counts as
	 * an AlertDialog because ProgressDialog extends it.
	 */
	private static boolean updateShown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && !(d instanceof ProgressDialog) && d.isShowing();
	}

	@Test
	public void versionCheckOffersUpdateAndRefusesForeignFile() throws Exception {
		start();
		// Waits for MainActivity to create its progress dialog field.
		waitFor(() -> main.m_progressDlg != null);
		AtomicBoolean checked = new AtomicBoolean();
		// Queues a marker on AsyncTask's serial executor; once it has run, every task queued
		// before it has run too.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> checked.set(true));
		waitFor(checked::get);
		idle(0);
		// With the server's reset release data, no update prompt appears.
		assertFalse(updateShown());

		// Raising the release vcode on the server makes the next start offer an update.
		server.state().getJSONObject("release").put("vcode", 2);
		start();
		waitFor(MainFrameTest::updateShown);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(d).getTitle().toString());
		// Accepting starts the download; the test then waits for the progress dialog to close with
		// a positive max.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !main.m_progressDlg.isShowing());
		assertTrue(main.m_progressDlg.getMax() > 0);
		// The downloaded file must not be left in external storage and no install activity may
		// start.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "mc.apk").exists());
		assertNull(next());
	}

	@Test
	public void timerServiceRunsOneThreadUntilStopped() throws Exception {
		// One created service receives two start commands.
		ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class).create()
				.startCommand(0, 1).startCommand(0, 2);
		// Gives the worker thread time to start.
		Thread.sleep(200);
		List<Thread> threads = timerThreads();
		// Two starts must still leave exactly one MyThread running.
		assertEquals(1, threads.size());
		timer.destroy();
		// Waits up to 2 s for the thread to end after destroy.
		threads.get(0).join(2000);
		assertEquals(0, timerThreads().size());
	}

	private static List<Thread> timerThreads() {
		List<Thread> r = new ArrayList<Thread>();
		// Collects live threads whose stack has a TimerService.MyThread frame.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : e.getValue()) {
				if (f.getClassName().equals(TimerService.MyThread.class.getName())) {
					r.add(e.getKey());
					break;
				}
			}
		}
		return r;
	}

	@Test
	public void oneBackOnlyWarns() {
		start();
		// Lets start-up work queued on the looper run before the key press.
		idle(3000);
		// A single back press is consumed, shows the exit warning toast and leaves the activity
		// running.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
