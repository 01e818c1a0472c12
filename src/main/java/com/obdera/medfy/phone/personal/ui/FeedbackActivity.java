/*
 * Collects a feedback message and a contact number, checks them and submits them. initViews fills
 * the title bar, focuses the message box and opens the soft keyboard. initListeners makes the left
 * button close the screen and the right button run the checks. The checks go in a fixed order and
 * stop at the first failure with a warning toast: network, empty message, message length, empty
 * phone, then phone format. Only when every check passes is a FeedbackInfo built and handed to a
 * new FeedbackSubmitter.
 */
package com.obdera.medfy.phone.personal.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.analysis.FeedbackSubmitter;
import com.obdera.frame.model.FeedbackInfo;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.NoImageToastBuilder;
import com.obdera.medfy.phone.app.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity {

	private TextView titleView;
	private TextView leftButton;
	private TextView rightButton;
	private EditText contentEditText;
	/**
	 * Holds the last trimmed message read on submit. The phone field below is filled the same way.
	 */
	private String content;
	private EditText phoneEditText;
	private String phone;

	@Override
	protected void initContentView() {
		setContentView(R.layout.setting_feedback);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.titlebarTextView);
		titleView.setText("意见反馈");

		leftButton = (TextView) findViewById(R.id.leftButton);
		ViewUtils.expandTouchArea(leftButton, 100, 100, 100, 100);
		leftButton.setVisibility(View.VISIBLE);
		contentEditText = (EditText) findViewById(R.id.feedbackMessageEditText);

		contentEditText.setFocusable(true);
		contentEditText.setFocusableInTouchMode(true);
		// Focus is requested before showSoftInput so the keyboard opens for the message box.
		contentEditText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) contentEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(contentEditText, 0);

		rightButton = (TextView) findViewById(R.id.rightButton);
		rightButton.setText("提交");
		rightButton.setVisibility(View.VISIBLE);
		// Removes the button background, leaving only the text.
		rightButton.setBackgroundDrawable(null);
		phoneEditText = (EditText) findViewById(R.id.feedbackPhoneEditText);

	}

	@Override
	protected void initListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network check comes first, so offline taps show the no-internet toast
				// without reading either input.
				if (NetworkUtils.isNetworkAvailable(activity)) {
					// 获取内容和电话
					content = contentEditText.getText().toString().trim();
					phone = phoneEditText.getText().toString().trim();
					// The length is taken after trimming, and messages of 6 to 300 characters
					// inclusive pass. For example, "  abc  " trims to 3 characters and gets the
					// minimum-length warning.
					int textLength = content.length();
					if ("".equals(content)) {
						ToastUtil.showToast(activity, ToastUtil.ToastType.WARNING,
								R.string.setting_feedback_input_content);
					} else if (300 < textLength) {
						ToastUtil.showToast(activity, ToastUtil.ToastType.WARNING,
								R.string.setting_feedback_max);
					} else if (6 > textLength) {
						ToastUtil.showToast(activity, ToastUtil.ToastType.WARNING,
								R.string.setting_feedback_min);
					} else if ("".equals(phone)) {
						showTwoPartToast(R.string.setting_feed_back_input_phone1,
								R.string.setting_feed_back_input_phone2);
					} else if ((StringUtils.isNotEmpty(phone))
							&& (StringUtils.isMobileNumber(phone) == false)
							&& (StringUtils.isTelephoneNumber(phone) == false)
							&& (!isValidPhone(phone))) {
						// This point is reached only when the phone fails all three tests: mobile,
						// telephone and isValidPhone. For example, "12345" passes isValidPhone, so
						// it is accepted.
						ToastUtil.showToast(activity, ToastUtil.ToastType.WARNING,
								R.string.setting_feedback_input_email);
					} else {
						// Both values are the trimmed versions read above.
						FeedbackInfo feedbackInfo = new FeedbackInfo(
								content, phone);
						FeedbackSubmitter feedbackSubmitter = new FeedbackSubmitter(
								activity);
						feedbackSubmitter.submit(feedbackInfo);
					}
				} else {
					ToastUtil.showToast(activity, ToastUtil.ToastType.WARNING,
							R.string.global_no_internet);
				}
			}
		});
	}

	/**
	 * 判断是否为5到10位、不以0开头的数字
	 */
	private boolean isValidPhone(String phone) {
		// For example, "12345" (length 5, first digit 1, all digits) returns true, while "01234"
		// and "123" return false.
		if (StringUtils.isNotEmpty(phone)) {
			int length = phone.length();
			if (length >= 5 && length <= 10) {
				String firstNumber = phone.substring(0, 1);
				if (!"0".equals(firstNumber)) {
					return isNumeric(phone);
				}
			}
		}
		return false;
	}

	public boolean isNumeric(String str) {
		// matches() needs the whole string to be digits. An empty string would also match, but
		// isValidPhone never passes one.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void releaseResources() {
	}

	public void showTwoPartToast(int firstStringId, int secondStringId) {
		// The first string becomes the toast title and the second its message.
		new NoImageToastBuilder(activity).setTitle(firstStringId).setMessage(secondStringId)
				.show();
	}

}
