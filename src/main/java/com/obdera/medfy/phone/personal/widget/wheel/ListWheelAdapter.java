/*
 * Serves wheel items as single-line TextViews. Each item's text is the String.valueOf of a list
 * element. The count is 0 for a null list, and an out-of-range index gives null text, shown as an
 * empty string. Text colour and gravity are read at view-creation time, so changing them affects
 * only views created later.
 */
package com.obdera.medfy.phone.personal.widget.wheel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 列表数据的滚轮Adapter，每项显示toString()的文字
 */
public class ListWheelAdapter<T> {

	protected Context context;
	private List<T> items;
	private int textColor = 0xFF101010;
	private int gravity = Gravity.CENTER;

	public ListWheelAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	/** 第index项的文字，越界时为null */
	public CharSequence getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// String.valueOf turns a null element into the text "null" instead of throwing.
		return String.valueOf(items.get(index));
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/** 设置每项文字的样式 */
	protected void styleItemView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(gravity);
		// setTextSize with no unit argument uses sp, so the text follows the user's font scale.
		view.setTextSize(18);
		view.setLines(1);
	}

	/** 创建第index项的view */
	public View createItemView(int index, View view, ViewGroup parent) {
		// A passed-in TextView is reused and fully restyled; any other view, or null, causes a new
		// TextView to be created.
		TextView textView = view instanceof TextView ? (TextView) view : new TextView(context);
		CharSequence text = getItem(index);
		textView.setText(text == null ? "" : text);
		styleItemView(textView);
		return textView;
	}
}
