/*
 * Base for recolouring a tab's title by selection state. Subclasses say where the TextView sits in
 * a tab, and FixedIndicatorView calls onSelectChanged for each tab.
 */
package com.obdera.medfy.phone.app.indicator.view.indicator.transition;

import android.view.View;
import android.widget.TextView;

/**
 * 标签选中和未选中时的文字颜色
 */
public abstract class IndicatorTitleProvider {

	/**
	 * Both colours stay 0 until setColor is called.
	 */
	private int selectedColor;
	private int unselectedColor;

	/** 标签里显示标题的TextView */
	public abstract TextView getTextView(View tabItemView, int position);

	public IndicatorTitleProvider setColor(int selectedColor, int unselectedColor) {
		this.selectedColor = selectedColor;
		this.unselectedColor = unselectedColor;
		return this;
	}

	public void onSelectChanged(View tabItemView, int position, boolean selected) {
		TextView textView = getTextView(tabItemView, position);
		if (textView != null) {
			textView.setTextColor(selected ? selectedColor : unselectedColor);
		}
	}
}
