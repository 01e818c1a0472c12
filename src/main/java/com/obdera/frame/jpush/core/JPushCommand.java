package com.obdera.frame.jpush.core;

import android.content.Context;

/**
 * 推送命令：解析推送携带的数据，再执行相应动作
 */
public abstract class JPushCommand {

	/**
	 * 解析推送携带的数据
	 */
	protected abstract void parseData(String data);

	/**
	 * 执行命令
	 */
	protected abstract void doAction(Context context);
}
