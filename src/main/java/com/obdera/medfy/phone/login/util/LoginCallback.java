package com.obdera.medfy.phone.login.util;

/** 
 * 登录接口回调，T代表传入参数的类型
 */
public interface LoginCallback<T> {
	/**
	 * 所有操作执行完成(不管成功还是失败)后会调到这里
	 */
	public void onFinish();
	
	/**
	 * 当前操作成功时会执行这里
	 */
	public void onSuccess(T t);
	
	/**
	 * 当前操作失败时会调到这里
	 * @param t
	 */
	public void onFailure(T t);
}
