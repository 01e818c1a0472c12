package com.obdera.frame.extra;

import android.content.Context;

/**
 * 用户的控制类
 * 
 * Title: UserController.java
 * 
 * 
 */
public class UserController {

	private Context context;

	/**
	 * UserController 构造方法
	 * 
	 * @param context
	 *            上下文环境
	 */
	public UserController(Context context) {
		this.context = context;
	}

}
