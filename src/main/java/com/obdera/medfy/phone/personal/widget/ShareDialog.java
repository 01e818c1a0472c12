/*
 * Centered confirm dialog, three quarters of the screen wide, that previews content before it is
 * shared. onCreate builds a ShareDialogView with a title, description, source line, divider and a
 * cancel/confirm button row. Cancel only dismisses, while confirm does whatever setConfirmListener
 * installs. Callers must show() the dialog before reaching the view through getContentView, since
 * the view is created in onCreate.
 */
package com.obdera.medfy.phone.personal.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ThemeColors;
import com.obdera.frame.widget.BaseLinearLayout;
import static com.obdera.frame.utils.ViewUtils.dp2px;
import com.obdera.medfy.phone.R;

public class ShareDialog extends com.obdera.frame.widget.BaseDialog {

	private ShareDialogView contentView;

	public ShareDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = new ShareDialogView(getContext());
		setContentView(contentView);
		// Three quarters of the display width in pixels, e.g. 1080 × 3 / 4 = 810; multiplying
		// before dividing keeps integer precision.
		final int screenWidth = (getWindow().getWindowManager()
				.getDefaultDisplay().getWidth()) * 3 / 4;
		int gravity = Gravity.CENTER;
		initWindow(screenWidth, gravity);
		contentView.cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareDialog.this.dismiss();
			}
		});
	}

	/**
	 * Null until onCreate has run.
	 */
	public ShareDialogView getContentView() {
		return contentView;
	}

	public void setConfirmListener(View.OnClickListener listener) {
		contentView.confirmButton.setOnClickListener(listener);
	}
	
	/**
	 * Picks a site label from BaseApplication.emailDomain; any domain not listed keeps the first
	 * label as the default.
	 */
	private String getSiteName() {
		String siteName = "样例学堂一";
		if (BaseApplication.emailDomain == "@chinaacc.com") {
			siteName = "样例学堂一";
		} else if (BaseApplication.emailDomain == "@chinalawedu.com") {
			siteName = "样例学堂二";
		} else if (BaseApplication.emailDomain == "@chinatat.com") {
			siteName = "样例学堂三";
		} else if (BaseApplication.emailDomain == "@cnedu.cn") {
			siteName = "样例学堂四";
		} else if (BaseApplication.emailDomain == "@med66.com") {
			siteName = "样例学堂五";
		} else if (BaseApplication.emailDomain == "@jianshe99.com") {
			siteName = "样例学堂六";
		} else if (BaseApplication.emailDomain == "@g12e.com") {
			siteName = "样例学堂七";
		} else if (BaseApplication.emailDomain == "@for68.com") {
			siteName = "样例学堂八";
		}
		return siteName;
	}

	/**
	 * Inner (non-static) so that initSource can call the enclosing dialog's getSiteName.
	 */
	public class ShareDialogView extends BaseLinearLayout {

		public TextView titleText;
		public TextView contentText;
		public TextView sourceText;
		public TextView cancelButton;
		public TextView confirmButton;

		public ShareDialogView(Context context) {
			super(context);
		}

		/**
		 * Adds children in call order, which is their top-to-bottom order in this vertical layout.
		 */
		@Override
		protected void initView(Context context) {
			super.initView(context);
			setOrientation(LinearLayout.VERTICAL);
			setBackgroundResource(R.drawable.exit_dialog_bg);

			initTitle(context);
			initContent(context);
			initSource(context);
			initDivider(context);
			initButtons(context);
		}

		private void initTitle(Context context) {
			titleText = new TextView(context);
			titleText.setGravity(Gravity.CENTER);
			titleText.setTextColor(Color.BLACK);
			titleText.setText("");
			// The title is capped at two lines with an ending ellipsis; its 25 dp side margins
			// match the description and source rows.
			titleText.setMaxLines(2);
			titleText.setTextSize(16f);
			titleText.setEllipsize(TextUtils.TruncateAt.END);
			titleText.setPadding(0, dp2px(15), 0, 0);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = dp2px(25);
			layoutParams.rightMargin = dp2px(25);
			titleText.setLayoutParams(layoutParams);
			addView(titleText);

		}

		private void initContent(Context context) {
			contentText = new TextView(context);
			contentText.setGravity(Gravity.LEFT);
			contentText.setTextColor(Color.GRAY);
			contentText.setMaxLines(2);
			contentText.setTextSize(14f);
			contentText.setEllipsize(TextUtils.TruncateAt.END);
			contentText.setText("");
			contentText.setPadding(0, dp2px(15), 0, 0);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = dp2px(25);
			layoutParams.rightMargin = dp2px(25);
			contentText.setLayoutParams(layoutParams);
			addView(contentText);
		}

		private void initSource(Context context) {
			sourceText = new TextView(context);
			sourceText.setGravity(Gravity.LEFT);
			sourceText.setTextColor(Color.GRAY);
			sourceText.setMaxLines(1);
			sourceText.setSingleLine(false);
			sourceText.setTextSize(14f);
			// Built once when the view is created, so the label reflects emailDomain at that
			// moment.
			sourceText.setText("源自：" + getSiteName() + " 示例课堂");
			sourceText.setPadding(0, dp2px(15), 0, dp2px(15));
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = dp2px(25);
			layoutParams.rightMargin = dp2px(25);
			sourceText.setLayoutParams(layoutParams);
			addView(sourceText);
		}

		private void initDivider(Context context) {
			View divider = new View(context);
			divider.setBackgroundColor(Color.parseColor("#C8C8C8"));
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			divider.setLayoutParams(layoutParams);
			addView(divider);
		}

		protected void initButtons(Context context) {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			cancelButton = new TextView(context);
			cancelButton.setGravity(Gravity.CENTER);
			cancelButton.setTextColor(Color.parseColor("#666666"));
			cancelButton.setText("取消");
			cancelButton.setPadding(0, dp2px(12), 0, dp2px(12));
			// Both buttons use width MATCH_PARENT with weight 1, so in the horizontal row they
			// split the space beside the 1 px divider evenly.
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
			cancelButton.setLayoutParams(layoutParams);

			confirmButton = new TextView(context);
			confirmButton.setGravity(Gravity.CENTER);
			confirmButton.setTextColor(ThemeColors.mainColor);
			// Default label; ShareBoardView replaces it after showing the dialog.
			confirmButton.setText("退出");
			confirmButton.setPadding(0, dp2px(12), 0, dp2px(12));
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 1f);
			confirmButton.setLayoutParams(layoutParams);

			View vDivider = new View(context);
			vDivider.setBackgroundColor(ThemeColors.mainColor);
			// The 1 px divider is 50 dp tall, which makes the wrap-content button row at least 50
			// dp high.
			layoutParams = new LayoutParams(1, dp2px(50));
			vDivider.setLayoutParams(layoutParams);

			linearLayout.addView(cancelButton);
			linearLayout.addView(vDivider);
			linearLayout.addView(confirmButton);
			addView(linearLayout);
		}

	}

}
