/*
 * Watches, in the background, whether the current login is still valid, fetches server warnings
 * for the user and counts down stored offline usage time. A Handler bound to the constructing
 * thread reruns watchTask every period milliseconds, with the first run 30 seconds after
 * setPeriod. While the private queue is empty, each run adds a login check, and every fourth such
 * run also adds a warning request once a sign seed has been set. The thread's run loop takes
 * queued requests one at a time. Online, it forwards each one to the application's Volley queue;
 * offline, it deducts one period from offline_use_time and sends a kick broadcast when that runs
 * out. Server answers become broadcasts carrying a message and the package name. stopWatching ends
 * both the timer chain and the loop.
 */
package com.obdera.frame.analysis;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.analysis.util.ResponseUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.AppPreferenceUtil;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.extra.RequestApi;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 功能说明：看门狗
 */
public class WatchDogThread extends Thread {
	/**
	 * Rewritten by initUrls to courseapi plus USER_WARNING_URL, or plus a fixed default path when
	 * that property is empty.
	 */
	public static String warningUrl = "http://member.example/mobilewap/wap/moniexam/login/logWarning.shtm";
	private static String warningPath = "/mapi/versionm/classroom/member/getUsserWaring";
	/**
	 * Static, so every instance shares it; initUrls rebuilds it as courseapi plus warningPath on
	 * construction and on each buildWarningUrl call.
	 */
	private static String baseUrl;
	/**
	 * Two minutes in milliseconds. Serves both as the timer delay and as the amount deducted from
	 * offline time per request taken.
	 */
	private long period = 120000;
	private boolean repeatEnabled = false;// 联网时也扣减离线时长
	/**
	 * Counts only ticks that found the queue empty; it wraps to zero on the fourth.
	 */
	private int tickCount = 0;
	private boolean hasSignSeed = false;
	/**
	 * Latest signed parameter map, built by buildSignedParams and read by buildWarningUrl.
	 */
	private Map<String, String> requestParams;
	public String signSeed = "SIGN_SEED_PLACEHOLDER";

	/**
	 * Besides storing the seed used in warning signatures, this turns on the periodic warning
	 * requests in watchTask.
	 */
	public void setSignSeed(String signSeed) {
		hasSignSeed = true;
		this.signSeed = signSeed;
	}

	private static long lastRequestTime = 0;

	/**
	 * Adds work only while the queue is empty, so requests never pile up between ticks. With the
	 * default period, warnings go out every fourth empty tick: once every eight minutes.
	 */
	private Runnable watchTask = new Runnable() {
		public void run() {
			if (requestQueue != null && requestQueue.isEmpty()) {
				Log.i("WatchDog", "WatchDog addInterval");
				requestQueue.add(new KickCheckRequest(buildCheckUrl()));
				tickCount++;
				if (hasSignSeed && tickCount == 4) {
					tickCount = 0;
					requestQueue.add(new WarningRequest(buildWarningUrl()));
				}
			}
			// Posts itself again, so the chain continues until stopWatching removes the callbacks.
			if (handler != null) {
				handler.postDelayed(this, period);
			}
		}
	};

	/**
	 * Written by the caller of stopWatching and read by this thread after the interrupt, hence
	 * volatile.
	 */
	private volatile boolean stopped = false;
	/**
	 * Unbounded queue: the Handler's thread adds to it, and run() on this thread drains it.
	 */
	private final BlockingQueue<Request<?>> requestQueue;
	private Handler handler;
	private Properties config;

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be constructed on a thread
	 * that has one, such as the main thread.
	 */
	public WatchDogThread() {
		requestQueue = new LinkedBlockingQueue<Request<?>>();
		handler = new Handler();
		config = ConfigManager.getInstance().getConfig();
		initUrls();
	}

