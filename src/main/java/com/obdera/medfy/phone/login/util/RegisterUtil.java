/*
 * Registers a new account from a RegisterInfo. When the server returns code "0", it logs straight
 * in with the same account and password through its own LoginUtil. The screen's Handler gets 20000
 * after registration succeeds and 20001 on each failure path, then LoginUtil's own 10000 or 10001
 * for the automatic login. A taken user name focuses the name field with a drop-down tip, and the
 * other errors show an icon toast.
 */
package com.obdera.medfy.phone.login.util;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

import com.obdera.frame.analysis.AUserRegister;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.ResultCallback;
import com.obdera.medfy.phone.login.entity.RegisterInfo;
import com.obdera.medfy.phone.login.extra.LoginDataController;
import com.obdera.medfy.phone.login.widget.LoginBindItemView;

/**
 * 注册工具类
 * 
 *
 */
public class RegisterUtil {

	/** 注册信息 */
	private RegisterInfo registerInfo;
	/** 登录工具类 */
	private LoginUtil loginUtil;
	/** 注册界面上下文 */
	private Context context;
	/** 主页面Handler */
	private Handler handler;
	/** 数据控制 */
	private LoginDataController dataController;
	/** 提示语句进度条 */
	private AlterUtil alterUtil;
	/** 登錄类型 */
    private LoginBindItemView bindItemView;

	/**
	 * 注册工具类
	 * @param context
	 */
	public RegisterUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.dataController = new LoginDataController(context);
		this.loginUtil = new LoginUtil(context, handler);
		this.alterUtil = new AlterUtil(context);
		this.bindItemView = new LoginBindItemView(context);
	}

	/**
	 * 设置注册对象
	 * @param registerInfo
	 */
	public void setRegisterInfo(RegisterInfo registerInfo) {
		// Must be set before register, which reads the account, password, phone and verification
		// code from it.
		this.registerInfo = registerInfo;
	}
	
	/**
	 * 隐藏软键盘
	 */
	public void hideKeyboard(IBinder windowToken) {
		// A null token is ignored, so a call before the window has a token does nothing.
		if(windowToken != null){
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/** 注册 */
	public void register() {
		this.dataController.register(context, registerInfo.getAccount(), registerInfo.getPassword(), registerInfo.getPhone(), registerInfo.getVerCode());
		this.dataController.setRegisterCallback(registerCallback);
	}
	
	/**
	 * 注册回调接口
	 */
	private ResultCallback<ContentValues> registerCallback = new ResultCallback<ContentValues>() {

		@Override
		public void onSuccess(ContentValues result) {
			String code = (String) result.get("code");
			if ("0".equals(code)) {
				handler.sendEmptyMessage(20000);
				// 注册统计
				AUserRegister register = new AUserRegister(context);
				// The uid comes from the server result, and the account comes from registerInfo.
				register.register((String) result.get("uid"), registerInfo.getAccount());
				// The automatic login reuses the registered credentials, so LoginUtil's result
				// codes follow the 20000 message on the same Handler.
				loginUtil.setCredentials(registerInfo.getAccount(), registerInfo.getPassword());
				loginUtil.login();
			} else if ("-1".equals(code)) {
				handler.sendEmptyMessage(20001);
				alterUtil.showImageToast(R.drawable.course_labelsb, R.string.register_error);
			} else if ("-2".equals(code)) {
				// 用戶名已存在有相应的错误提示
				handler.sendEmptyMessage(20001);
				bindItemView.requestUserNameFocus();
				// The tip drops down under the user name line, the same way LoginUtil does it.
				alterUtil.showDropDownTip(R.string.login_error_exist, bindItemView.getUserNameLine());
			} else if ("2".equals(code)) {
				handler.sendEmptyMessage(20001);
				alterUtil.showImageToast(R.drawable.course_labelsb, R.string.register_sensitive);
			} else {
				// Any other code, including a missing one, gets the same generic register error as
				// "-1".
				handler.sendEmptyMessage(20001);
				alterUtil.showImageToast(R.drawable.course_labelsb, R.string.register_error);
			}
		}

		@Override
		public void onFailure() {
			// A failed request is shown the same way as a "-1" code.
			handler.sendEmptyMessage(20001);
			alterUtil.showImageToast(R.drawable.course_labelsb, R.string.register_error);
		}
		
	};

}
