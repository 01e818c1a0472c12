package com.obdera.medfy.phone.faq.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The scrolling row of forum tabs. When the tabs are wider than the screen, the "more" button
 * shows; it hides once the row is scrolled to its end.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View content;
	private ImageView moreButton;
	private int screenWidth;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(Activity activity, int screenWidth, View content, ImageView moreButton, View columnLayout) {
		this.screenWidth = screenWidth;
		this.content = content;
		this.moreButton = moreButton;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (content != null && moreButton != null && content.getWidth() > 0) {
			moreButton.setVisibility(l + getWidth() >= content.getWidth() ? View.GONE : View.VISIBLE);
		}
	}
}
