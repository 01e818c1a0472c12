/*
 * A progress dialog that spins a loading image and shows a message. Only createInstance gives it a
 * layout; with the constructors alone, findViewById finds nothing, so the rotation and setMessage
 * are both skipped.
 */
package com.obdera.medfy.phone.login.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.util.AnimationHelper;

public class CustomDialog extends Dialog {

	private Context context;

	// 根据所传的context传递进来是否是acivity来进行创建对话框,不是activity就不创建,返回null
	public static CustomDialog createInstance(Context _context) {
		// For a null, non-Activity or finishing context the caller gets null and must check for it
		// before calling show.
		if (_context == null || !(_context instanceof Activity)) { // 不是activity
			return null;
		}
		if (((Activity) _context).isFinishing()) {
			return null;
		}
		CustomDialog dialog = new CustomDialog(_context, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return dialog;
	}

	public CustomDialog(Context context) {
		super(context);
		this.context = context;
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 说明对话框已经创建
		ImageView imageView = (ImageView) this
				.findViewById(R.id.loadingImageView);
		if (imageView != null) {
			AnimationHelper.startLoadingRotation(this.context, imageView);
		}
	}

	// 设置提示对话框上的文字
	public CustomDialog setMessage(String msg) {
		// Acts on this dialog; the text is set only if its layout has the message view.
		TextView mTvLoadingmsg = (TextView) this
				.findViewById(R.id.id_tv_loadingmsg); // 找到文本
		if (mTvLoadingmsg != null) {
			mTvLoadingmsg.setText(msg);
		}
		return this;
	}

}
