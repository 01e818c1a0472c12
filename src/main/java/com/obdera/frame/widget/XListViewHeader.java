/*
 * Builds the header from the xlistview_header layout inside a container, and the container's
 * layout height is the header's visible height; EListView sets that height as the user pulls.
 * setState swaps the hint text and the progress bar. show opens the container to the content's
 * natural height.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.medfy.phone.R;

/**
 * XListView的下拉头部。可见高度随下拉变化；状态0下拉刷新、1松开刷新、2正在刷新。
 */
public class XListViewHeader extends LinearLayout {
	private LinearLayout container;
	private View content;
	private TextView hintView;
	private TextView userInfoView;
	private ProgressBar progressBar;

	public XListViewHeader(Context context) {
		super(context);
		// The container starts with height 0, so the header is hidden until pulled.
		container = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Bottom gravity keeps the container against the header's bottom edge.
		setGravity(Gravity.BOTTOM);
		content = findViewById(R.id.xlistview_header_content);
		hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		userInfoView = (TextView) findViewById(R.id.xlistview_header_user_info);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		setState(0);
	}

	public void setState(int state) {
		switch (state) {
		case 1:
			progressBar.setVisibility(View.GONE);
			hintView.setText("松开刷新数据");
			break;
		case 2:
			progressBar.setVisibility(View.VISIBLE);
			hintView.setText("正在加载...");
			break;
		default:
			progressBar.setVisibility(View.GONE);
			hintView.setText("下拉刷新");
			break;
		}
	}

	public void setVisiableHeight(int height) {
		if (height < 0) {
			// Negative heights clamp to 0, so the header closes fully.
			height = 0;
		}
		LayoutParams lp = (LayoutParams) container.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Reads the layout parameter rather than the measured size, so it returns the value last
		// set here.
		return container.getLayoutParams().height;
	}

	/**
	 * 展开到内容的高度
	 */
	public void show() {
		// UNSPECIFIED specs let the content report its natural height, ignoring the collapsed
		// container.
		content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setVisiableHeight(content.getMeasuredHeight());
	}

	public TextView getUserInfoTextView() {
		return userInfoView;
	}
}
