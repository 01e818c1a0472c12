/*
 * Builds one list row: a black label pinned left, a checkbox pinned right, both vertically centred
 * in a RelativeLayout, and a 1 px grey divider placed beneath the checkbox that starts hidden
 * (GONE). The constructor creates the three children in order, and the getters hand out the label
 * and checkbox so callers can set the text and read or change the checked state.
 */
package com.obdera.medfy.phone.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.utils.ViewUtils;
import com.obdera.frame.widget.BaseRelativeLayout;
import com.obdera.medfy.phone.R;

import static com.obdera.frame.utils.ViewUtils.dip2px;

public class AlertItem extends BaseRelativeLayout {
	TextView textView;
	CheckBox checkBox;
	View divider;

	public AlertItem(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		setPadding(ViewUtils.dp2px(13), ViewUtils.dp2px(10),
				ViewUtils.dp2px(13), ViewUtils.dp2px(10));
		createTextView(context);
		createCheckBox(context);
		createDivider(context);
	}

	private void createTextView(Context context) {
		textView = new TextView(context);
		textView.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(CENTER_VERTICAL);
		params.setMargins(dip2px(15), dip2px(12), 0, dip2px(12));
		textView.setLayoutParams(params);
		// setMaxEms(14) caps the label at about 14 em of width, so long text wraps rather than
		// widening toward the checkbox.
		textView.setMaxEms(14);
		addView(textView);
	}

	private void createDivider(Context context) {
		divider = new View(context);
		divider.setVisibility(GONE);
		divider.setBackgroundColor(Color.parseColor("#DEDEDE"));
		// A height of 1 is one raw pixel, not dp, so the line stays one pixel thick at every
		// screen density.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		// 位于id为234的CheckBox下方
		params.addRule(BELOW, 234);
		divider.setLayoutParams(params);
		addView(divider);
	}

	private void createCheckBox(Context context) {
		checkBox = new CheckBox(context);
		// The divider's BELOW rule looks up this exact id, so changing one without the other
		// detaches the divider from the checkbox.
		checkBox.setId(234);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, dip2px(12), dip2px(15), dip2px(12));
		params.addRule(CENTER_VERTICAL);
		checkBox.setLayoutParams(params);
		checkBox.setButtonDrawable(R.drawable.agree_checkbox_selector);
		addView(checkBox);
	}

	public TextView getTextView() {
		return textView;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}
}
