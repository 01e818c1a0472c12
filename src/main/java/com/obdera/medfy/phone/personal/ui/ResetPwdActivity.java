/*
 * Sets a new password for the uid and verifyCode that the caller passes as intent extras. The
 * button, the keyboard send action and a text watcher control when a submit happens: the password
 * is checked for 6 to 15 characters, the button is disabled, and a POST request is sent on a queue
 * created on first use. When the server's "code" is "1", a toast is shown and 900 ms later the
 * handler returns result 11 with the uid, the password and true. onDestroy cancels the pending
 * request and stops the queue.
 */
package com.obdera.medfy.phone.personal.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.login.widget.ButtomLineColor;
import com.obdera.medfy.phone.personal.util.LoadingHelper;
import com.obdera.medfy.phone.personal.util.ModifyItem;
import com.obdera.medfy.phone.shopping.ui.BaseTitleActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码界面
 * 
 */
public class ResetPwdActivity extends BaseTitleActivity {

	/**
	 * Draws the focus line under the password field and drives the show/hide password toggle.
	 */
	private ButtomLineColor lineColor;
	private EditText pwdEdit;
	private View bottomView;
	private Button resetButton;
	private ImageView passView;

	/**
	 * 重置按钮的点击事件处理.
	 */
	private View.OnClickListener resetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			submitReset();
		}
	};

	/**
	 * 虚拟键盘的“发送”按钮处理.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		// Returns true for every action, so the keyboard's own handling is always consumed; only
		// SEND submits.
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			switch (actionId) {
			case EditorInfo.IME_ACTION_SEND: {
				submitReset();
				break;
			}
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * 延迟关闭当前界面的消息处理对象.
	 */
	private Handler resultHandler = new Handler() {

		// Message 11 reads the uid from the intent and the password from the field again when it
		// runs, 900 ms after success.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11:
				// 成功修改返回登录界面.
				String uid = getIntent().getStringExtra("uid");
				String pwd = pwdEdit.getText().toString().trim();
				Intent data = new Intent();
				data.putExtra("uid", uid);
				data.putExtra("pwd", pwd);
				data.putExtra("result", true);
				// Result code 11 is used instead of RESULT_OK, so the caller has to check for 11.
				setResult(11, data);
				finish();
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwd);
		titleBar.setTitle("设置新密码");
		titleBar.showBackButton();
		bottomView = findViewById(R.id.word_buttom);
		passView = (ImageView) findViewById(R.id.pass_view);
		pwdEdit = (EditText) findViewById(R.id.etPwd);
		resetButton = (Button) findViewById(R.id.btnReset);
		lineColor = new ButtomLineColor(this);
		lineColor.bindFocusLine(pwdEdit, bottomView);
		lineColor.bindPasswordToggle(passView, pwdEdit);
		resetButton.setOnClickListener(resetClickListener);
		pwdEdit.setOnEditorActionListener(editorActionListener);
		pwdEdit.addTextChangedListener(pwdWatcher);
		applyPwdColor();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops Volley from delivering a late response to this finished activity.
		if (null != request && !request.isCanceled()) {
			request.cancel();
		}
		if (null != requestQueue) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * 验证控件输入的密码数据.
	 * 
	 * @param view
	 *            控件对象.
	 * @return 验证结果.
	 */
	protected boolean checkPassword(EditText view) {
		// Null view returns false. For example "12345" (5) fails, "123456" (6) passes, 15
		// characters pass and 16 fail; the length is measured after trimming.
		boolean result = false;
		if (null != view) {
			String pwd = view.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				view.requestFocus();
				view.setError("密码不能为空!");
			} else if (pwd.length() < 6
					|| pwd.length() > 15) {
				view.requestFocus();
				view.setError(String.format("请输入%d-%d位字符!",
						6,
						15));
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Kept so onDestroy can cancel an unfinished request.
	 */
	private StringRequest request;

	private RequestQueue requestQueue;

	/**
	 * 执行修改密码操作.
	 * 
	 * @param uid
	 *            用户名.
	 * @param pwd
	 *            新密码.
	 * @param verifyCode
	 *            验证码.
	 */
	protected void resetPassword(String uid, final String pwd, String verifyCode) {
		// The password goes into the URL builder and also into the POST body as "passwd".
		String url = ModifyItem.modifyPassword(uid, pwd, verifyCode);
		request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(
							String response) {
						hideLoadingDialog();

						try {
							JSONObject obj = new JSONObject(response);
							// The code is compared as the string "1"; any other value shows the
							// server's "msg". A parse failure is only printed, and the button is
							// re-enabled in every case.
							if ("1".equals(obj.getString("code"))) {
								Context context = getApplicationContext();
								String tipMessage = String.format("密码设置成功,将自动返回登录界面.");
								Toast.makeText(context, tipMessage, Toast.LENGTH_SHORT).show();
								// The 900 ms delay lets the toast appear before the screen closes.
								resultHandler.sendEmptyMessageDelayed(11, 900);
							} else {
								String failMessage = obj.getString("msg");
								Toast.makeText(getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						resetButton.setClickable(true);
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(
							VolleyError arg0) {
						Log.e("MSM", arg0.toString());
						// The error path calls hideLoadingProgress, while the success path calls
						// hideLoadingDialog.
						hideLoadingProgress();
						resetButton.setClickable(true);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("passwd", pwd);
				return params;
			}
		};
		// The request queue is built once and reused.
		if (null == requestQueue) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		requestQueue.add(request);
	}

	/**
	 * The password is checked before the extras, so a short password is reported even when uid or
	 * verifyCode is missing.
	 */
	private void submitReset() {
		String uid = getIntent().getStringExtra("uid");
		String verifyCode = getIntent().getStringExtra("verifyCode");
		if (!checkPassword(pwdEdit)) {
			return;
		}
		String pwdNew = pwdEdit.getText().toString().trim();
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(verifyCode)) {
			// 验证码不写入日志, 只记录是否为空
			Log.e("MSM", String.format("uid=%s,verifyCode=%s.",
					uid, TextUtils.isEmpty(verifyCode) ? verifyCode : "***"));
			return;
		}
		showLoadingDialog("正在重置...");
		// The button stays disabled until the response or error callback re-enables it, so a
		// second tap cannot send again.
		resetButton.setClickable(false);
		LoadingHelper.lockInput(ResetPwdActivity.this);
		resetPassword(uid, pwdNew, verifyCode);
	}

	private TextWatcher pwdWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Typing into an empty field (start 0, count 1) enables the blue button; a field that
			// trims to empty, such as "   ", disables it again.
			if (start == 0 && count > 0) {
				resetButton.setBackgroundResource(R.drawable.registe_btn_blue);
				resetButton.setClickable(true);
			}
			if (pwdEdit.getText().toString().trim().equals("")) {
				resetButton.setBackgroundResource(R.drawable.login_button);
				resetButton.setClickable(false);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void applyPwdColor() {
		// The null check only matters if this runs before pwdEdit is found; onCreate calls it
		// afterwards.
		if (pwdEdit != null)
			pwdEdit.setTextColor(getResources().getColor(R.color.black));
	}
}
