/*
 * Shows the full LoginBindItemView: account, password, phone and verification code. The bind
 * button hides the keyboard and packs all four fields into a RegisterInfo. It hands that to
 * RegisterUtil and starts registration. Results come back through the handler, and only message
 * 10000 is acted on: it opens TabMainActivity and finishes the host activity.
 */
package com.obdera.medfy.phone.login.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.medfy.phone.app.ui.TabMainActivity;
import com.obdera.medfy.phone.login.entity.RegisterInfo;
import com.obdera.medfy.phone.login.util.RegisterUtil;
import com.obdera.medfy.phone.login.widget.LoginBindItemView;

/**
 * 未绑定账号：用账号、密码、手机号和验证码注册，注册成功后自动登录
 */
public class UnboundAccountFragment extends Fragment {

	private LoginBindItemView bindItemView;
	private RegisterUtil registerUtil;

	/** 注册成功(20000)后自动登录，10000登录成功进入首页；失败的提示由RegisterUtil和LoginUtil给出 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 10000 is handled here. A null getActivity() means the fragment has
			// already detached, so the message is dropped.
			if (msg.what == 10000 && getActivity() != null) {
				startActivity(new Intent(getActivity(), TabMainActivity.class));
				getActivity().finish();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		bindItemView = new LoginBindItemView(getActivity());
		registerUtil = new RegisterUtil(getActivity(), handler);
		bindItemView.setBindBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden using the clicked button's window token, before the
				// request starts.
				registerUtil.hideKeyboard(v.getWindowToken());
				// A new RegisterInfo is built on every click from the current field values, so a
				// retry picks up any edits.
				registerUtil.setRegisterInfo(new RegisterInfo(bindItemView.getUserName(),
						bindItemView.getUserPsw(), bindItemView.getUserPhone(),
						bindItemView.getUserVertify()));
				registerUtil.register();
			}
		});
		return bindItemView;
	}
}
