package com.obdera.medfy.phone.faq.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdera.medfy.phone.R;

/**
 * The pull-to-refresh list of the forum screens: the framework's XListView under the listener and
 * footer calls these screens make.
 */
public class XListView extends com.obdera.frame.widget.XListView {

	private ImageView footImage;

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * implements this interface to get refresh/load more event.
	 */
	public interface IXListViewListener extends XListViewListener {
	}

	public void setXListViewListener(IXListViewListener listener) {
		setRefreshListener(listener);
	}

	public void setXListViewListener(IXListViewListener listener, int key) {
		setRefreshListener(listener, key);
	}

	public void stopRefresh() {
		finishRefresh();
	}

	public void stopLoadMore() {
		finishLoadMore();
	}

	/**
	 * Shows the header in its loading state while the first page comes in.
	 */
	public void showProgressTitle() {
		startRefresh();
	}

	public void hiddenProgressTitle() {
		finishRefresh();
	}

	/**
	 * Shows or hides the footer's hint line.
	 */
	public void setFootHintViewVisi(int visibility) {
		getFootView().findViewById(R.id.xlistview_footer_hint_textview).setVisibility(visibility);
	}

	/**
	 * Shows or hides an image under the footer's hint, such as the "no more" mark.
	 */
	public void setFootImg(int visibility, int resId) {
		if (footImage == null) {
			footImage = new ImageView(getContext());
			getFootView().addView(footImage, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			((LinearLayout.LayoutParams) footImage.getLayoutParams()).gravity = android.view.Gravity.CENTER_HORIZONTAL;
		}
		footImage.setImageResource(resId);
		footImage.setVisibility(visibility);
	}
}
