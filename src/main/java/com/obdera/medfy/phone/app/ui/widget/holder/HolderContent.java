/*
 * Stacks label/value rows vertically in one LinearLayout. setItems creates an ItemHolder for each
 * entry, appends its view, fills its two text views, and lets the last row's divider start at the
 * left edge. getView returns this container in place of the null view given to the base holder.
 */
package com.obdera.medfy.phone.app.ui.widget.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdera.frame.extra.ItemHolder2;
import com.obdera.medfy.phone.R;

import java.util.List;

// 包含多个ItemHolder的容器
public class HolderContent extends ItemHolder2<Object, Object> {
	LinearLayout container;
	Context context;

	public HolderContent(Context c) {
		super(null);
		container = createContainer(c);
		context = c;
	}

	/**
	 * Reads the holder back from the child's tag, so it works only for children whose tag holds an
	 * ItemHolder. A position with no child makes getChildAt return null, and the tag lookup then
	 * fails.
	 */
	public ItemHolder getItemHolder(int pos) {
		View view = container.getChildAt(pos);
		return (ItemHolder) view.getTag();
	}

	/** 创建一个容器 */
	public static LinearLayout createContainer(Context context) {
		LinearLayout container = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(lp);
		container.setOrientation(LinearLayout.VERTICAL); // 纵向
		return container;
	}

	// 设置多个项目
	public void setItems(List<ItemHolder.ItemInfo> items) {
		if (items == null || items.isEmpty())
			return;
		// Starts at -1 because the loop pre-increments, so it visits 0 to length-1.
		int index = -1;
		int length = items.size();
		while (++index < length) {
			ItemHolder.ItemInfo info = items.get(index);
			ItemHolder holder = new ItemHolder(context);
			View view = holder.getView();
			// Rows are appended, so calling setItems twice leaves both sets in the container.
			container.addView(view);
			holder.descView.setText(info.title);
			holder.contentView.setText(info.value);
			// 最后一条横线左边距
			if (index == (length - 1)) {
				View marginView = view.findViewById(R.id.line);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) marginView
						.getLayoutParams();
				params.leftMargin = 0;
			}
		}
	}

	@Override
	public View getView() {
		return container;
	}
}
