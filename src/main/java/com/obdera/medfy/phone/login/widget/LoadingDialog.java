/*
 * A centred loading dialog whose layout is set in the constructor, so setMessage and setHorizontal
 * can be chained on it before it is shown. The image rotation starts when the window gets a focus
 * change.
 */
package com.obdera.medfy.phone.login.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.util.AnimationHelper;

/**
 * @category 创建loading
 */
public class LoadingDialog extends Dialog {

	// 加载图片
	private ImageView loadingImage;
	private LinearLayout container;
	private TextView messageView;
	// 上下文
	private Context context;

	public LoadingDialog(Context context) {
		super(context, R.style.MyDialogStyle);
		this.context = context;
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.loading_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		loadingImage = (ImageView) findViewById(R.id.tv_loadingImageView);
		messageView = (TextView) findViewById(R.id.tv_loadingmsg);
		container = (LinearLayout) findViewById(R.id.id_ll_loadingLinearLayout);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		AnimationHelper.startLoadingRotation(context, loadingImage);
	}

	// 设置提示对话框上的文字
	public LoadingDialog setMessage(String msg) {
		messageView.setText(msg);
		return this;
	}

	/**
	 * Passing false changes nothing, so this cannot switch a horizontal layout back to vertical.
	 * Passing true lays the container's children in a row with the image vertically centred.
	 */
	public LoadingDialog setHorizontal(boolean isHorizontal) {
		if (isHorizontal) {
			container.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			loadingImage.setLayoutParams(layoutParams);
		}
		return this;
	}

}
