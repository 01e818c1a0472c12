/*
 * Builds a vertical alert card: a centred title, a grey 1 px divider, an orange centred message,
 * an empty vertical content area, another divider, and a bar holding cancel and confirm text
 * buttons. initLayout fixes that order because each create step appends its view with addView.
 * setTitle and setMessage fill the two text views after construction. The protected fields let
 * subclasses put views into contentLayout and attach click listeners to the buttons.
 */
package com.obdera.medfy.phone.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.config.ThemeColors;
import com.obdera.frame.widget.BaseLinearLayout;
import com.obdera.medfy.phone.R;

import static com.obdera.frame.utils.ViewUtils.dpToPx;

public class AlertWidget extends BaseLinearLayout {
	protected TextView titleView, messageView, cancelButton, okButton;
	protected LinearLayout buttonBar, contentLayout;

	public AlertWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public AlertWidget(Context context) {
		super(context);
		initLayout(context);
	}

	/**
	 * Both constructors call this, so the child order is the same whether the widget is built in
	 * code or inflated from XML.
	 */
	private void initLayout(Context context) {
		this.setBackgroundResource(R.drawable.alert_dialog_bg);
		this.setOrientation(LinearLayout.VERTICAL);
		createTitleView(context);
		createDivider(context);
		createMessageView(context);
		createContentLayout(context);
		createDivider(context);
		createButtons(context);
	}

	/**
	 * Nothing is added here, so the layout takes no height until other code adds children to it.
	 */
	private void createContentLayout(Context context) {
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(contentLayout);
	}

	/**
	 * This is protected so a subclass can replace the bar; an override runs during this class's
	 * constructor, before the subclass's own field initializers.
	 */
	protected void createButtons(Context context) {
		buttonBar = new LinearLayout(context);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		buttonBar.setBackgroundResource(R.drawable.alert_device_btn);
		// 取消按钮
		cancelButton = new TextView(context);
		cancelButton.setBackgroundColor(Color.WHITE);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTextColor(Color.parseColor("#333333"));
		cancelButton.setText("取消");
		cancelButton.setPadding(0, dpToPx(12), 0, dpToPx(12));
		cancelButton.setBackgroundResource(R.drawable.alert_textview_cancel);
		// 确定按钮
		okButton = new TextView(context);
		okButton.setGravity(Gravity.CENTER);
		okButton.setBackgroundResource(R.drawable.alert_btn_textview_ok);
		okButton.setTextColor(ThemeColors.mainColor);
		okButton.setText("确定");
		okButton.setPadding(0, dpToPx(12), 0, dpToPx(12));

		// Both buttons get width FILL_PARENT and weight 1, so they split the bar's width equally.
		// The 1 px left margin on the confirm button leaves a gap where the bar's own background
		// shows between them.
		LinearLayout.LayoutParams okButtonParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		okButtonParams.leftMargin = 1;
		cancelButton.setLayoutParams(cancelButtonParams);
		okButton.setLayoutParams(okButtonParams);
		buttonBar.addView(cancelButton);
		buttonBar.addView(okButton);
		addView(buttonBar);
	}

	private void createMessageView(Context context) {
		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextColor(Color.parseColor("#f5853b"));
		messageView.setPadding(0, dpToPx(12), 0, dpToPx(12));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		messageView.setLayoutParams(layoutParams);
		addView(messageView);
	}

	private void createTitleView(Context context) {
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.BLACK);
		titleView.setPadding(0, dpToPx(12), 0, dpToPx(12));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(layoutParams);
		addView(titleView);
	}

	/**
	 * The returned view is the divider itself, and its height of 1 is one raw pixel.
	 */
	private View createDivider(Context context) {
		View view = new View(context);
		view.setBackgroundColor(Color.parseColor("#C8C8C8"));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(layoutParams);
		addView(view);
		return view;
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public void setMessage(CharSequence title) {
		messageView.setText(title);
	}
}
