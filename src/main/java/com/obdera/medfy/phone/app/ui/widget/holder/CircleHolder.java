/*
 * Builds a centred circular avatar with a spinner laid over it, and exposes the avatar and the
 * spinner's visibility. The constructor only stores the context and gives the base holder a null
 * view. setupView must run before getView, the progress methods, getAvatar or refreshAvatar,
 * because until then container, avatar and progressBar are null. refreshAvatar loads into the
 * avatar with the constructor's context, not the one passed to setupView.
 */
package com.obdera.medfy.phone.app.ui.widget.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obdera.frame.extra.ItemHolder2;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.CircleImageView;
import com.obdera.medfy.phone.app.util.ImageUtil;

// 圆形头像及进度条的视图
public class CircleHolder extends ItemHolder2<Object, Object> {
	RelativeLayout container;
	Context context;

	public CircleHolder(Context c) {
		super(null);
		context = c;
	}

	@Override
	public View getView() {
		return container;
	}

	public void hideProgress() {
		progressBar.setVisibility(View.GONE);
	}

	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public CircleImageView getAvatar() {
		return avatar;
	}

	CircleImageView avatar;
	ProgressBar progressBar;

	public void refreshAvatar() {
		ImageUtil.loadImage(context, avatar);
	}

	/** 创建一个头像容器 */
	public void setupView(Context c, int w, int h, int pw, int ph, int border,
			int color) {
		container = new RelativeLayout(c);
		// Full width, with height wrapping the avatar, given as LinearLayout params for a
		// LinearLayout parent.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(lp);
		// 设置头像
		avatar = new CircleImageView(c);
		RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(
				w, h);
		avatarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		avatarParams.addRule(RelativeLayout.CENTER_VERTICAL);
		avatar.setImageResource(R.drawable.headsculpture);
		avatar.setBorderWidth(border);
		avatar.setBorderColor(color);
		avatar.setLayoutParams(avatarParams);
		container.addView(avatar);
		// 进度条
		progressBar = new ProgressBar(c);
		// Starts hidden until showProgress is called.
		hideProgress();
		progressBar.setIndeterminateDrawable(c.getResources()
				.getDrawable(R.drawable.progress_rotate));
		RelativeLayout.LayoutParams progressBarParam = new RelativeLayout.LayoutParams(
				pw, ph);
		progressBarParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		progressBarParam.addRule(RelativeLayout.CENTER_VERTICAL);
		progressBar.setLayoutParams(progressBarParam);
		container.addView(progressBar);
	}
}
