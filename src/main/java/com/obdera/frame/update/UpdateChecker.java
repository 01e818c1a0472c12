/*
 * Runs the check in two phases: checkUpdate() builds a signed query URL on the calling thread,
 * then fetches and parses it on a new thread and posts the UpdateInfo, or null on any exception,
 * to the handler. On that thread onUpdateInfo() compares the remote versionCode with the installed
 * one and shows the dialog only for a newer version. The mode decides whether failures and
 * up-to-date results are toasted and whether a stored ignore choice is honoured. Pressing update
 * dismisses the dialog, downloads the package into the app's external files dir and then starts
 * the installer on it.
 */
package com.obdera.frame.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.extra.RequestApi;
import com.obdera.frame.impl.DownloadCallback;
import com.obdera.frame.impl.DownloadErrorListener;
import com.obdera.frame.jpush.util.VersionUtils;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DeviceUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查更新：取服务器的更新信息，有新版本时显示UpdateDialog，确认后用Downloader下载安装包并安装。
 * 模式SPLASH是启动时的自动检查：无新版本或出错时不提示，关闭对话框后在ignoreday天内不再提示。
 * 模式SETTING是设置中的手动检查：每次都提示结果。
 */
public class UpdateChecker {
	private static final String TAG = "UpdateChecker";
	public static final String MODE_SPLASH = "SPLASH";
	public static final String MODE_SETTING = "SETTING";

	private Context context;
	private Handler handler;
	private String mode;

	public UpdateChecker(Context context, Handler handler, String mode) {
		this.context = context;
		this.handler = handler;
		this.mode = mode;
	}

	public UpdateChecker(Context context, String mode) {
		// Posting to the main looper keeps onUpdateInfo, its toasts and the dialog on the UI
		// thread.
		this(context, new Handler(Looper.getMainLooper()), mode);
	}

	public void start() {
		checkUpdate();
	}

	/**
	 * 在后台线程中请求更新信息，结果在handler的线程中处理
	 */
	public void checkUpdate() {
		final String url = buildUrl();
		new Thread() {
			@Override
			public void run() {
				UpdateInfo info = null;
				try {
					// A network error, a non-200 status, bad JSON or a parser exception all end
					// here and leave info null, which onUpdateInfo treats as a failed check.
					info = UpdateInfoParser.parse(new JSONObject(fetch(url)));
				} catch (Exception e) {
					Logger2.error(TAG, "检查更新失败" + e.toString());
				}
				// The anonymous Runnable can only capture a final variable, hence the copy.
				final UpdateInfo result = info;
				handler.post(new Runnable() {
					@Override
					public void run() {
						onUpdateInfo(result);
					}
				});
			}
		}.start();
	}

	private String buildUrl() {
		String time = com.obdera.frame.utils.DateUtils.formatDate(new Date());
		String appkey = DeviceUtils2.getAppKey(context);
		String version = DeviceUtils2.getVersionName(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("appkey", appkey);
		params.put("platformSource", "1");
		params.put("version", version);
		params.put("time", time);
		// pkey signs appkey, version and time joined in that order with a fixed suffix; time is in
		// the full "yyyy-MM-dd HH:mm:ss" form, so changing the order or the format changes the
		// signature.
		params.put("pkey", SignUtils.sign(appkey + version + time + "YOUR_SIGN_KEY"));
		String url = ConfigManager.getInstance().getProperties().getProperty("manageapi")
				+ "/analysisApi/getUpdateInfo.shtm";
		return RequestApi.appendParams(url, params);
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are 10 s, so a stalled server fails the check instead of blocking the
		// thread indefinitely.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != 200) {
				throw new Exception("responseCode " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// All bytes are collected before decoding, so a multibyte UTF-8 character split across
			// two reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			// Runs also when the status check throws.
			connection.disconnect();
		}
	}

	private void onUpdateInfo(UpdateInfo info) {
		boolean manual = MODE_SETTING.equals(mode);
		if (info == null) {
			if (manual) {
				Toast.makeText(context, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		int remoteCode;
		try {
			// A versionCode of "105" against an installed 104 shows the dialog, and "104" counts
			// as up to date; text such as "abc" becomes 0 and is treated as no update whenever the
			// installed code is 0 or higher.
			remoteCode = Integer.parseInt(info.getVersionCode());
		} catch (NumberFormatException e) {
			remoteCode = 0;
		}
		if (remoteCode <= VersionUtils.getVersionCode(context)) {
			if (manual) {
				Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Only the automatic mode consults the ignore flag and the server's ignoreday count; a
		// manual check shows the dialog for any newer version.
		if (!manual && AppPreferences.getInstance().isUpdateIgnore()
				&& DateUtils.isWithinDays(parseDays(info.getIgnoreDay()))) {
			Logger2.info(TAG, "已忽略本次更新");
			return;
		}
		showDialog(info, manual);
	}

	/**
	 * Text that is not a number, or null, gives 0 days.
	 */
	private static long parseDays(String days) {
		try {
			return Long.parseLong(days);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void showDialog(final UpdateInfo info, final boolean manual) {
		final UpdateDialog dialog = new UpdateDialog(context);
		dialog.show();
		UpdateDialog.UpdateView view = dialog.getUpdateView();
		view.message.setText(info.getInfo());
		view.versionText.setText("V" + info.getVersionName());
		view.button.setText("立即更新");
		view.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				download(info.getDownloadPath());
			}
		});
		view.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Closing after a manual check records nothing, so only the automatic mode ever
				// sets the ignore flag.
				if (!manual) {
					// 自动检查时关闭即忽略，从今天起ignoreday天内不再提示
					AppPreferences.getInstance().setUpdateIgnore(true);
					AppPreferences.getInstance().setUpdateIgnoreTime(DateUtils.getCurrentDateString());
				}
			}
		});
	}

	/**
	 * 下载安装包，完成后打开安装界面
	 */
	private void download(String url) {
		final String savePath = context.getExternalFilesDir(null).getPath();
		// The last path segment becomes the file name, e.g. ".../files/app-1.2.apk" gives
		// "app-1.2.apk"; the same savePath and name are used again to find the file for the
		// installer.
		final String fileName = Uri.parse(url).getLastPathSegment();
		Downloader downloader = new Downloader(context, url, savePath, fileName);
		downloader.setFinishListener(new DownloadCallback() {
			@Override
			public void onFinish() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The package-archive MIME type routes the file to the system installer.
				intent.setDataAndType(Uri.fromFile(new File(savePath, fileName)),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		downloader.setErrorListener(new DownloadErrorListener() {
			@Override
			public void onError(String msg) {
				Logger2.error(TAG, msg);
				Toast.makeText(context, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
		downloader.start();
	}
}
