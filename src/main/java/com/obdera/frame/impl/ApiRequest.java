package com.obdera.frame.impl;

/**
 * 请求类型的抽象接口，由请求类型的枚举实现（框架的RequestType、应用的DataType和QueryType）。
 * 解析器按name()注册和查找。
 */
public interface ApiRequest {

	/**
	 * 请求类型的名称，也是其解析器注册的类型
	 */
	String name();
}
