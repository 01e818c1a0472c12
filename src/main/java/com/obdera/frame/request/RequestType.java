package com.obdera.frame.request;

import com.obdera.frame.impl.ApiRequest;

/**
 * 框架的请求类型。RequestApi按类型构造URL和参数，解析器按name()注册。
 * requestData保存在枚举常量上，须在创建请求任务之前设置。
 */
public enum RequestType implements ApiRequest {
	/** 意见反馈 */
	REQUEST_FEEDBACK,
	/** 登录 */
	REQUEST_LOGIN,
	/** 注册 */
	REQUEST_RESGITER,
	/** 手机信息 */
	REQUEST_PHONE,
	/** 签名校验 */
	REQUEST_CHECKSIGN,
	/** 推送token */
	REQUEST_TOKEN,
	/** 会员级别 */
	REQUEST_MEMBERLEVEL,
	/** 使用时长 */
	REQUEST_USEITME,
	/** 用户名检查 */
	REQUEST_CHECKNAME,
	/** 推荐应用 */
	REQUEST_RECOMMEND;

	/** 请求携带的数据 */
	public RequestData requestData;
}
