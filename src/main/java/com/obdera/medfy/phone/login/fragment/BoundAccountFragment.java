/*
 * Shows a LoginBindItemView with the phone and verification-code rows hidden. The bind button
 * hands the typed name and password to a LoginUtil and starts a login. LoginUtil reports back
 * through the handler. When message 10000 arrives, the fragment opens TabMainActivity and finishes
 * its host activity; other message codes are ignored here.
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
import com.obdera.medfy.phone.login.util.LoginUtil;
import com.obdera.medfy.phone.login.widget.LoginBindItemView;

/**
 * 已绑定账号：用已有的账号和密码登录，不需要手机号和验证码
 */
public class BoundAccountFragment extends Fragment {

	private LoginBindItemView bindItemView;
	private LoginUtil loginUtil;

	/** 10000登录成功进入首页；10001失败的提示由LoginUtil给出 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The result may arrive after the fragment has left its activity; getActivity() is
			// null then, and the message is dropped.
			if (msg.what == 10000 && getActivity() != null) {
				startActivity(new Intent(getActivity(), TabMainActivity.class));
				getActivity().finish();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		bindItemView = new LoginBindItemView(getActivity());
		bindItemView.hidePhoneLayout();
		bindItemView.hideVerLayout();
		// LoginUtil is given this fragment's handler, which is how its results come back here.
		loginUtil = new LoginUtil(getActivity(), handler);
		bindItemView.setBindBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Credentials are read when the button is clicked, not when the view is created,
				// so the latest input is used.
				loginUtil.setCredentials(bindItemView.getUserName(), bindItemView.getUserPsw());
				loginUtil.login();
			}
		});
		return bindItemView;
	}
}
