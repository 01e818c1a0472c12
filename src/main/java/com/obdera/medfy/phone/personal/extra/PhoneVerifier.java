/*
 * Validates a phone-number field and a code field before requesting or accepting a verification
 * code, showing a toast for the first check that fails. Both public methods read and trim the
 * fields on every call and go through the one register controller built in the constructor.
 */
package com.obdera.medfy.phone.personal.extra;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.ToastBuilder;
import com.obdera.medfy.phone.login.extra.RegiesterDataContrller;

public class PhoneVerifier {
	private Context context;
	private EditText phoneInput;
	private TextView hintView;
	private EditText codeInput;
	private RegiesterDataContrller registerController;

	public PhoneVerifier(Context context, EditText phoneInput,
			TextView hintView, EditText codeInput) {
		this.context = context;
		this.phoneInput = phoneInput;
		this.hintView = hintView;
		this.codeInput = codeInput;
		this.registerController = new RegiesterDataContrller(this.context);
	}

	/**
	 * 请求验证码
	 */
	public void requestVerifyCode() {
		// Checks run in order: non-empty, valid format, network up. Only if all pass is the code
		// sent, with the hint view and phone field handed to the controller.
		String phoneNumber = this.phoneInput.getText().toString().trim();
		if (!phoneNumber.equals(null) && !phoneNumber.equals("")) {
			if (DeviceUtils2.isPhoneValid(phoneNumber)) {
				if (NetworkUtils.isNetworkAvailable(this.context)) {
					this.registerController.sendVerifyCode(phoneNumber,
							this.hintView, this.phoneInput);
				} else {
					showToast(R.drawable.course_labelzy, R.string.no_internet);
				}
			} else {
				showToast(R.drawable.course_labelzy, R.string.phone_false);
			}
		} else {
			showToast(R.drawable.course_labelzy, R.string.no_phone);
		}
	}

	/**
	 * 验证是否是验证码
	 * 
	 * @return boolean
	 */
	public boolean isCodeValid() {
		// Stays false unless every check passes: phone and code non-empty, the controller accepts
		// the pair, and the network is available. Each failure shows exactly one toast.
		boolean flag = false;
		String verifyCode = this.codeInput.getText().toString().trim();
		String phoneNumber = this.phoneInput.getText().toString().trim();
		if (!phoneNumber.equals("") && !phoneNumber.equals(null)) {
			if (!verifyCode.equals("") && !verifyCode.equals(null)) {
				// The code is checked before the network, so a wrong code reports a code error
				// even when offline.
				if (!this.registerController.isVerifyCodeValid(verifyCode,
						phoneNumber)) {
					showToast(R.drawable.course_labelzy, R.string.code_false);
				} else {
					if (NetworkUtils.isNetworkAvailable(this.context)) {
						flag = true;
					} else {
						showToast(R.drawable.course_labelzy,
								R.string.no_internet);
					}
				}
			} else {
				showToast(R.drawable.course_labelzy, R.string.code_notnull);
			}
		} else {
			showToast(R.drawable.course_labelzy, R.string.no_phone);
		}
		return flag;
	}

	public void showToast(int iconRes, int textRes) {
		new ToastBuilder(this.context).setIcon(iconRes).setText(textRes).show();
	}

}
