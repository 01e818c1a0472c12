/*
 * Builds the footer from the xlistview_footer layout and keeps the pull-up distance as the
 * content's bottom margin, which EListView reads and writes during a drag. setState swaps a hint
 * text and a progress bar. hide and show collapse or restore the content's height without removing
 * the footer from the list.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.medfy.phone.R;

/**
 * XListView的上拉底部。上拉距离体现为底边距；状态0查看更多、1松开载入、2正在加载。
 */
public class XListViewFooter extends LinearLayout {
	private View content;
	private TextView hintView;
	private ProgressBar progressBar;
	private String normalText = "查看更多";

	public XListViewFooter(Context context) {
		super(context);
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_footer, null);
		addView(moreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		content = moreView.findViewById(R.id.xlistview_footer_content);
		hintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		progressBar = (ProgressBar) moreView.findViewById(R.id.xlistview_footer_progressbar);
		setState(0);
	}

	public void setState(int state) {
		switch (state) {
		case 1:
			progressBar.setVisibility(View.GONE);
			hintView.setVisibility(View.VISIBLE);
			hintView.setText("松开载入更多");
			break;
		case 2:
			progressBar.setVisibility(View.VISIBLE);
			hintView.setVisibility(View.GONE);
			break;
		// Any state other than 1 or 2 shows normalText, which setFootText can change.
		default:
			progressBar.setVisibility(View.GONE);
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(normalText);
			break;
		}
	}

	public void setBottomMargin(int height) {
		if (height < 0) {
			// A drag that would push the margin below 0 leaves the previous value in place.
			return;
		}
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.bottomMargin = height;
		content.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) content.getLayoutParams()).bottomMargin;
	}

	public void hide() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		// Height 0 keeps the footer in the list but takes its content out of view.
		lp.height = 0;
		content.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) content.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		content.setLayoutParams(lp);
	}

	/**
	 * 设置状态0显示的文字
	 */
	public void setFootText(String text) {
		normalText = text;
		hintView.setText(text);
	}

	/**
	 * 只设置当前显示的文字
	 */
	public void setFootViewText(String text) {
		// normalText is kept, so the next state 0 restores the earlier text.
		hintView.setText(text);
	}
}
