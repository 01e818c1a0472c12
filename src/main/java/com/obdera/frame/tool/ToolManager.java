/*
 * Lazily creates one shared instance under a class lock; init() keeps only the application
 * context, so passing an Activity does not hold it.
 */
package com.obdera.frame.tool;

import android.content.Context;

/**
 * 工具管理: 保存应用上下文供工具使用
 */
public class ToolManager {

	private static ToolManager instance;

	private Context context;

	private ToolManager() {
	}

	public static synchronized ToolManager getInstance() {
		if (instance == null)
			instance = new ToolManager();
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}
}
