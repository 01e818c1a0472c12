/*
 * Infers the soft keyboard state from changes in this layout's height. A shrink reports
 * KEYBOARD_STATE_SHOW and a later growth reports KEYBOARD_STATE_HIDE to the single registered
 * listener, and hasKeyboard makes each state report once per change.
 */
package com.obdera.medfy.phone.faq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A root layout that reports the soft keyboard opening (its height shrinks) and closing (it grows
 * back).
 */
public class KeyboardLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;

	private onKybdsChangeListener listener;
	private boolean hasKeyboard = false;

	public KeyboardLayout(Context context) {
		super(context);
	}

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(int state);
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first layout has oldh 0, which is not a keyboard change; without a listener nothing
		// is reported and hasKeyboard stays as it is.
		if (oldh == 0 || listener == null) {
			return;
		}
		if (h < oldh && !hasKeyboard) {
			hasKeyboard = true;
			listener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
		} else if (h > oldh && hasKeyboard) {
			hasKeyboard = false;
			listener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
		}
	}
}
