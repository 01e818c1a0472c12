/*
 * Loading and failed-state panel built on BaseRelative: initAttributes prepares width-filling,
 * wrap-height params centered horizontally, and inflateLayout inflates the layout with them, adds
 * it and looks up the loading, failure, retry, no-network and loading-text views.
 */
package com.obdera.medfy.phone.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.medfy.phone.R;

public class LoadingView extends BaseRelative {

	protected TextView retryText;
	protected TextView loadingText;
	private LinearLayout loadingLayout;
	private LinearLayout loadFailLayout;
	private TextView noNetText;
	/**
	 * These fields have no initializers because they are assigned during the superclass
	 * constructor; an initializer would reset them afterwards.
	 */
	private View contentView;
	
	public LoadingView(Context context) {
		super(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initAttributes() {
		super.initAttributes();
		// Must happen here, because BaseRelative calls initAttributes before inflateLayout, which
		// reads layoutParams.
		createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, RelativeLayout.CENTER_HORIZONTAL);
	}

	@Override
	protected void inflateLayout(Context context) {
		contentView = View.inflate(context, R.layout.faq_loading_dialog, null);
		contentView.setLayoutParams(layoutParams);
		addView(contentView);
		initViews();
	}
	
	private void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.faq_loadding);
		loadFailLayout = (LinearLayout) findViewById(R.id.faq_loadFail);
		retryText = (TextView) findViewById(R.id.faq_loadFail_reTry);
		noNetText = (TextView) findViewById(R.id.faq_isnot_net);
		loadingText = (TextView) findViewById(R.id.faq_text_loading);
	}
}
