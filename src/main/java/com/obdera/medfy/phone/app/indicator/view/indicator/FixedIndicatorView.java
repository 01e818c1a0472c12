/*
 * Horizontal tab strip with equal-width slots and one selected index. A tab click calls
 * setCurrentItem and then the item-select listener. Any change of selection or title provider runs
 * updateTabs, which flags each child selected or not and lets the provider recolour its title.
 */
package com.obdera.medfy.phone.app.indicator.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.medfy.phone.app.indicator.view.indicator.transition.IndicatorTitleProvider;

/**
 * 等分宽度的标签栏
 */
public class FixedIndicatorView extends LinearLayout {

	public interface OnItemSelectListener {
		void onItemSelected(int position);
	}

	private IndicatorTitleProvider transitionListener;
	private OnItemSelectListener itemSelectListener;
	/**
	 * -1 means nothing is selected; setTabs clamps it into the tab range.
	 */
	private int currentItem = -1;

	public FixedIndicatorView(Context context) {
		this(context, null);
	}

	public FixedIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnTransitionListener(IndicatorTitleProvider listener) {
		this.transitionListener = listener;
		updateTabs();
	}

	void setOnItemSelectListener(OnItemSelectListener listener) {
		this.itemSelectListener = listener;
	}

	void setTabs(View[] tabs) {
		removeAllViews();
		for (int i = 0; i < tabs.length; i++) {
			final int position = i;
			View tab = tabs[i];
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(position);
					if (itemSelectListener != null) {
						itemSelectListener.onItemSelected(position);
					}
				}
			});
			// Zero width with weight 1 splits the row evenly, e.g. 3 tabs in 300 px get 100 px
			// each.
			LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			params.gravity = Gravity.CENTER;
			if (tab instanceof android.widget.TextView) {
				((android.widget.TextView) tab).setGravity(Gravity.CENTER);
			}
			addView(tab, params);
		}
		// Clamps the kept index into range: -1 with 3 tabs becomes 0, and 5 with 3 tabs becomes 2.
		// With no tabs it ends at -1.
		currentItem = Math.min(Math.max(currentItem, 0), tabs.length - 1);
		updateTabs();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int position) {
		currentItem = position;
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == currentItem);
			if (transitionListener != null) {
				transitionListener.onSelectChanged(getChildAt(i), i, i == currentItem);
			}
		}
	}
}
