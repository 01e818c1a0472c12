/*
 * Builds a white password-change form: two rows inflated from a layout, the first for the current
 * password and the second for the new one, followed by a save button, all stacked in one container
 * that getView returns. Each row is a PasswordItemHolder that owns its input, label, clear icon,
 * show/hide eye icon and divider. Its setOn... methods wire those views and then notify an
 * optional Callback. Callers reach the rows through getItem and the button through getSaveButton
 * to attach their own behaviour.
 */
package com.obdera.medfy.phone.personal.widget.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.config.ThemeColors;
import com.obdera.frame.extra.ItemHolder2;
import com.obdera.frame.impl.Callback;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.holder.HolderContent;

/**
 * 
 *	修改密码
 */
public class PasswordHolder extends ItemHolder2<Object, Object>{

	LinearLayout container;
	TextView saveButton;
	
	public PasswordHolder(Context context) {
		// No view is handed to the parent here; getView is overridden to return the container
		// built below.
		super(null);
		container = HolderContent.createContainer(context);
		container.setBackgroundColor(Color.WHITE);
		initViews(context);
	}
	

	@Override
	public View getView() {
		return container;
	}

	public View getSaveButton(){
		return saveButton;
	}
	
	/**
	 * Reads the holder from the child view's tag, with rows in the order initViews adds them:
	 * current-password row, new-password row, then the save button.
	 */
	public PasswordItemHolder getItem(int position){
		View child=container.getChildAt(position);
		PasswordItemHolder holder=(PasswordItemHolder) child.getTag();
		return holder;
	}
	
	/**
	 * 修改密码界面的View布局<Br>
	 */
	private void initViews(Context context) {
		
		String[] descStrings={"原  密  码","新  密  码"};
		String[] editsStr={"请输入您的原密码","请输入您的新密码"};
		
		// The two arrays are indexed together, so entry i of each supplies the label and the hint
		// for row i.
		for (int i = 0; i < 2; i++) {
			PasswordItemHolder itemHolder= new PasswordItemHolder(context);
			View v = itemHolder.getView();
			// Only the first row gets a 30dp top margin; the params object is changed in place,
			// which takes effect because the view is laid out only after addView below.
			if (i == 0) {
				View ll = v.findViewById(R.id.ll);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
				params.topMargin = ViewUtils.dip2px(30);
			}
			itemHolder.descText.setText(descStrings[i]);
			itemHolder.passwordInput.setHint(editsStr[i]);;
			container.addView(v);
		}
		
		//保存按钮
		saveButton = new TextView(context);
		LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// m is 15dp, used both for the button's side margins and for its padding on all four
		// sides.
		int m = ViewUtils.dip2px(15);
		//设置外边距
		vParams.setMargins(m, ViewUtils.dip2px(25), m, 0);
		saveButton.setText("保存");
		saveButton.setPadding(m, m, m, m);
		saveButton.setClickable(true);
		saveButton.setGravity(Gravity.CENTER);
		saveButton.setTextColor(Color.WHITE);
		saveButton.setLayoutParams(vParams);

		saveButton.setBackgroundResource(R.drawable.pass_word_bg);
		container.addView(saveButton);
	}
	
	
	public class PasswordItemHolder extends ItemHolder2<Object, Object> {

		public EditText passwordInput;
		public TextView descText;
		/**
		 * Divider colour while the input lacks focus; focusColor is copied from the theme colour
		 * once, when the row is built.
		 */
		private final int unfocusedColor = Color.parseColor("#cccccc");
		private int focusColor = 0;
		public ImageView deleteIcon;
		public ImageView eyeIcon;
		public View divider;

		public PasswordItemHolder(Context context) {
			super(View.inflate(context, R.layout.modify_password_item, null));
			focusColor = ThemeColors.themeColor;
			deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
			// Starts hidden because the input starts empty; the text watcher shows it once text is
			// entered.
			deleteIcon.setVisibility(View.INVISIBLE);
			eyeIcon = (ImageView) view.findViewById(R.id.iv_eye);
			// The eye icon's tag is a Boolean that is true while the password is masked; the
			// toggle listener reads and flips it.
			eyeIcon.setTag(true);
			passwordInput = (EditText) view.findViewById(R.id.et_pw);
			descText = (TextView) view.findViewById(R.id.tv_desc);
			divider = view.findViewById(R.id.line);
		}

		/**
		 * Setting empty text also fires any text watcher, which hides the clear icon again before
		 * the listener is notified.
		 */
		public void setOnClearListener(final Callback<Void> listener) {
			deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					passwordInput.setText("");
					if (listener != null) listener.onSuccess(null);
				}
			});
		}

		/**
		 * Uses addTextChangedListener, so each call adds another watcher instead of replacing the
		 * previous one; the clear icon is shown exactly while the text is non-empty.
		 */
		public void setOnTextChangedListener(final Callback<Void> listener) {
			passwordInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() == 0) {
						deleteIcon.setVisibility(View.INVISIBLE);
					} else {
						deleteIcon.setVisibility(View.VISIBLE);
					}
					if (listener != null) listener.onSuccess(null);
				}
			});

		}

		/**
		 * The divider takes the theme colour while the input is focused and the gray otherwise.
		 */
		public void setOnFocusChangeListener(final Callback<Void> listener) {
			passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					int color = hasFocus ? focusColor : unfocusedColor;
					divider.setBackgroundColor(color);
					if (listener != null) listener.onSuccess(null);
				}
			});
		}

		public void setOnEyeToggleListener(final Callback<Void> listener) {
			eyeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A true tag means the text is masked, so the click reveals it and stores
					// false; a false tag restores masking and stores true.
					boolean flag = (Boolean) v.getTag();
					if (flag) {
						v.setTag(false);
						passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						eyeIcon.setImageResource(R.drawable.password_visible_selector);
					} else {
						v.setTag(true);
						passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
						eyeIcon.setImageResource(R.drawable.password_invisble_selector);
					}
					passwordInput.postInvalidate();
					// keep the cursor at the end of the text
					CharSequence text = passwordInput.getText();
					// Selection.setSelection needs a Spannable, so the cast is guarded.
					if (text instanceof Spannable) {
						Selection.setSelection((Spannable) text, text.length());
					}
					if (listener != null) listener.onSuccess(null);
				}
			});
		}
	}


}
