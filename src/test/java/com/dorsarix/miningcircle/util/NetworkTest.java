/*
 * Tests the network layer against the test server: a login through the login screen, the JSON
 * helpers in CkxTrans, and reuse of the session cookie across hosts. call() posts key/value pairs
 * through VolleyUtil to the proxy endpoint and waits for the JSON handed to the success callback.
 * The local login() fills the login screen with remember-password unchecked and waits for the
 * toast its click produces.
 */
package com.dorsarix.miningcircle.util;

import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dorsarix.miningcircle.AppTestCase;
import com.dorsarix.miningcircle.MiningCircleApplication;
import com.dorsarix.miningcircle.activity.*;
import com.example.miningcircle.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NetworkTest extends AppTestCase {

	private static final String URL = "http://service.example/m3/appproxy.do?v3";

	private static MiningCircleApplication app() {
		return MiningCircleApplication.getInstance();
	}

	/**
	 * Arguments are read as key, value pairs, e.g. call("cmd", "getaccount", "tk", t) sends
	 * cmd=getaccount and tk=t; an odd count throws on the last key.
	 */
	private static JSONObject call(String... kv) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		AtomicReference<JSONObject> r = new AtomicReference<JSONObject>();
		VolleyUtil.getInstance(RuntimeEnvironment.getApplication()).doRequst(Request.Method.POST, URL, p,
				new VolleyUtil.VolleyCallBack() {
					public void onSuccess(JSONObject result) {
						r.set(result);
					}

					// Errors are ignored, so a failed request leaves the reference empty and
					// waitFor's condition stays false.
					public void OnError(VolleyError error) {
					}
				}, false);
		waitFor(() -> r.get() != null);
		return r.get();
	}

	private static LoginActivity login(String pwd) throws Exception {
		LoginActivity a = loginScreen("demo", pwd);
		((CheckBox) a.findViewById(R.id.checkBox1)).setChecked(false);
		// Toast state is reset first so the wait sees the toast from this click, not an earlier
		// one.
		ShadowToast.reset();
		a.findViewById(R.id.login_id).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	@Test
	public void loginStoresUserOrShowsServerMessage() throws Exception {
		LoginActivity a = login("bad");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) a.findViewById(R.id.edit_psw)).getText().toString());
		assertFalse(a.isFinishing());
		assertNull(app().getUserName());
		assertNull(app().getToken());
		// A failed login does not store the unchecked box, so the flag still reads true; after
		// success it reads false.
		assertTrue(app().getIsRemenber());
		a = login("demo123");
		assertTrue(a.isFinishing());
		assertEquals("demo", app().getUserName());
		assertEquals("demo123", app().getPassword());
		assertFalse(app().getIsRemenber());
		// With the cookie store cleared, getaccount can only be answered through the token.
		Contant.cookieStore.clear();
		assertEquals("demo", call("cmd", "getaccount", "tk", app().getToken()).getString("userName"));
	}

	@Test
	public void jsonRules() {
		// isNull treats null, empty text and the text "null" as null, but not "0".
		assertTrue(CkxTrans.isNull(null));
		assertTrue(CkxTrans.isNull(""));
		assertTrue(CkxTrans.isNull("null"));
		assertFalse(CkxTrans.isNull("0"));
		// getMap returns nested objects and arrays as their JSON text, keeps a JSON null whose
		// string form is "null", and gives an empty map for input that is not JSON.
		Map<String, Object> m = CkxTrans.getMap("{\"o\":{\"a\":1},\"l\":[2],\"n\":null,\"s\":\"x\"}");
		assertEquals("{\"a\":1}", m.get("o"));
		assertEquals("[2]", m.get("l"));
		assertEquals("null", m.get("n") + "");
		assertEquals("x", m.get("s"));
		assertTrue(CkxTrans.getMap("<html>").isEmpty());
		assertNull(CkxTrans.getList("null"));
		assertEquals(7, CkxTrans.getList("[{\"id\":7}]").get(0).get("id"));
	}

	@Test
	public void sessionCookieReachesOtherHosts() throws Exception {
		// With no stored cookie, a raw login call must capture the session cookie; the user
		// centre, which loads from another host, must then show that user.
		Contant.APPCOOLIE = null;
		call("cmd", "login", "username", "alice", "password", "alice456");
		assertEquals("JSESSIONID", Contant.APPCOOLIE.getName());
		UserCenterActivity u = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		TextView name = u.findViewById(R.id.username);
		waitFor(() -> "alice".equals(name.getText().toString()));
	}
}
