/*
 * Builds, entirely in code, a full-size white page with an image, a title and a button-styled
 * TextView, exposed through getView. The constructor must create the root first, since each later
 * init step adds its view to it. The three children are placed relative to the title's id: the
 * title is centered in the parent, the image sits above it and the button below it. Callers then
 * set the image and title and attach a click listener to getButton.
 */
package com.obdera.medfy.phone.personal.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.extra.ItemHolder2;
import com.obdera.medfy.phone.R;

public class NetErrorPages extends ItemHolder2<Object, Object> {

	RelativeLayout rootLayout;
	ImageView imageView;
	TextView titleText;
	TextView actionButton;

	// fixed view ids used for relative positioning inside the root layout
	private static int imageId = 199201;
	/**
	 * Both ids are shared by all instances; the RelativeLayout rules look them up within each
	 * root.
	 */
	private static int textId = 199202;

	@Override
	public View getView() {
		return rootLayout;
	}

	public NetErrorPages(Context context) {
		super(null);
		initRoot(context);
		initImage(context);
		initTitle(context);
		initButton(context);
	}

	private void initRoot(Context context) {
		rootLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(layoutParams);
		rootLayout.setBackgroundColor(Color.WHITE);
	}

	private void initImage(Context context) {
		imageView = new ImageView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// ABOVE refers to the title's id before the title is added; RelativeLayout resolves rules
		// at layout time, so the add order does not matter.
		layoutParams.addRule(RelativeLayout.ABOVE, textId);
		imageView.setLayoutParams(layoutParams);
		imageView.setId(imageId);
		rootLayout.addView(imageView);
	}

	private void initTitle(Context context) {
		titleText = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleText.setId(textId);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleText.setGravity(Gravity.CENTER_HORIZONTAL);
		titleText.setLayoutParams(layoutParams);
		rootLayout.addView(titleText);
	}

	private void initButton(Context context) {
		actionButton = new TextView(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, textId);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Margin and padding values here are raw pixels, while setTextSize(15) is in scaled
		// pixels.
		layoutParams.setMargins(0, 10, 0, 0);
		actionButton.setBackgroundResource(R.drawable.registe_btn_blue);
		actionButton.setLayoutParams(layoutParams);
		actionButton.setPadding(35, 35, 35, 35);
		actionButton.setTextColor(Color.WHITE);
		actionButton.setTextSize(15);
		actionButton.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.addView(actionButton);
	}

	public void setImageResource(int resId) {
		// Applies the drawable as the view's background rather than its image content; with no
		// content, the wrap-content view takes the drawable's size.
		imageView.setBackgroundResource(resId);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public TextView getButton() {
		return actionButton;
	}

}
