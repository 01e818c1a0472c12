/*
 * Builds a vertical menu of rows from a layout plus a string array. Each row reports its own
 * position to the listener: row 0 is a fixed close label, and row i shows titles[i - 1]. The
 * caller places the view from getView, and the listener can be set or replaced at any time before
 * a tap.
 */
package com.obdera.medfy.phone.health.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.medfy.phone.R;

/**
 * The temperature chart's compare menu: a close row (position 0) and the six reference curves
 * of R.array.comparetitlevalues (positions 1 to 6).
 */
public class PopwindowSix {

	public interface onItemSixClickListener {
		void onClick(int position);
	}

	private View view;
	private onItemSixClickListener listener;

	public PopwindowSix(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.nvren_popwindow_six, null);
		LinearLayout items = (LinearLayout) view.findViewById(R.id.pop_six_items);
		String[] titles = context.getResources().getStringArray(R.array.comparetitlevalues);
		// The loop runs titles.length + 1 times because row 0 is extra. With six titles the rows
		// are 0 to 6, so titles[i - 1] never goes out of range.
		for (int i = 0; i <= titles.length; i++) {
			// Passing the container with attachToRoot false lets the item inflate with the
			// container's layout params type; the addView below then supplies the params it
			// actually uses.
			TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.nvren_popwindow_six_item,
					items, false);
			item.setText(i == 0 ? "关闭" : titles[i - 1]);
			// This final copy is what the click listener captures, so each row keeps its own
			// position.
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(position);
					}
				}
			});
			items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public View getView() {
		return view;
	}

	public void setOnItemSixClickListener(onItemSixClickListener listener) {
		this.listener = listener;
	}
}
