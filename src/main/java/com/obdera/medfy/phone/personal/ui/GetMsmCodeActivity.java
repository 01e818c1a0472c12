/*
 * Lets a user prove a phone number before resetting a password. The entered user code and phone
 * are sent to the server. On code "1" a 60-second SendCodeTimer locks the get-code button, the
 * returned uid goes into PageExtra, and the returned verifycode is saved through VerifyCodeDao
 * with an expiry from ServerTime. Confirming checks that all three fields are filled, then
 * isCodeValid matches the typed code against the saved, unexpired records before ResetPwdActivity
 * is opened. A code request must therefore succeed before confirmation can pass. A true result
 * from the reset screen opens the login action.
 */
package com.obdera.medfy.phone.personal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ThemeColors;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.login.widget.ButtomLineColor;
import com.obdera.medfy.phone.personal.entity.ServerTime;
import com.obdera.medfy.phone.personal.entity.VerifyCodeRecord;
import com.obdera.medfy.phone.personal.database.VerifyCodeDao;
import com.obdera.medfy.phone.personal.util.LoadingHelper;
import com.obdera.medfy.phone.personal.util.ModifyItem;
import com.obdera.medfy.phone.shopping.ui.BaseTitleActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMsmCodeActivity extends BaseTitleActivity {
	private EditText userNameInput;
	private EditText phoneInput;
	private TextView getCodeButton;
	private EditText codeInput;
	private TextView confirmButton;
	private View userNameLine;
	private View phoneLine;
	private View codeLine;
	private ButtomLineColor underlineColorHelper;
	/**
	 * Replaced on each successful code response; onDestroy cancels it so no tick touches the
	 * button after the activity is gone.
	 */
	private SendCodeTimer sendCodeTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmsmcode);
		userNameInput = (EditText) findViewById(R.id.etUserName);
		phoneInput = (EditText) findViewById(R.id.etPhoneNum);
		getCodeButton = (TextView) findViewById(R.id.btnGetCode);
		codeInput = (EditText) findViewById(R.id.etCode);
		confirmButton = (TextView) findViewById(R.id.btnConfirm);
		userNameLine = findViewById(R.id.etUserName_buttom);
		codeLine = findViewById(R.id.etCodebuttom);
		phoneLine = findViewById(R.id.etPhoneNumbuttom);
		phoneInput.addTextChangedListener(phoneTextWatcher);
		getCodeButton.setOnClickListener(getCodeClickListener);
		confirmButton.setOnClickListener(confirmClickListener);
		phoneInput.setOnEditorActionListener(phoneEditorListener);
		codeInput.setOnEditorActionListener(codeEditorListener);
		underlineColorHelper = new ButtomLineColor(this);
		titleBar.setTitle("手机验证");
		titleBar.hideRightButton();
		applyTextColors();
		underlineColorHelper.bindFocusLine(userNameInput, userNameLine);
		underlineColorHelper.bindFocusLine(phoneInput, phoneLine);
		underlineColorHelper.bindFocusLine(codeInput, codeLine);
	}

	@Override
	protected void onDestroy() {
		// Null until the first successful code response, so the check avoids cancelling a timer
		// that was never created.
		if (sendCodeTimer != null) {
			sendCodeTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The phone is final because the response listener captures it to tag the saved verify-code
	 * record.
	 */
	private void requestVerifyCode(String username, final String phone) {
		String url = ModifyItem.sendVerifyCode(username, phone);
		Log.v("MSM", url);
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseResponse(response);
					}

					public void parseResponse(String response) {
						Logger2.debug("request", response);
						JSONObject jsonObj = null;
						// Starting from "" means a body that is not JSON, or has no "code", takes
						// the failure branch rather than throwing.
						String code = "";
						try {
							jsonObj = new JSONObject(response);
							code = jsonObj.getString("code");
						} catch (Exception e) {
							e.printStackTrace();
							Logger2.error("GetMsmCodeActivity", "JSONObject error");
						}
						if ("1".equals(code)) {
							// Runs 60000 ms in total and ticks every 1000 ms; each tick shows
							// whole seconds left, so 45500 ms remaining shows as 45秒.
							sendCodeTimer = new SendCodeTimer(60 * 1000, 1000,
									getCodeButton);
							sendCodeTimer.start();
							// This has its own try, so a missing verifycode or uid is only logged;
							// the countdown has already started and the sent toast still shows.
							try {
								String resultcode = jsonObj
										.getString("verifycode");
								String uid = jsonObj.getString("uid");

								// goToResetPassword reads this uid into the reset intent and then
								// clears it.
								PageExtra.setUid(uid);

								VerifyCodeRecord record = new VerifyCodeRecord();
								record.setPhoneNumber(phone);
								record.setVerifyCode(resultcode);
								// isCodeValid compares this expiry with
								// ServerTime.getCurrentTime(), so both values must be numeric
								// strings on the same scale.
								record.setPtime(ServerTime.getExpireTime());
								VerifyCodeDao.save(record);
							} catch (Exception e) {
								Logger2.error("GetMsmCodeActivity", e.toString());
							}
							ToastUtils.showCenteredShort(
									getApplicationContext(), "验证码已发送到您的手机，请注意查收");
						} else {
							// jsonObj stays null when parsing failed, so the server message is
							// only shown for a parsed reply.
							getCodeButton.setText("重新获取");
							// the response may not have been valid JSON
							if (jsonObj != null) {
								try {
									String msg = jsonObj.getString("msg");
									ToastUtils
											.showCenteredShort(
													getApplicationContext(), msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A transport error resets the button label; the countdown is not started,
						// so the button stays usable.
						getCodeButton.setText("获取验证码");
						Log.v("MSM", error.toString());
						Toast.makeText(getApplicationContext(), "获取验证码失败!",
								Toast.LENGTH_SHORT).show();
					}
				});
		// 10000 ms timeout, zero retries and a backoff multiplier of 1, so each tap sends the
		// request once.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
		// Queued on the application-wide request queue kept by BaseApplication.
		BaseApplication.getInstance().addRequest(request);
	}

	/**
	 * Checks run in order: network, then a non-empty user code, then the phone through
	 * isPhoneValid. Only when all pass is the label set to the loading text and the request sent.
	 */
	private void submitGetCode() {
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "请连接网络",
					Toast.LENGTH_SHORT).show();
		} else {
			final String username = userNameInput.getText().toString().trim();
			String tel = phoneInput.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(getApplicationContext(), "请输入学员代码",
						Toast.LENGTH_SHORT).show();
			} else {
				// isPhoneValid shows its own popup tip on failure, so this branch needs no else.
				if (isPhoneValid(phoneInput)) {
					getCodeButton.setText("获取中...");
					LoadingHelper.show(this);
					requestVerifyCode(username, tel);
				}
			}
		}
	}

	private TextWatcher phoneTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * An inner, non-static class, because it reads colours through the activity's getResources().
	 */
	class SendCodeTimer extends CountDownTimer {
		private TextView codeButton;

		public SendCodeTimer(long millisInFuture, long countDownInterval,
				TextView codeButton) {

			super(millisInFuture, countDownInterval);
			this.codeButton = codeButton;
		}

		@Override
		public void onFinish() {
			codeButton.setText("重新获取");
			// Makes the button clickable again and restores its normal colour and background after
			// the countdown.
			codeButton.setClickable(true);
			codeButton.setTextColor(getResources().getColor(
					R.color.regiest_node_color));
			codeButton
					.setBackgroundResource(R.drawable.register_vertify_selector);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Set on every tick so the button cannot start a second request while the countdown
			// runs.
			codeButton.setClickable(false);
			codeButton.setText(millisUntilFinished / 1000 + "秒");
			codeButton.setTextColor(ThemeColors.disabledTextColor);
			codeButton
					.setBackgroundResource(R.drawable.register_node_btn_gray);
		}
	}

	private OnEditorActionListener phoneEditorListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEND:
				submitGetCode();
				break;
			default:
				break;
			}
			// Returns true for every action, so the editor consumes all actions, not only
			// IME_ACTION_SEND.
			return true;
		}
	};

	/**
	 * Returns false for a null field. An empty trimmed value shows the no_phone tip. Any length
	 * other than 11 shows the phone_false tip, so "1380013800" (10 characters) fails. Any
	 * 11-character string passes, and each failure moves focus back to the phone field.
	 */
	private boolean isPhoneValid(EditText phoneText) {
		if (phoneText != null) {
			String phone = phoneText.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				phoneText.requestFocus();
				showTip(R.id.etPhoneNumbuttom, R.string.no_phone);
				return false;
			} else if (phone.length() != 11) {
				phoneText.requestFocus();
				showTip(R.id.etPhoneNumbuttom, R.string.phone_false);
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Shows popup tips for an empty user code or phone first; submitGetCode then repeats its own
	 * checks with toasts.
	 */
	private View.OnClickListener getCodeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String username = userNameInput.getText().toString().trim();
			String phone = phoneInput.getText().toString().trim();
			if (username.equals("")) {
				showTip(R.id.etUserName_buttom, R.string.user_null);
			} else if (phone.equals("")) {
				showTip(R.id.etPhoneNumbuttom, R.string.no_phone);
			} else {
				submitGetCode();
			}
		}
	};
	/**
	 * isInputValid only checks that the three fields are non-empty; the code is checked against
	 * stored records inside goToResetPassword.
	 */
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (isInputValid()) {
				goToResetPassword();
			}
		}
	};

	/**
	 * This value is appended to the typed code before signing in isCodeValid.
	 */
	private String getNotifyKey() {
		return ConfigManager.getInstance().getProperties().getProperty("USER_NOTIFY_KEY");
	}

	/**
	 * SEND from the code field goes straight to goToResetPassword, so the empty-field tips of
	 * isInputValid are not shown on this path.
	 */
	private OnEditorActionListener codeEditorListener = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEND:
				goToResetPassword();
				break;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * The reset screen is opened only when isCodeValid finds a matching unexpired record for the
	 * current phone; otherwise a tip is shown at the code field.
	 */
	private void goToResetPassword() {

		String tel = phoneInput.getText().toString().trim();
		String verifyCode = codeInput.getText().toString().trim();
		if (isCodeValid(tel)) {
			Intent toResetPW = new Intent(getApplicationContext(),
					ResetPwdActivity.class);
			toResetPW.putExtra("uid", PageExtra.getUid());
			toResetPW.putExtra("verifyCode", verifyCode);
			// onActivityResult switches on the result code, so ResetPwdActivity must return result
			// code 11 for that handling to run.
			startActivityForResult(toResetPW, 11);
			// Cleared once copied into the intent, so a later launch sends an empty uid until
			// another successful code request sets it.
			PageExtra.setUid("");
		} else {
			showTip(R.id.etCode, R.string.code_false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode; data must carry a boolean "result" extra, which defaults to
		// false when absent.
		switch (resultCode) {
		case 11:
			boolean result = data.getBooleanExtra("result", false);
			if (result) {
				String userName = userNameInput.getText().toString().trim();
				// An implicit intent by action string; the user code is passed on so the login
				// screen receives it.
				Intent intent = new Intent("com.obdera.medfy.phone.action.Login");
				intent.putExtra("userName", userName);
				startActivity(intent);
				finish();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void applyTextColors() {

		if (userNameInput != null) {
			userNameInput.setTextColor(getResources().getColor(R.color.black));
		}

		if (phoneInput != null) {
			phoneInput.setTextColor(getResources().getColor(R.color.black));
		}

		if (codeInput != null) {
			codeInput.setTextColor(getResources().getColor(R.color.black));
		}

	}

	@SuppressWarnings("deprecation")
	private void showTipPopup(View view, String msg) {
		View contentView = View.inflate(getApplicationContext(),
				R.layout.pop_alert, null);
		final PopupWindow popup = new PopupWindow(contentView);
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		try {
			if (!popup.isShowing()) {
				((TextView) (popup.getContentView())).setText(msg);
				popup.showAsDropDown(view);
			}
			Handler handler = new Handler();
			Thread thread = new Thread() {
				@Override
				public void run() {
					if (popup.isShowing()) {
						popup.dismiss();
					}
				}
			};
			handler.postDelayed(thread, 2 * 1000);
		} catch (Exception e) {
			Logger2.error("GetMsmCodeActivity", e.toString());
		}
	}

	/**
	 * Anchors the tip popup below the view with viewId and shows the string resource msgId.
	 */
	public void showTip(int viewId, int msgId) {
		View view = findViewById(viewId);
		String msg = getString(msgId);
		showTipPopup(view, msg);
	}

	/**
	 * Fields are checked in order: user code, phone, code. Only the first empty one gets a tip, so
	 * with an empty user code and phone only the user-code tip appears.
	 */
	public boolean isInputValid() {
		boolean isInputValid = false;
		String username = userNameInput.getText().toString().trim();
		String tel = phoneInput.getText().toString().trim();
		String code = codeInput.getText().toString().trim();
		if (username.equals("")) {

			showTip(R.id.etUserName_buttom, R.string.user_null);
		} else if (tel.equals("")) {
			showTip(R.id.etPhoneNumbuttom, R.string.no_phone);
		} else if (code.equals("")) {
			showTip(R.id.etCodebuttom, R.string.code_notnull);
		} else {
			isInputValid = true;
		}

		return isInputValid;
	}

	/**
	 * The typed code plus the notify key is signed and compared with each record saved for this
	 * phone. A record counts only while the current server time is at or before its expiry. On a
	 * match every record for the phone is deleted, so a code passes once. Any exception, such as a
	 * non-numeric time, leaves the result false.
	 */
	public boolean isCodeValid(String phone) {
		String inputcode = codeInput.getText().toString().trim();
		// stored codes are kept in signed form, so the input is signed before comparing
		String sid = SignUtils.encode((inputcode + getNotifyKey()));
		ArrayList<VerifyCodeRecord> records = new ArrayList<VerifyCodeRecord>();
		boolean valid = false;
		try {
			records = VerifyCodeDao.queryByPhone(phone);
			VerifyCodeRecord record;
			for (int i = 0; i < records.size(); i++) {
				record = records.get(i);
				String vcode = record.getVerifyCode();
				long etime = Long.valueOf(record.getPtime());
				long stime = Long.valueOf(ServerTime.getCurrentTime());
				if (sid.equals(vcode) && stime <= etime) {
					valid = true;
					VerifyCodeDao.delete(phone);
					break;
				}
			}
		} catch (Exception e) {
		}
		return valid;
	}

}
