/*
 * An activity that hosts the chat web page in a WebView. When the page asks for a file, it opens a
 * photo dialog and later hands the camera or album result back to the page. The pending page
 * callback is held in fileCallback and answered exactly once. That happens through deliverFile
 * when a result arrives, when a new chooser request replaces it, or when the camera cannot start.
 * Back steps through the page history before leaving the activity.
 */
package com.obdera.medfy.phone.single.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obdera.frame.extra.ConfigManager;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.personal.widget.PhotoDialog;
import com.obdera.medfy.phone.personal.widget.imagecropper.InternalStorageContentProvider;
import com.obdera.medfy.phone.shopping.ui.BaseTitleActivity;

/**
 * 在线咨询: 聊天系统的网页, 网页选图片时可拍照或从相册选择
 */
public class ChatWebActivity extends BaseTitleActivity {

	private static final String TAG = "ChatWebActivity";
	/** 拍照, 与 PersonalInfoActivity 相同 */
	private static final int REQUEST_CAMERA = 9528;
	/** 相册, PhotoDialog.pickFromAlbum 使用的请求码 */
	private static final int REQUEST_ALBUM = 28;

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Set only while the page waits for a picked file, and cleared each time it is answered.
	 */
	private ValueCallback<Uri[]> fileCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		titleBar.setTitle("在线咨询");
		titleBar.hideRightButton();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setMax(100);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
		// A plain WebViewClient keeps link navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar disappears at 100% and shows again when a later load starts.
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
					FileChooserParams params) {
				// 上一次选择未完成时先结束它
				deliverFile(null);
				fileCallback = callback;
				// Returning true commits this activity to calling the callback later, with a file
				// or null.
				new PhotoDialog(ChatWebActivity.this).show();
				return true;
			}
		});
		// 聊天页, 带当前用户
		webView.loadUrl(ConfigManager.getInstance().getProperty("chatpage") + "?ssouid=" + PageExtra.getUid());
	}

	/**
	 * 拍照 (PhotoDialog 的拍照项), 相机经本应用的 content uri 写入照片
	 */
	public void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the photo to this content uri, so on success the result intent need
		// not carry data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, InternalStorageContentProvider.CONTENT_URI);
		// Lets the camera app write through this app's content uri.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			Log.d(TAG, "cannot take picture", e);
			// If no camera can start, the page is answered with null so it does not keep waiting.
			deliverFile(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		// A cancelled result or an unknown request code leaves uri null, which the page receives
		// as a cancel.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				// The camera result uses the uri it was given in takePhoto, not the returned
				// intent.
				uri = InternalStorageContentProvider.CONTENT_URI;
			} else if (requestCode == REQUEST_ALBUM && data != null) {
				uri = data.getData();
			}
		}
		// Any activity result answers a pending chooser, even one from another request code.
		deliverFile(uri);
	}

	/** 把选中的图片交给网页, null 表示取消 */
	private void deliverFile(Uri uri) {
		if (fileCallback != null) {
			// The page expects an array, or null when nothing was chosen.
			fileCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
			fileCallback = null;
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
