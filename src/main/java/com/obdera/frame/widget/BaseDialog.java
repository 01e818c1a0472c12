package com.obdera.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * 无标题、透明背景的对话框，内容由子类或调用者设置
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
		// Must come before any setContentView, which callers may make before show().
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 设置窗口宽度和位置
	 *
	 * @param width
	 *            窗口宽度(px)
	 * @param gravity
	 *            窗口位置，例如Gravity.CENTER
	 */
	public void initWindow(int width, int gravity) {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = width;
		lp.gravity = gravity;
		window.setAttributes(lp);
	}
}
