/*
 * Builds a loading dialog that shows a message beside an endlessly spinning image. Back-key cancel
 * is enabled, and the dialog is returned unshown, so the caller decides when to show it. A static
 * helper closes a ProgressDialog only when it is non-null and currently showing.
 */
package com.obdera.medfy.phone.faq.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.medfy.phone.R;

/**
 * 圆形进度条
 */
public class CircleProgressDialog {
	/**
	 * 得到自定义的progressDialog
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.nvren_loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		ImageView loadingImg = (ImageView) v
				.findViewById(R.id.refresh_imageView);
		// 加载动画
		RotateAnimation rotateAnimation = new RotateAnimation(360, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
		// The animation starts before the dialog exists, so it is already running by the time the
		// caller shows the dialog.
		loadingImg.startAnimation(rotateAnimation);
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		// Only the inner dialog_view layout becomes the content, filling the dialog with the
		// loading_dialog style applied.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
	}

	/**
	 * 关闭进度
	 */
	public static void closeLoadingDialog(ProgressDialog progressDialog) {
		// Does nothing for a null dialog or one already hidden.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
}
