/*
 * Encodes a query-parameter value as UTF-8 form data, where a space becomes "+". If the charset
 * were unsupported, the input is returned unchanged.
 */
package com.obdera.frame.encode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * url参数值按UTF-8转码
 */
public class UrlEncoder {

	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
