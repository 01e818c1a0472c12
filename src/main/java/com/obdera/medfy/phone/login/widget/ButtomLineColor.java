/*
 * Adds two behaviours to login input fields: recolouring an underline view when its EditText gains
 * or loses focus, and switching a password field between plain and masked text with an icon
 * button. Each bind call installs a listener on the given view and replaces any listener set there
 * before.
 */
package com.obdera.medfy.phone.login.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdera.medfy.phone.R;

public class ButtomLineColor {

	private Context context;
	private View lineView;

	public ButtomLineColor(Context c) {
		this.context = c;
	}

	@SuppressLint("ResourceAsColor")
	public void bindFocusLine(EditText editText, final View line) {
		// The underline takes the main colour while the field has focus and the grey line colour
		// otherwise. It changes only on focus changes, so the line keeps its starting colour until
		// the first one.
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					line.setBackgroundResource(R.color.main_color);
				} else {
					line.setBackgroundResource(R.color.login_line_gray);
				}
			}
		});
	}

	/**
	 * 输入框的背景颜色变化,当获取到焦点时变成主色,没有获取到焦点时为灰色
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				lineView.setBackgroundResource(R.color.main_color);
			} else {
				lineView.setBackgroundResource(R.color.login_line_gray);
			}
		}
	};


	/**
	 * There is one flag per instance, so every toggle bound through the same object reads and
	 * flips it. It starts true, so the first click shows the text in plain form and sets the
	 * visible icon.
	 */
	private boolean passwordVisible = true;

	/***
	 * 点击图标的输入框事件函数
	 * 
	 */
	public void bindPasswordToggle(final View toggle, final EditText passwordField) {
		// toggle must be an ImageView, since each click casts it to one.
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (passwordVisible) {
					passwordField.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance()); // 显示密码
					((ImageView) toggle)
							.setImageResource(R.drawable.password_visible_selector);
				} else {
					passwordField.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					((ImageView) toggle)
							.setImageResource(R.drawable.password_invisble_selector);
				}
				passwordVisible = !passwordVisible;
				passwordField.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = passwordField.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		});
	}

}
