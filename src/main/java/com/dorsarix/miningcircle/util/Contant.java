package com.dorsarix.miningcircle.util;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * 网络请求共用的会话 cookie
 */
public class Contant {

	// 最近一次收到的会话 cookie，WebViewActiity 打开网页时交给 WebView
	public static Cookie APPCOOLIE;

	// 所有请求共用的 cookie 存储
	public static CookieStore cookieStore;

	public static void createContext() {
		if (cookieStore == null) {
			cookieStore = new BasicCookieStore();
		}
	}
}
