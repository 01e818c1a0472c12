package com.obdera.frame.parser;

import android.content.Context;

import com.obdera.frame.request.RequestData;

/**
 * 原始字符串解析器
 *
 * Title: RawStringParser.java
 *
 */
public class RawStringParser implements RawParser<Object> {

	/**
	 * RawStringParser 构造方法.
	 */
	public RawStringParser() {
		super();
	}

	@Override
	public Object parse(Context context, RequestData requestData, String raw) {
		return parseRaw(context, requestData, raw);
	}

	@Override
	public String getType() {
		return "NO_TYPE";
	}

	/**
	 * 不进行解析数据,直接返回原始字符串
	 *
	 * @param context
	 *            上下文环境
	 * @param requestData
	 *            请求数据
	 * @param raw
	 *            HTTP原始返回数据.
	 * @return 直接返回原始数据
	 */
	public String parseRaw(Context context, RequestData requestData, String raw) {
		return raw;
	}
}
