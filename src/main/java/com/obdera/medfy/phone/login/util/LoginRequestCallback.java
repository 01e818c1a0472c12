package com.obdera.medfy.phone.login.util;

/**
 * 登录表单回调宿主页面，T代表表单提交的数据类型
 */
public interface LoginRequestCallback<T> {
	/**
	 * 点击登录时提交表单的输入
	 */
	public void login(T t);

	/**
	 * 登录完成
	 */
	public void onLoginCompleted(T t);

	/**
	 * 点击忘记密码
	 */
	public void onFinish();
}
