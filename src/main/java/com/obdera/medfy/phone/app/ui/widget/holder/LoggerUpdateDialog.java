/*
 * Bottom share sheet that sends a file, given by path, through QQ, WeChat or a caller-supplied
 * action, with a cancel row that dismisses it. onCreate inflates the layout and looks up the four
 * rows. Android runs it when the dialog is first created or shown, so bindQqShare, bindWxShare and
 * setOtherClickListener must be called after that, because the button fields are null before. Each
 * bind method captures its path in a click listener that runs the matching share method.
 */
package com.obdera.medfy.phone.app.ui.widget.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.share.AppUtil;
import com.obdera.frame.share.WeChatShareHelper;
import com.obdera.frame.widget.BaseDialog;
import com.obdera.medfy.phone.R;

import java.io.File;

public class LoggerUpdateDialog extends BaseDialog {
	private LinearLayout qqButton;
	private LinearLayout wxButton;
	private LinearLayout otherButton;
	private TextView cancelButton;
	private Context context;

	public LoggerUpdateDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_logger_layout);
		qqButton = (LinearLayout) findViewById(R.id.send_qq);
		wxButton = (LinearLayout) findViewById(R.id.send_wx);
		otherButton = (LinearLayout) findViewById(R.id.send_other);
		cancelButton = (TextView) findViewById(R.id.send_cancel);

		Display d = getWindow().getWindowManager().getDefaultDisplay();
		// Passes the display's full width and 80 to the base dialog's window setup.
		initWindow(d.getWidth(), 80);
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoggerUpdateDialog.this.dismiss();
			}
		});
	}

	public void bindQqShare(final String path) {
		qqButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shareToQq(path);
			}
		});
	}

	public void bindWxShare(final String path) {
		wxButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWx(context, path);
			}
		});
	}

	public void setOtherClickListener(android.view.View.OnClickListener listener) {
		otherButton.setOnClickListener(listener);
	}

	public void shareToQq(String path) {
		// Returns with a short toast if the QQ package is not installed.
		if (!AppUtil.isInstalled(context, "com.tencent.mobileqq")) {
			Toast.makeText(context, "请先安装QQ客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		File file = new File(path);
		// Stops with a long toast naming the path when the file does not exist, before any intent
		// is built.
		if (!file.exists()) {
			Toast.makeText(context, "路径不存在 path = " + path, Toast.LENGTH_LONG)
					.show();
			return;
		}
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		// Restricts the send intent to the QQ package, with the file attached as a file Uri in
		// EXTRA_STREAM.
		shareIntent.setPackage("com.tencent.mobileqq");
		shareIntent.setType("text/plain");
		Uri u = Uri.fromFile(file);
		shareIntent.putExtra(Intent.EXTRA_STREAM, u);
		context.startActivity(shareIntent);
	}

	/** 分享到微信 */
	private static void shareToWx(final Context context, String filePath) {
		// Reads the app id from the "wxappid" config property. The context is cast to Activity, so
		// the dialog must be built with an Activity context or a WeChat share fails with
		// ClassCastException.
		final String appId = ConfigManager.getInstance().getConfig().getProperty("wxappid");
		new WeChatShareHelper((Activity) context, appId)
				.shareFile(filePath);
	}
}
