/*
 * Shows a full-screen, center-cropped image over the activity's content and removes it again; the
 * image loads through the shared ImageLoader.
 */
package com.obdera.frame.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 开屏广告：盖在启动页内容之上的全屏图片
 */
public class SplashAdView extends ImageView {
	private Activity activity;
	private String imageUrl;

	public SplashAdView(Activity activity, String imageUrl) {
		super(activity);
		this.activity = activity;
		this.imageUrl = imageUrl;
		setScaleType(ScaleType.CENTER_CROP);
	}

	/**
	 * 加载广告图片并盖在页面内容之上
	 */
	public void show() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Added as the last child, so it draws over everything else; a second show without hide
		// throws, because the view already has a parent.
		content.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ImageLoader.getInstance().displayImage(imageUrl, this);
	}

	/**
	 * 移除广告
	 */
	public void hide() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
