/*
 * Stand-in for the app's backend server, written for local runs and tests; it is not the real service.
 * 应用后台服务的本地替身：仅供本地运行与测试使用，并非真实服务。
 *
 * One HTTP server on 127.0.0.1 (free port) that answers every host the app calls
 * (app-host.example, app.example, service.example, portal.example): start() points the JVM's
 * http.proxyHost/http.proxyPort at it, so requests arrive with absolute URLs and are
 * dispatched on the URI path. All answers come from state loaded from /appserver/appserver.json.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServer {
	private static final String COOKIE = "JSESSIONID";
	// a session unused this long ends; the app's 14-minute timer call keeps it alive
	private static final long SESSION_IDLE_MS = 15 * 60 * 1000;
	// HttpClient 4.0.3 (browser-compatible spec) keeps a cookie for Domain=.example and sends it to all four hosts
	private static final String COOKIE_ATTRS = "; Domain=.example; Path=/";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final HttpServer server;
	private JSONObject state;
	private final Map<String, Session> byToken = new HashMap<String, Session>();
	private final Map<String, Session> byCookie = new HashMap<String, Session>();

	private static class Session {
		String user, token, sid;
		long lastSeen = System.currentTimeMillis();
	}

	private AppServer() throws IOException {
		reset();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		ExecutorService executor = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "appserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Loads the data, starts on a free loopback port and makes it the JVM's HTTP proxy. */
	public static AppServer start() throws IOException {
		AppServer s = new AppServer();
		s.server.start();
		System.setProperty("http.proxyHost", s.host());
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Reloads the data file and drops all sessions. */
	public synchronized void reset() {
		try {
			state = new JSONObject(new String(resource("appserver.json"), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot load /appserver/appserver.json", e);
		}
		byToken.clear();
		byCookie.clear();
	}

	/** The live state: users, products, banners, release, feedback. */
	public JSONObject state() {
		return state;
	}

	private String host() {
		return server.getAddress().getAddress().getHostAddress();
	}

	private static byte[] resource(String name) throws IOException {
		InputStream in = AppServer.class.getResourceAsStream("/appserver/" + name);
		if (in == null)
			return null;
		try (in) {
			return in.readAllBytes();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if ("POST".equals(method) && "/m3/appproxy.do".equals(path)) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String answer;
				try {
					synchronized (this) {
						answer = api(ex, body).toString();
					}
				} catch (JSONException e) {
					answer = "{\"ret\":9,\"msg\":\"服务器数据错误\"}";
				}
				send(ex, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equals(method) && path.startsWith("/m3/img/") && path.indexOf("..") < 0) {
				byte[] img = resource("img/" + path.substring(8));
				if (img == null)
					notFound(ex);
				else
					send(ex, 200, "image/png", img);
			} else if ("GET".equals(method) && "/m3/mc.apk".equals(path)) {
				send(ex, 200, "application/vnd.android.package-archive", resource("mc.apk"));
			} else if ("GET".equals(method) && path.startsWith("/m3/") && path.endsWith(".do")) {
				String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>stub</title></head>"
						+ "<body><p>Stand-in page " + path + "</p></body></html>";
				send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
			} else {
				notFound(ex);
			}
		} finally {
			ex.close();
		}
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject api(HttpExchange ex, String body) throws JSONException {
		JSONObject req;
		try {
			req = new JSONObject(body);
		} catch (JSONException e) {
			return fail(9, "请求格式错误");
		}
		String cmd = req.optString("cmd");
		Session session = session(ex, req);
		switch (cmd) {
		case "chkver": {
			JSONObject rel = state.getJSONObject("release");
			return ok().put("vcode", rel.getInt("vcode")).put("ver", rel.getString("ver"))
					.put("url", "http://" + host() + ":" + port() + "/m3/mc.apk");
		}
		case "timer":
			return ok();
		case "qrcode":
			return ok().put("qrcode", state.getString("qrcode"));
		case "feedback": {
			String msg = req.optString("msg").trim();
			if (msg.isEmpty())
				return fail(1, "反馈内容不能为空");
			state.getJSONArray("feedback").put(new JSONObject().put("msg", msg).put("type", req.optString("type"))
					.put("userName", session == null ? "" : session.user));
			return ok();
		}
		case "banner":
			return ok().put("banner", state.getJSONArray("banners"));
		case "indexprd": {
			JSONArray all = state.getJSONArray("products"), prds = new JSONArray();
			for (int i = 0; i < all.length(); i++)
				if (all.getJSONObject(i).optBoolean("index"))
					prds.put(all.getJSONObject(i));
			return ok().put("prds", prds);
		}
		case "prds":
			return products(req);
		case "login": {
			JSONObject user = user(req.optString("username"));
			if (user == null || !user.getString("password").equals(req.optString("password")))
				return fail(1, "用户名或密码错误");
			Session s = new Session();
			s.user = user.getString("userName");
			s.token = randomId();
			s.sid = randomId();
			byToken.put(s.token, s);
			byCookie.put(s.sid, s);
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + s.sid + COOKIE_ATTRS);
			return ok().put("tk", s.token);
		}
		case "getaccount": {
			if (session == null)
				return fail(2, "请先登录");
			JSONObject user = user(session.user);
			return ok().put("userName", session.user).put("totalasset", user.getDouble("totalasset"))
					.put("tbUerAccount", new JSONObject().put("availableBalance", user.getDouble("availableBalance")));
		}
		case "setpwd":
			return changePassword(session, "password", req.optString("pwd_old"), req.optString("pwd_new"));
		case "setmoneypwd":
			return changePassword(session, "moneyPassword", req.optString("moneypwd_old"), req.optString("moneypwd_new"));
		case "logout":
			if (session != null)
				end(session);
			// Netscape-style date: HttpClient 4.0.3 drops the whole header on an RFC 1123 Expires
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + COOKIE_ATTRS + "; Max-Age=0; Expires=Thu, 01-Jan-1970 00:00:00 GMT");
			return ok();
		default:
			return fail(9, "未知命令");
		}
	}

	private JSONObject products(JSONObject req) throws JSONException {
		int type = toInt(req.optString("filterType"), 0);
		int min = toInt(req.optString("filterWeekMin"), 0), max = toInt(req.optString("filterWeekMax"), 0);
		String audit = req.optString("filterAudit");
		int pageNo = Math.max(1, toInt(req.optString("pageNo"), 1));
		int pageNum = Math.max(1, toInt(req.optString("pageNum"), 10));
		JSONArray all = state.getJSONArray("products"), prds = new JSONArray();
		int total = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			int months = p.getInt("borrow_months");
			if (type != 0 && p.getInt("type") != type)
				continue;
			if ((min != 0 || max != 0) && (months <= min || months > max))
				continue;
			if (!audit.isEmpty() && !audit.equals(p.getString("grade")))
				continue;
			if (total >= (pageNo - 1) * pageNum && total < pageNo * pageNum)
				prds.put(p);
			total++;
		}
		return ok().put("prds", prds).put("total", total);
	}

	private JSONObject changePassword(Session session, String field, String oldPwd, String newPwd) throws JSONException {
		if (session == null)
			return fail(2, "请先登录");
		JSONObject user = user(session.user);
		if (!user.getString(field).equals(oldPwd))
			return fail(1, "原密码错误");
		if (newPwd.isEmpty())
			return fail(1, "新密码不能为空");
		user.put(field, newPwd);
		return ok();
	}

	/** The session named by the request's tk, else by its session cookie; each request keeps it alive. */
	private Session session(HttpExchange ex, JSONObject req) {
		Session s = sessionOf(ex, req);
		if (s != null && System.currentTimeMillis() - s.lastSeen > SESSION_IDLE_MS) {
			end(s);
			return null;
		}
		if (s != null)
			s.lastSeen = System.currentTimeMillis();
		return s;
	}

	private void end(Session s) {
		byToken.remove(s.token);
		byCookie.remove(s.sid);
	}

	private Session sessionOf(HttpExchange ex, JSONObject req) {
		Session s = byToken.get(req.optString("tk"));
		if (s != null)
			return s;
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null)
			for (String header : cookies)
				for (String c : header.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && COOKIE.equals(kv[0]) && byCookie.containsKey(kv[1]))
						return byCookie.get(kv[1]);
				}
		return null;
	}

	private JSONObject user(String name) throws JSONException {
		JSONArray users = state.getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("userName").equals(name))
				return users.getJSONObject(i);
		return null;
	}

	private static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static String randomId() {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("ret", 0);
	}

	private static JSONObject fail(int ret, String msg) throws JSONException {
		return new JSONObject().put("ret", ret).put("msg", msg);
	}
}
