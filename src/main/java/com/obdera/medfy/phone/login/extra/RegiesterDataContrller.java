/*
 * Sends SMS verification codes for registration and checks what the user types against them.
 * sendVerifyCode queues a request, and on success starts a 60-second VerifyCodeTimer on the code
 * label. It also saves the returned code with an expiry time through VerifyCodeDao.
 * isVerifyCodeValid then signs the typed input with the USER_NOTIFY_KEY property. It accepts the
 * input only if the result equals a saved record whose expiry has not passed by server time.
 */
package com.obdera.medfy.phone.login.extra;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.config.ThemeColors;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.personal.database.VerifyCodeDao;
import com.obdera.medfy.phone.personal.entity.ServerTime;
import com.obdera.medfy.phone.personal.entity.VerifyCodeRecord;
import com.obdera.medfy.phone.personal.util.ModifyItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class RegiesterDataContrller {

	/**
	 * Replaced by a new timer on every successful send.
	 */
	private VerifyCodeTimer countDownTimer;

	private Context context;

	private String phone;

	public static String TAG = "RegiesterDataContrller";

	public RegiesterDataContrller(Context context) {
		this.context = context;
	}

	public boolean isVerifyCodeValid(String input, String phone) {
		this.phone = phone;
		// The key is appended before signing, so a stored code matches only if it is in that same
		// signed form.
		String md5Input = SignUtils.sign(input + getUserNotifyKey());
		boolean result = false;
		ArrayList<VerifyCodeRecord> recordList = new ArrayList<VerifyCodeRecord>();
		try {
			recordList = VerifyCodeDao.queryByPhone(phone);

			// Every record for the phone is tried. A match counts only while server time is at or
			// before the record's ptime, so ptime 1000 accepts current time 1000 but not 1001.
			for (int i = 0; i < recordList.size(); i++) {
				VerifyCodeRecord record = recordList.get(i);
				String correctCode = record.getVerifyCode();
				long expireTime = Long.valueOf(record.getPtime());
				long systemCurTime = Long.valueOf(ServerTime.getCurrentTime());

				if (md5Input.equals(correctCode)) {
					if (systemCurTime <= expireTime) {
						result = true;
						// On acceptance the phone's records are deleted through VerifyCodeDao and
						// the loop stops.
						VerifyCodeDao.delete(phone);
						break;
					}
				}

			}
		} catch (Exception e) {
		}
		// An exception, such as a non-numeric ptime, ends the check with the result reached so
		// far, which is false unless a match came first.
		return result;
	}

	public void sendVerifyCode(String phone,
			final TextView getVerifyCodeLabel, final EditText verifyCode) {
		this.phone = phone;
		String url = ModifyItem.requestVerifyCode(phone, context);
		StringRequest sendCodeRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						JSONObject responseObject;
						String codeVerify = "";
						String codestr = "";
						try {
							// If parsing fails, codestr stays "" and the response falls into the
							// generic failure branch.
							responseObject = new JSONObject(response);
							codestr = responseObject.getString("code");
							codeVerify = responseObject
									.getString("codeVerify");
						} catch (Exception e) {
							e.printStackTrace();
							Logger2.error(TAG,  "JSONObject error");
						}
						// "1" means sent, "2" a timeout, and "-2" a phone already bound. Every
						// other outcome restores the label text.
						if (codestr.equals("1")) {
							// Runs for 60000 ms and ticks every 1000 ms.
							countDownTimer = new VerifyCodeTimer(60000, 1000,
									getVerifyCodeLabel, verifyCode);
							countDownTimer.start();
							try {
								// 如果发送成功则就在预留的verifycode表中记录信息
								VerifyCodeRecord record = new VerifyCodeRecord();
								record.setPhoneNumber(phone);
								record.setVerifyCode(codeVerify);
								record.setPtime(ServerTime.getExpireTime());
								// A failed save is only logged, and the success toast still
								// appears.
								VerifyCodeDao.save(record);
							} catch (Exception e) {
								Logger2.error(TAG,  e.toString());
							}
							Toast.makeText(context, "验证码已成功发送到您的手机",
									Toast.LENGTH_SHORT).show();
						} else if (codestr.equals("2")) {
							Toast.makeText(context, "请求超时，请稍候再试",
									Toast.LENGTH_SHORT).show();
							getVerifyCodeLabel.setText("重新获取验证码");
						} else if (codestr.equals("-2")) {
							Toast.makeText(context, "手机号已经被绑定",
									Toast.LENGTH_SHORT).show();
							getVerifyCodeLabel.setText("重新获取验证码");
						} else {
							Toast.makeText(context, "验证码发送失败",
									Toast.LENGTH_SHORT).show();
							getVerifyCodeLabel.setText("重新获取验证码");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged, with no toast and no label reset.
						Logger2.error(TAG, error.toString());
					}
				});
		// A 10-second timeout with zero retries, so a slow send is not repeated.
		sendCodeRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
					0, 1.0f)); // 设置重试策略
		BaseApplication.getInstance().addToRequestQueue(sendCodeRequest);
	}

	/**
	 * Drives the get-code label. It is unclickable and grey while counting, then clickable again
	 * with normal colours at the end.
	 */
	class VerifyCodeTimer extends CountDownTimer {

		private TextView button;
		private EditText input;

		public VerifyCodeTimer(long millisInFuture, long countDownInterval,
				TextView button, EditText input) {
			super(millisInFuture, countDownInterval);
			this.button = button;
			this.input = input;
		}

		@Override
		public void onFinish() {
			button.setText("重新获取验证码");
			button.setClickable(true);
			button.setTextColor(ViewUtils.getResources().getColor(
					R.color.regiest_node_color));
			button.setBackgroundResource(R.drawable.register_vertify_selector);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			button.setClickable(false);
			// Integer division drops the fraction, so 59999 ms left shows "59秒".
			button.setText(millisUntilFinished / 1000 + "秒");
			button.setTextColor(ThemeColors.disabledTextColor);
			button.setBackgroundResource(R.drawable.register_node_btn_gray);
		}
	}

	private String getUserNotifyKey() {
		return ConfigManager.getInstance().getProperties()
				.getProperty("USER_NOTIFY_KEY");
	}
}
