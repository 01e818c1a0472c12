/*
 * A login form fragment whose host activity must implement LoginRequestCallback<LocalUser>; the
 * host receives both the login and forgot-password actions. When the view is created, the fields
 * are filled in one of two ways. If the launching Intent has a userName extra, only the name is
 * filled. Otherwise the last stored user from LoginDataController fills both name and password.
 * Each login tap sends a new LocalUser with the trimmed input.
 */
package com.obdera.medfy.phone.login.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.login.entity.LocalUser;
import com.obdera.medfy.phone.login.extra.LoginDataController;
import com.obdera.medfy.phone.login.util.LoginRequestCallback;

/**
 * 登录表单：用户名、密码、登录和忘记密码。登录把输入交给宿主的login，忘记密码交给宿主的onFinish。
 * 打开时填入启动它的Intent给出的用户名（userName，如重置密码之后），否则填入上次登录的用户。
 */
public class LoginFormView extends Fragment {

	private EditText userNameEdit;
	private EditText passwordEdit;
	private LoginRequestCallback<LocalUser> callback;

	@SuppressWarnings("unchecked")
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Unchecked cast. A host that does not implement LoginRequestCallback fails here with a
		// ClassCastException. A host with a different type argument fails only when login is
		// called.
		callback = (LoginRequestCallback<LocalUser>) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_form_view, container, false);
		userNameEdit = (EditText) view.findViewById(R.id.login_username);
		passwordEdit = (EditText) view.findViewById(R.id.login_password);
		// The last user is read even when the Intent extra wins below; in that case its values are
		// not used.
		LocalUser lastUser = new LoginDataController(getActivity()).getLastLoginUser();
		String userName = getActivity().getIntent().getStringExtra("userName");
		// The Intent extra takes priority, and the password field is then left empty. The stored
		// user fills both fields only when there is no extra.
		if (userName != null) {
			userNameEdit.setText(userName);
		} else if (lastUser != null) {
			userNameEdit.setText(lastUser.getUserName());
			passwordEdit.setText(lastUser.getPassword());
		}
		view.findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the name and password are set; uid stays null in the object given to the
				// host.
				LocalUser user = new LocalUser();
				user.setUserName(userNameEdit.getText().toString().trim());
				user.setPassword(passwordEdit.getText().toString().trim());
				callback.login(user);
			}
		});
		view.findViewById(R.id.login_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onFinish();
			}
		});
		return view;
	}

	/**
	 * Both focus methods need onCreateView to have run first; before that, the EditText fields are
	 * null.
	 */
	public void focusUserName() {
		userNameEdit.requestFocus();
	}

	public void focusPassword() {
		passwordEdit.requestFocus();
	}
}