	/**
	 * Reads courseapi on every call, so configuration changes take effect on the next warning URL.
	 */
	private void initUrls() {
		String courseApiUrl = config.getProperty("courseapi");
		baseUrl = courseApiUrl + warningPath;
		String userwarning = config.getProperty("USER_WARNING_URL");
		if (ResponseUtil.isNotEmpty(userwarning)) {
			warningUrl = courseApiUrl + userwarning;
		} else {
			warningUrl = courseApiUrl + "/mobilewap/wap/moniexam/login/logWarning.shtm";
		}
	}

	public void setRepeatEnabled(boolean enabled) {
		repeatEnabled = enabled;
	}

	/**
	 * stopped is set before interrupt() so that run(), woken from take(), sees the flag and
	 * returns.
	 */
	public void stopWatching() {
		try {
			stopped = true;
			if (handler != null) {
				handler.removeCallbacks(watchTask);
			}
			interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (true) {
			Request<?> request = null;
			try {
				// Blocks until watchTask adds a request or the thread is interrupted.
				request = requestQueue.take();
			} catch (InterruptedException e) {
				// We may have been interrupted because it was time to quit.
				if (stopped) {
					return;
				}
				request = null;
			}
			Log.i("WatchDog", "WatchDog take");
			try {
				if (NetworkUtils.isNetworkAvailable(BaseApplication.appContext)) {
					Log.i("WatchDog", "WatchDog run");
					BaseApplication.getInstance().addToRequestQueue(request);
					// By default online ticks do not deduct; setRepeatEnabled(true) makes them
					// deduct too.
					if (repeatEnabled) {
						consumeOfflineTime(period);
					}
				} else {
					consumeOfflineTime(period);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("WatchDog", "WatchDog exception");
			}
		}
	}

	/**
	 * Non-positive values are ignored. Each valid call posts watchTask again without removing
	 * earlier posts, so every call starts one more self-repeating chain.
	 */
	public void setPeriod(long period) {
		if (period <= 0) {
			Log.i("WatchDog", "WatchDog period<=0 return ");
			return;
		}
		this.period = period;
		try {
			if (handler != null) {
				handler.postDelayed(watchTask, 30000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works in whole minutes by integer division: 120000 ms gives 2. A stored value of 5 becomes
	 * 3. A stored value of 2 (≤ 2) is reset to 0 and triggers the kick broadcast. A period under
	 * 60000 ms deducts 0 minutes.
	 */
	private void consumeOfflineTime(long time) {
		try {
			// 转分钟比较
			long period = time / 1000 / 60;
			long offlintime = AppPreferences.getInstance().getLong(
					"offline_use_time", 0);
			if (offlintime <= period) {
				AppPreferences.getInstance().setLong(
						"offline_use_time", 0);
				sendBroadcast("android.intent.action.BRAOADCAST_ACTION_KICK",
						"您的离线时长已用完，请联网后重新认证");
			} else {
				if (offlintime - period <= 0) {
					AppPreferences.getInstance().setLong(
							"offline_use_time", 0);
				} else {
					AppPreferences.getInstance().setLong(
							"offline_use_time", offlintime - period);
				}
			}
		} catch (Exception e) {
			Logger2.error("WatchDog", e.toString());
		}
	}

	/**
	 * Receivers get the text under WatchDog_message and the sender's package name under
	 * pakagename.
	 */
	private void sendBroadcast(String action, String msg) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("WatchDog_message", msg);
		intent.putExtra("pakagename", BaseApplication.appContext
				.getPackageName());
		BaseApplication.appContext.sendBroadcast(intent);
	}

	/**
	 * GET request whose XML body carries a code element; only "-7", meaning the account is signed
	 * in elsewhere, produces a broadcast.
	 */
	class KickCheckRequest extends Request<String> {
		public KickCheckRequest(String url) {
			super(Method.GET, url, null);
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			String result = "";
			try {
				InputStream is = new ByteArrayInputStream(response.data);
				result = parseCode(is);
			} catch (Exception e) {
				e.printStackTrace();
				// Returning an error keeps Volley from calling deliverResponse for unparsable
				// bodies.
				return Response.error(new ParseError());
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		}

		@Override
		protected void deliverResponse(String response) {
			handleKickCode(response);
		}

		protected void handleKickCode(String code) {
			if ("-7".equals(code)) {
				Log.i("WatchDog", "WatchDog sendBroadcast");
				sendBroadcast("android.intent.action.BRAOADCAST_ACTION_KICK",
						"您的账号已在其它终端登录，当前终端即将下线。");
			}
		}

		/**
		 * Tag names match case-insensitively, and each matching element overwrites code, so the
		 * last one wins. On a parse error it returns whatever it had read, or an empty string.
		 */
		private String parseCode(InputStream is) {
			String code = "";
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(is, "UTF-8");
				int type = parser.getEventType();
				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_TAG:
						String tagName = parser.getName();
						if (tagName.equalsIgnoreCase("code")) {
							code = parser.nextText();
						}
					case XmlPullParser.END_TAG:
						break;
					}
					type = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("WatchDog", "code=" + code);
			return code;
		}
	}

	/**
	 * GET request whose JSON body's code, msg and flag fields pick which broadcast, if any, is
	 * sent.
	 */
	class WarningRequest extends Request<ContentValues> {
		public WarningRequest(String url) {
			super(Method.GET, url, null);
		}

		@Override
		protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
			ContentValues result = null;
			try {
				// Decodes with the charset from the response headers instead of assuming UTF-8.
				String data = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				if (data != null) {
					Logger2.info("WatchDog",
							"UsserWaringRequest" + data);
				}
				result = parseResponse(data);
			} catch (Exception e) {
				e.printStackTrace();
				return Response.error(new ParseError());
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		}

		@Override
		protected void deliverResponse(ContentValues response) {
			handleResult(response);
		}

		/**
		 * Code "2" sends a warning with an empty message. Code "1" sends a warning with message
		 * "flag" when flag is "1", and otherwise a kick carrying msg. Code "101" refreshes the
		 * token and retries. Any other code is ignored.
		 */
		protected void handleResult(ContentValues result) {
			if (result != null) {
				try {
					String code = result.getAsString("code");
					if ("2".equalsIgnoreCase(code)) {
						sendBroadcast("android.intent.action.BRAOADCAST_ACTION_WARNING", "");
					} else if ("1".equalsIgnoreCase(code)) {
						String flag = result.getAsString("flag");
						String msg = result.getAsString("msg");
						if (flag != null && flag.equalsIgnoreCase("1")) {
							sendBroadcast("android.intent.action.BRAOADCAST_ACTION_WARNING",
									"flag");
						} else {
							sendBroadcast("android.intent.action.BRAOADCAST_ACTION_KICK",
									msg);
						}
					} else if ("101".equals(code)) {
						// After a new token is stored, a fresh warning request goes straight into
						// the queue, outside the tick counting in watchTask.
						new BaseTokenFetcher() {
							@Override
							public void onTokenReceived() {
								requestQueue.add(new WarningRequest(
										buildWarningUrl()));
							}
						}.requestToken(BaseApplication.appContext);
					}
				} catch (Exception e) {
					Logger2.error("WatchDog", e.toString());
				}
			}
		}

		/**
		 * Copies only the keys that are present. Invalid JSON yields an empty map, and
		 * handleResult then finds a null code and does nothing.
		 */
		private ContentValues parseResponse(String response) {
			ContentValues result = new ContentValues();
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject.has("code")) {
					result.put("code", jsonObject.getString("code"));
				}
				if (jsonObject.has("msg")) {
					result.put("msg", jsonObject.getString("msg"));
				}
				if (jsonObject.has("flag")) {
					result.put("flag", jsonObject.getString("flag"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("WatchDog", "code=");
			return result;
		}

		/**
		 * Sends the same extras as the outer class's sendBroadcast.
		 */
		private void sendBroadcast(String action, String msg) {
			Intent intent = new Intent();
			intent.setAction(action);
			intent.putExtra("WatchDog_message", msg);
			intent.putExtra("pakagename", BaseApplication.appContext
					.getPackageName());
			BaseApplication.appContext.sendBroadcast(intent);
		}

	}

	/**
	 * Builds the login-check URL. The signature input joins seed, time, cmd, sid and ssouid in
	 * that order. The local signSeed here shadows the field, so setSignSeed does not affect this
	 * signature.
	 */
	private String buildCheckUrl() {
		Map<String, String> everyParams = new HashMap<String, String>();
		String sid = AppPreferences.getInstance().getString("sid", "");
		String ssouid = AppPreferenceUtil.getUid();
		String kickTime = DateUtils.format(new Date());
		String selfsid = "0";
		String cmd = "ucChkUserLogin";

		String signSeed = "SIGN_SEED_PLACEHOLDER";
		String ark = SignUtils.sign(signSeed + kickTime + cmd + sid + ssouid);
		everyParams.put("sid", sid);
		everyParams.put("cmd", cmd);
		everyParams.put("ssouid", ssouid);
		everyParams.put("selfsid", selfsid);
		everyParams.put("time", kickTime);
		everyParams.put("pkey", ark);
		everyParams.put("mid",
				DeviceUtils2.getMachineId(BaseApplication.appContext));

		// Parameters are appended to the portalapi property followed by /api/index.php.
		String url = RequestApi.appendParams(
				config.getProperty("portalapi") + "/api/index.php", everyParams);
		Log.i("WatchDog", "url=" + url);
		return url;
	}

	/**
	 * When no long time is stored, the token request is asynchronous. This call therefore uses
	 * whatever requestParams held before, and the map built in the callback applies only to later
	 * calls.
	 */
	public String buildWarningUrl() {

		initUrls();
		final String ltime = AppPreferences.getInstance().getLongTime();
		if (ltime.equals("")) {
			new BaseTokenFetcher() {
				@Override
				public void onTokenReceived() {
					requestParams = buildSignedParams(AppPreferences.getInstance().getLongTime());
				}
			}.requestToken(BaseApplication.appContext);
		} else {
			requestParams = buildSignedParams(ltime);
		}
		String url = RequestApi.appendParams(baseUrl, requestParams);
		Log.i("WatchDog", "url=" + url);
		return url;
	}

	/**
	 * platformSource is the last character of BaseApplication.defaultKey; for example, a key
	 * ending in 3 gives "3". If that throws, the value stays "1". The signature input is userID,
	 * platformSource, version, time, signSeed and the stored token, in that order.
	 */
	private Map<String, String> buildSignedParams(String ltime) {
		Map<String, String> map = new HashMap<String, String>();
		String userID = AppPreferenceUtil.getUid();
		String time = DateUtils.format(new Date());
		String platformSource = "1";
		try {
			platformSource = BaseApplication.defaultKey
					.substring(BaseApplication.defaultKey.length() - 1);
		} catch (Exception e) {
			Logger2.error("WatchDog", e.toString());
		}

		String version = DeviceUtils2
				.getVersionName(BaseApplication.appContext);
		String pkey = SignUtils.sign(userID + platformSource + version + time
				+ signSeed + AppPreferences.getInstance().getToken());
		map.put("ltime", ltime);
		map.put("userID", userID);
		map.put("platformSource", platformSource);
		map.put("version", version);
		map.put("time", time);
		map.put("pkey", pkey);
		return map;
	}

	/**
	 * Starts only if the thread is not alive. Exceptions from Thread.start, such as starting a
	 * finished thread again, are printed and ignored.
	 */
	@Override
	public synchronized void start() {
		try {
			if (!isAlive()) {
				super.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
