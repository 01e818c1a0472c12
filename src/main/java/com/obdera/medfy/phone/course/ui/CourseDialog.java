/*
 * Builds a delete-confirmation dialog whose content is made in code rather than from a layout
 * file. ContentLayout stacks a title, a divider, a message, another divider and a row holding
 * confirm and cancel. The dialog creates that layout in onCreate, sizes the window to four fifths
 * of the screen width and centres it. It wires only cancel, to dismiss. Callers reach
 * confirmButton through getContentView once the dialog has been created.
 */
package com.obdera.medfy.phone.course.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.config.ThemeColors;
import com.obdera.frame.widget.BaseDialog;
import com.obdera.frame.widget.BaseLinearLayout;
import static com.obdera.frame.utils.ViewUtils.dpToPx;
import com.obdera.medfy.phone.R;

public class CourseDialog extends BaseDialog {
	public class ContentLayout extends BaseLinearLayout {

		public TextView cancelButton, confirmButton;
		public TextView titleView, messageView;

		public ContentLayout(Context context) {
			super(context);
		}

		@Override
		protected void initView(Context context) {
			super.initView(context);
			setOrientation(LinearLayout.VERTICAL);

			setBackgroundResource(R.drawable.course_dialog_bg);
			addTitle(context);
			addDivider(context);
			addMessage(context);
			addDivider(context);
			addButtons(context);
		}

		private void addTitle(Context context) {

			titleView = new TextView(context);
			// The title text "提示" means "notice" and the message "请确认是否删除？" means "confirm whether
			// to delete?"; both can be replaced through the public fields.
			titleView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			titleView.setTextColor(Color.BLACK);
			titleView.setText("提示");
			titleView.setPadding(0, dpToPx(15), 0, dpToPx(15));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = dpToPx(25);
			params.rightMargin = dpToPx(25);
			titleView.setLayoutParams(params);
			addView(titleView);
		}

		private void addMessage(Context context) {
			messageView = new TextView(context);
			messageView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			messageView.setTextColor(Color.BLACK);
			messageView.setText("请确认是否删除？");
			// The message gets 45dp of padding above and below, much more than the title's 15dp.
			messageView.setPadding(0, dpToPx(45), 0, dpToPx(45));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = dpToPx(25);
			params.rightMargin = dpToPx(25);
			messageView.setLayoutParams(params);
			addView(messageView);
		}

		private void addDivider(Context context) {
			View divider = new View(context);
			divider.setBackgroundColor(Color.parseColor("#C8C8C8"));
			LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			divider.setLayoutParams(dividerParams);
			addView(divider);
		}

		/**
		 * Protected, so a subclass can supply its own button row.
		 */
		protected void addButtons(Context context) {
			LinearLayout ll_buttons = new LinearLayout(context);// 存放两个按钮的容器
			ll_buttons.setOrientation(LinearLayout.HORIZONTAL);
			confirmButton = new TextView(context);
			confirmButton.setGravity(Gravity.CENTER);
			confirmButton.setTextColor(ThemeColors.mainColor);
			confirmButton.setText("确认删除");
			confirmButton.setPadding(0, dpToPx(12), 0, dpToPx(12));
			// Both buttons share weight 1, so they split the row evenly around the 1-pixel
			// divider.
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			confirmButton.setLayoutParams(buttonParams);

			cancelButton = new TextView(context);
			cancelButton.setGravity(Gravity.CENTER);
			cancelButton.setTextColor(Color.parseColor("#000000"));
			cancelButton.setText("取消");
			cancelButton.setPadding(0, dpToPx(12), 0, dpToPx(12));
			LinearLayout.LayoutParams buttonParams2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
			cancelButton.setLayoutParams(buttonParams2);

			View vDivider = new View(context);
			vDivider.setBackgroundColor(Color.parseColor("#DEDEDE"));
			LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
					1, dpToPx(50));
			vDivider.setLayoutParams(dividerParams);
			ll_buttons.addView(confirmButton);
			ll_buttons.addView(vDivider);
			ll_buttons.addView(cancelButton);
			addView(ll_buttons);
		}
	}

	/**
	 * Stays null until onCreate runs, which happens on the first show().
	 */
	private ContentLayout contentView;

	public CourseDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = new ContentLayout(getContext());
		setContentView(contentView);
		int width = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		// Integer arithmetic: a 1080-pixel-wide display gives 1080 * 4 / 5 = 864.
		initWindow(width * 4 / 5, Gravity.CENTER);
		// Only cancel is wired here; confirmButton has no listener until a caller sets one.
		contentView.cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * Returns null if called before the dialog has been created.
	 */
	public ContentLayout getContentView() {
		return contentView;
	}
}
