/*
 * Carries a key, a body object, a payload and an ordered list of string params. The fields are set
 * only through the nested builder, which fills one instance and returns it from build().
 */
package com.obdera.frame.request;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求携带的数据，由RequestBodyBuilder构造，传给URL构造和解析器
 */
public class RequestData {
	private String key;
	private Object body;
	private Object payload;
	private List<String> params = new ArrayList<String>();

	/**
	 * 数据的键，例如要修改的用户字段
	 */
	public String getKey() {
		return key;
	}

	/**
	 * 请求体对象
	 */
	public Object getBody() {
		return body;
	}

	/**
	 * 请求体的字符串值，没有请求体时为null
	 */
	public String getValue() {
		// Gives the body's toString() result, so an Integer body of 5 gives "5".
		return body == null ? null : body.toString();
	}

	/**
	 * 附带的对象，例如意见反馈信息
	 */
	public Object getPayload() {
		return payload;
	}

	/**
	 * 按添加顺序排列的参数
	 */
	public List<String> getParams() {
		return params;
	}

	/**
	 * RequestData的构造器
	 */
	public static class RequestBodyBuilder {
		private RequestData data = new RequestData();

		public RequestBodyBuilder setKey(String key) {
			data.key = key;
			return this;
		}

		public RequestBodyBuilder setBody(Object body) {
			data.body = body;
			return this;
		}

		public RequestBodyBuilder setFeedback(Object feedback) {
			data.payload = feedback;
			return this;
		}

		public RequestBodyBuilder addParam(String param) {
			data.params.add(param);
			return this;
		}

		/**
		 * Same as addParam; duplicates are kept, in the order they were added.
		 */
		public RequestBodyBuilder append(String param) {
			return addParam(param);
		}

		/**
		 * Returns the same instance on every call, so a setter called after build() still changes
		 * a result already handed out.
		 */
		public RequestData build() {
			return data;
		}
	}
}
