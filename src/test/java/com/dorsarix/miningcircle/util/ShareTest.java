/*
 * Checks that share buttons start a chooser wrapping an ACTION_SEND intent whose text contains the
 * expected link, for the main screen's two share spots and for a product detail page. On the
 * detail page the link is the product-list URL with &fm= and the current user name appended.
 */
package com.dorsarix.miningcircle.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorsarix.miningcircle.AppTestCase;
import com.dorsarix.miningcircle.MainActivity;
import com.dorsarix.miningcircle.MiningCircleApplication;
import com.dorsarix.miningcircle.activity.HomeActivity;
import com.dorsarix.miningcircle.activity.WebViewActiity;
import com.example.miningcircle.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareTest extends AppTestCase {

	private static void assertShared(Activity a, String url) {
		// The share intent is wrapped in a chooser, so the SEND intent is read from its
		// EXTRA_INTENT.
		Intent c = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		Intent send = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
	}

	@Test
	public void mainShareSpotsOpenChooser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The intent the main screen starts during setup is taken off first so assertShared reads
		// the share chooser.
		shadowOf(main).getNextStartedActivity();
		String url = main.getString(R.string.share_url);
		main.findViewById(R.id.gmf_menu_container_share).performClick();
		assertShared(main, url);
		// Sharing does not switch tabs: the first tab stays selected and the embedded current
		// activity is still HomeActivity.
		assertTrue(main.findViewById(R.id.gmf_menu_container_ly1).isSelected());
		assertFalse(main.findViewById(R.id.gmf_menu_container_share).isSelected());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
		main.findViewById(R.id.menu_layout4).performClick();
		assertShared(main, url);
	}

	@Test
	public void detailPageSharesProductListWithUser() {
		MiningCircleApplication.getInstance().setUserName("demo");
		Intent i = new Intent(MiningCircleApplication.getInstance(), WebViewActiity.class)
				.putExtra("url", "http://app.example/m3/dai.do?payedpage&id=1001&uap=android")
				.putExtra("titlename", "详情").putExtra("type", "detail");
		WebViewActiity w = Robolectric.buildActivity(WebViewActiity.class, i).setup().get();
		View share = w.findViewById(R.id.share_detail);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		assertShared(w, w.getString(R.string.share_url_prdlist) + "&fm=demo");
	}
}
