/*
 * Singleton owning the app's one Volley request queue, built over an Apache HttpClient that uses
 * the shared cookie store in Contant. doRequst turns string parameters into a JSON body, may show
 * a loading dialog on the top-level activity, and on success copies a stored cookie into
 * Contant.APPCOOLIE before calling back. Each getInstance call rebinds the context used for the
 * dialog.
 */
package com.dorsarix.miningcircle.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.miningcircle.R;

import java.net.ProxySelector;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求：参数以 JSON 发送，结果在主线程回调；共用一个请求队列和会话 cookie
 */
public class VolleyUtil {

	private static VolleyUtil instance;

	private RequestQueue mQueue;
	private Context mContext;

	public interface VolleyCallBack {
		public void onSuccess(JSONObject result);

		public void OnError(VolleyError error);
	}

	private VolleyUtil(Context context) {
		// Creates the shared cookie store first so the client below and Contant use the same
		// store.
		Contant.createContext();
		HttpParams params = new BasicHttpParams();
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		DefaultHttpClient client = new DefaultHttpClient(
				new ThreadSafeClientConnManager(params, registry), params);
		client.setCookieStore(Contant.cookieStore);
		// 按系统的代理设置连接
		client.setRoutePlanner(new ProxySelectorRoutePlanner(registry,
				ProxySelector.getDefault()));
		// Uses the application context so the queue does not hold the first caller's activity.
		mQueue = Volley.newRequestQueue(context.getApplicationContext(),
				new HttpClientStack(client));
	}

	public static synchronized VolleyUtil getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyUtil(context);
		}
		// The latest caller's context wins; showLoading uses it, so a request made through a
		// non-Activity context shows no dialog.
		instance.mContext = context;
		return instance;
	}

	public RequestQueue getRequestQueue() {
		return mQueue;
	}

	public void doRequst(int method, String url, Map<String, String> params,
			final VolleyCallBack callBack, boolean showLoading)
			throws JSONException {
		JSONObject body = new JSONObject();
		// Null values are dropped, e.g. {name=a, code=null} sends {"name":"a"}; a null params map
		// throws NullPointerException.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				body.put(entry.getKey(), entry.getValue());
			}
		}
		// Each request captures its own dialog reference, so overlapping requests close only their
		// own dialog.
		final ProgressDialog loading = showLoading ? showLoading() : null;
		JsonObjectRequest request = new JsonObjectRequest(method, url, body,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The dialog is closed on both the success and the error path before the
						// callback runs.
						dismiss(loading);
						// Takes the last cookie in the store's list after every success; an empty
						// store clears APPCOOLIE.
						List<Cookie> cookies = Contant.cookieStore.getCookies();
						Contant.APPCOOLIE = cookies.isEmpty() ? null : cookies
								.get(cookies.size() - 1);
						callBack.onSuccess(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismiss(loading);
						callBack.OnError(error);
					}
				});
		// Responses are never cached, so each call goes to the network.
		request.setShouldCache(false);
		mQueue.add(request);
	}

	private ProgressDialog showLoading() {
		if (!(mContext instanceof Activity)) {
			return null;
		}
		// 嵌在 MainActivity 里的页面由父 Activity 弹窗
		Activity activity = (Activity) mContext;
		// Walks all the way to the root, not one level, so a tab hosted inside MainActivity
		// resolves to MainActivity.
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		return ProgressDialog.show(activity, null,
				activity.getString(R.string.loading));
	}

	private void dismiss(ProgressDialog loading) {
		// isShowing guards against dismissing a dialog already closed elsewhere.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}
}
