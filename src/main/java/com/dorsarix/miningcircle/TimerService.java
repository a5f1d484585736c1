/*
 * Runs a single worker thread after start that sleeps 14 minutes, then sends message 1 to the
 * handler, which posts cmd=timer to the server and ignores the reply. Repeated starts reuse the
 * running thread; onDestroy interrupts it, and the interrupt ends its loop.
 */
package com.dorsarix.miningcircle;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dorsarix.miningcircle.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TimerService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
	}

	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// 再次启动服务时沿用已在运行的线程
		if (mThread == null) {
			mThread = new Thread(new MyThread());
			mThread.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class MyThread implements Runnable {
		@Override
		public void run() {
			while (true) {
				try {
					// 14 × 60 × 1000 = 840000 ms between requests.
					Thread.sleep(14 * 60 * 1000);
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);

				} catch (InterruptedException e) {
					// 服务停止
					break;
				}
			}
		}
	}

	private Context mContext;
	private Thread mThread;

	/**
	 * Built as a field initializer, so it belongs to the thread that constructs the service, and
	 * request runs there rather than on the worker.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					request();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void request() throws JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cmd", "timer");

		VolleyUtil.getInstance(mContext).doRequst(
				Request.Method.POST,
				"http://app-host.example/m3/appproxy.do?v3",
				params,
				new VolleyUtil.VolleyCallBack() {

					@Override
					public void onSuccess(JSONObject result) {

					}

					@Override
					public void OnError(VolleyError error) {

					}
				}, false);
	}

}
