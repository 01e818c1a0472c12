/*
 * Extension point that maps an ApiRequest and its RequestData to a Volley Request wired to the
 * given listeners. The success listener is a raw type, so its result type is not checked.
 */
package com.obdera.frame.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obdera.frame.impl.ApiRequest;
import com.obdera.frame.request.RequestData;

/**
 * 按请求类型创建网络请求的工厂，由应用实现
 */
public abstract class BaseRequestFactory {

	public abstract <T> Request<T> createRequest(Context context, ApiRequest apiRequest,
			Response.ErrorListener errorListener, Response.Listener listener, RequestData data);
}
