/*
 * Displays the screenshot saved on disk and offers it for sharing. initViews finds the file
 * through ScreenshotHelper.getFile, decodes it whole into the image view when it exists and leaves
 * the view empty otherwise, and builds the share popup once. The back button closes the screen and
 * the bar's action button opens the popup along the bottom.
 */
package com.obdera.medfy.phone.faq.ui;

import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.view.SharePopupWindow;
import com.obdera.medfy.phone.utils.ScreenshotHelper;

import java.io.File;

/**
 * 截图分享: shows the screenshot that the topic page saved before starting this screen, with a
 * share button that opens the share sheet.
 */
public class ScreenShareActivity extends AppBaseActivity {

	private Button backButton;
	private TextView shareButton;
	private ImageView screenshotView;
	private SharePopupWindow sharePopup;

	@Override
	protected void initContentView() {
		setContentView(R.layout.nvren_screen_share);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.titleTextView)).setText("分享");
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		shareButton = (TextView) findViewById(R.id.actionButton);
		shareButton.setText("分享");
		shareButton.setVisibility(View.VISIBLE);
		screenshotView = (ImageView) findViewById(R.id.screenshot_img);
		File file = ScreenshotHelper.getFile(this);
		// A missing file leaves the image blank instead of failing, for example when no screenshot
		// was saved before this screen opened.
		if (file.exists()) {
			screenshotView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		}
		sharePopup = new SharePopupWindow(this, null);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Base click handling runs first, then the two bar buttons are handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.actionButton:
			sharePopup.showAtLocation(screenshotView, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}
}
