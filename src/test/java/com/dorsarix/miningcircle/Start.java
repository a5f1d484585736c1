/*
 * Command-line entry that runs the nested Host test through JUnit. Host builds MainActivity under
 * Robolectric against the test server, waits for the home list's adapter, then prints the four tab
 * labels, marking the selected one, and the text of each home list row. Failure traces are printed
 * and the process exits with 0 on success or 1 otherwise.
 */
package com.dorsarix.miningcircle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.miningcircle.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;

/**
 * Starts the app under Robolectric (its host here) against the backend stand-in, prints what the
 * first screen shows and exits.
 */
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Host.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	public static class Host extends AppTestCase {

		@Test
		public void run() throws Exception {
			final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Tab "0" is the home activity hosted by MainActivity.
			final Activity home = main.getLocalActivityManager().getActivity("0");
			final ListView list = (ListView) home.findViewById(R.id.home_list);
			waitFor(() -> list.getAdapter() != null);
			StringBuilder tabs = new StringBuilder();
			int[] texts = { R.id.gmf_menu_text_tv1, R.id.gmf_menu_text_tv2, R.id.gmf_menu_text_tv3,
					R.id.gmf_menu_text_tv4 };
			for (int id : texts) {
				TextView tab = (TextView) main.findViewById(id);
				// A selected label is followed by "(selected)", others by a space.
				tabs.append(tab.getText()).append(tab.isSelected() ? "(selected) " : " ");
			}
			System.out.println("Tabs: " + tabs);
			System.out.println("Home list:");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Each row is built fresh with no recycled view, then flattened to text.
				System.out.println("  " + rowText(list.getAdapter().getView(i, null, list)));
			}
		}

		/**
		 * Joins every TextView's text depth first, each followed by a space; a row with title "A"
		 * and rate "5%" prints "A 5% ".
		 */
		private static String rowText(View view) {
			if (view instanceof TextView) {
				return ((TextView) view).getText() + " ";
			}
			StringBuilder text = new StringBuilder();
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					text.append(rowText(((ViewGroup) view).getChildAt(i)));
				}
			}
			return text.toString();
		}
	}
}
