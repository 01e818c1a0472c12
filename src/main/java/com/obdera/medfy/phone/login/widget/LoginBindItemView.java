/*
 * Wraps an inflated account-binding form: name, password, phone and verification-code fields, each
 * with an underline view and an enclosing row, plus a bind button. Callers read the trimmed field
 * text, attach focus and click listeners, move focus, and hide the phone or verification row. The
 * underline getters hand out the line views so focus or error handling code can recolour them.
 */
package com.obdera.medfy.phone.login.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.medfy.phone.R;

public class LoginBindItemView extends LinearLayout {
	private Context context;
	// 用户名输入框
	private EditText userNameEdit;
	private View userNameLine;
	// 密码输入框
	private EditText userPswEdit;
	// 密码输入框下面的划线 view
	private View userPswLine;
	// 填写输入手机的editText
	private EditText userPhoneEdit;
	// editText下面的划线 view
	private View userPhoneLine;
	// 电话验证码 editText
	private EditText userVerEdit;
	// 电话验证码 view
	private View userVerLine;
	// 电话layout
	private RelativeLayout phoneLayout;
	// 用户名layayout
	private RelativeLayout userNameLayout;
	// 密码layayout
	private RelativeLayout userPswLayout;
	// 验证码layout
	private RelativeLayout userVerLayout;
	// 绑定按钮
	private TextView bindButton;

	public LoginBindItemView(Context context) {
		super(context);
		this.context = context;
		// With a null root, the inflated root's layout_ attributes are not applied; addView below
		// then gives it this LinearLayout's default parameters.
		View view = View.inflate(context, R.layout.login_bind_view, null);
		// Every id looked up here must exist in login_bind_view with the matching view type. A
		// wrong type throws ClassCastException here, and a missing id leaves the field null until
		// a later call on it throws.
		userNameEdit = (EditText) view.findViewById(R.id.login_bind_xueyuandaima);
		userNameLine = view.findViewById(R.id.login_bind_username_line);

		userPswEdit = (EditText) view.findViewById(R.id.login_bind_psw);
		userPswLine = view.findViewById(R.id.login_bind_psw_line);

		userPhoneEdit = (EditText) view.findViewById(R.id.login_bind_phone);
		userPhoneLine = view.findViewById(R.id.login_bind_phone_line);

		userVerEdit = (EditText) view.findViewById(R.id.login_bind_vertify);
		userVerLine = view.findViewById(R.id.login_bind_vertify_line);

		phoneLayout = (RelativeLayout) view.findViewById(R.id.login_bind_phone_layout);
		userNameLayout = (RelativeLayout) view
				.findViewById(R.id.login_bind_username_layout);
		userPswLayout = (RelativeLayout) view
				.findViewById(R.id.login_bind_psw_layout);
		userVerLayout = (RelativeLayout) view
				.findViewById(R.id.login_bind_vertify_layout);
		
		bindButton = (TextView) view.findViewById(R.id.login_bind_btn);
		this.addView(view);
	}

	public View getUserNameLine() {
		return userNameLine;
	}

	public View getUserPswLine() {
		return userPswLine;
	}

	public View getUserPhoneLine() {
		return userPhoneLine;
	}

	public View getUserVerLine() {
		return userVerLine;
	}

	/**
	 * The text is trimmed, so a field holding only spaces yields an empty string.
	 */
	public String getUserName() {
		return userNameEdit.getText().toString().trim();
	}

	public String getUserPsw() {
		return userPswEdit.getText().toString().trim();
	}

	public String getUserPhone() {
		return userPhoneEdit.getText().toString().trim();
	}

	public String getUserVertify() {
		return userVerEdit.getText().toString().trim();
	}

	/**
	 * Each of these setters replaces the field's previous focus listener rather than adding to it.
	 */
	public void setUserNameFocusListener(OnFocusChangeListener listener) {
		userNameEdit.setOnFocusChangeListener(listener);
	}

	public void setUserPswFocusListener(OnFocusChangeListener listener) {
		userPswEdit.setOnFocusChangeListener(listener);
	}

	public void setUserPhoneFousListener(OnFocusChangeListener listener) {
		userPhoneEdit.setOnFocusChangeListener(listener);
	}

	public void setUserVerFousListener(OnFocusChangeListener listener) {
		userVerEdit.setOnFocusChangeListener(listener);
	}
	public void setBindBtnOnClickListener(OnClickListener clickListener){
		bindButton.setOnClickListener(clickListener);
	}
	
	
	/**
	 * The row becomes GONE and gives up its space; nothing in this class makes it visible again.
	 */
	public void hidePhoneLayout(){
		phoneLayout.setVisibility(GONE);
	}
	public void hideVerLayout(){
		userVerLayout.setVisibility(GONE);
	}
	
	/**
	 * A field inside a row hidden by hidePhoneLayout or hideVerLayout cannot take focus, because
	 * views under a GONE parent are not focusable.
	 */
	public void requestUserNameFocus() {
		userNameEdit.requestFocus();
	}
	public void requestUserPswFocus() {
		userPswEdit.requestFocus();
	}
	public void requestUserPhoneFocus() {
		userPhoneEdit.requestFocus();
	}
	public void requestUserVerFocus() {
		userVerEdit.requestFocus();
	}
}
