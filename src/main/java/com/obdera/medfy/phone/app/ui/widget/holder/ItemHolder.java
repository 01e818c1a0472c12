/*
 * Inflates a two-text row, a label and its content, and after the first layout pass shifts the
 * content so it begins right after the label. ItemInfo carries one title/value pair that
 * HolderContent feeds into such rows.
 */
package com.obdera.medfy.phone.app.ui.widget.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.extra.ItemHolder2;
import com.obdera.medfy.phone.R;

/** 2行文字的布局 */
public class ItemHolder extends ItemHolder2<Object, Object> {

	public TextView descView;
	public TextView contentView;

	public ItemHolder(Context context) {
		super(View.inflate(context, R.layout.personal_info_item, null));
		descView = (TextView) view.findViewById(R.id.tv_desc);
		contentView = (TextView) view.findViewById(R.id.tv_content);
		// A Boolean tag set to false on the content view; nothing here reads it.
		contentView.setTag(false);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) contentView
								.getLayoutParams();
						RelativeLayout.LayoutParams descParam = (RelativeLayout.LayoutParams) descView
								.getLayoutParams();
						// Content starts past the label's margins and measured width: for example,
						// left margin 16, right margin 8 and width 60 give a left margin of 84.
						param.leftMargin = descParam.leftMargin
								+ descParam.rightMargin + descView.getMeasuredWidth();
						// Removed after its first run, so the offset is computed once and later
						// changes to the label do not move the content.
						contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	/** 一个条目 */
	public static class ItemInfo {
		public ItemInfo(String t, String v) {
			title = t;
			value = v;
		}

		public String title;
		public String value;
	}
}
