/*
 * Runs the initView hook from both constructors so that subclasses build their children there.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 在构造时调用initView的LinearLayout，子类在initView中创建子视图
 */
public class BaseLinearLayout extends LinearLayout {

	public BaseLinearLayout(Context context) {
		super(context);
		// Called before subclass field initializers run, so initView must not rely on them.
		initView(context);
	}

	public BaseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 创建子视图，在构造方法中调用
	 */
	protected void initView(Context context) {
	}
}
