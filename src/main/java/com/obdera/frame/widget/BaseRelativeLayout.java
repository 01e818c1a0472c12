/*
 * Because it has only a Context constructor, this view cannot be inflated from XML.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 子类在构造方法中创建子视图的RelativeLayout
 */
public class BaseRelativeLayout extends RelativeLayout {

	public BaseRelativeLayout(Context context) {
		super(context);
	}
}
