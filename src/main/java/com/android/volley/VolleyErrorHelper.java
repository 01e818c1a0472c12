package com.android.volley;

import android.content.Context;

/**
 * Not in stock Volley: turns a failed request's error into the text that is shown to the user.
 */
public class VolleyErrorHelper {

	public static String getMessage(Throwable error, Context context) {
		if (error instanceof TimeoutError) {
			return "网络连接超时";
		}
		if (error instanceof NoConnectionError || error instanceof NetworkError) {
			return "网络连接失败，请检查网络";
		}
		if (error instanceof ServerError) {
			return "服务器错误";
		}
		if (error instanceof AuthFailureError) {
			return "认证失败";
		}
		if (error instanceof ParseError) {
			return "数据解析错误";
		}
		return error == null || error.getMessage() == null ? "" : error.getMessage();
	}
}
