/*
 * Loading dialog built on a caller-given layout: initViews installs it, then initData finds the
 * loading image in it and starts its rotation, so that layout must contain the image id.
 */
package com.obdera.medfy.phone.personal.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.util.AnimationHelper;

/**
 * 等待提示框
 */
public class LoadingDialog2 extends BaseDialog {

	private Context context;
	private int layoutRes;

	public LoadingDialog2(Context context, int defStyleRes, int resLayout) {
		super(context, defStyleRes, resLayout);
		this.context = context;
		this.layoutRes = resLayout;
	}

	@Override
	public void initViews() {
		this.setContentView(layoutRes);
	}

	@Override
	public void initData() {
		ImageView view = (ImageView) this.findViewById(R.id.loadingImageView);
		AnimationHelper.startLoadingRotation(context, view);

	}

	/**
	 * 设置提示文字
	 * 
	 * @param headerText
	 * */
	public void setMessage(CharSequence headerText) {
		// The message view is looked up on each call, so the layout must already have been set by
		// initViews.
		TextView idTitle = (TextView) this.findViewById(R.id.id_tv_loadingmsg);
		idTitle.setText(headerText);
	}

}
