/*
 * Runs one network request and keeps its parsed result. execute asks createRequest for a
 * RequestBase and sends it, and the task itself receives the outcome as both Volley listeners.
 * onResponse stores the value in result before it calls LoadCallback.onSuccess, so the callback
 * can read getResult. Failures go to LoadCallback.onError, and so does the case where there is no
 * request to send. The default request comes from createTypeRequest, which handles only
 * RequestType values: it builds the URL and an optional POST form through RequestApi and parses
 * the reply with the parser registered under the type's name.
 */
package com.obdera.frame.data;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.RequestApi;
import com.obdera.frame.impl.ApiRequest;
import com.obdera.frame.net.JsonRequest;
import com.obdera.frame.net.RequestBase;
import com.obdera.frame.parser.RawParser;
import com.obdera.frame.parser.RawParserFactory;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.request.RequestType;

import java.util.Map;

/**
 * 执行一个请求并保存结果。任务本身是请求的监听器和错误监听器，结果到达或出错时通知LoadCallback。
 * 子类重写createRequest创建自己的请求；默认按RequestType由RequestApi构造GET请求（登录和注册为POST）。
 */
public class RequestTask<D> implements Response.Listener<D>, Response.ErrorListener {
	protected ApiRequest request;
	/** 请求数据，RequestType的requestData须在创建任务之前设置 */
	protected RequestData data;
	protected D result;
	/**
	 * Optional. When no callback is set, a success is only stored in result and an error is
	 * dropped.
	 */
	private LoadCallback callback;

	public RequestTask(ApiRequest request) {
		this.request = request;
		// data is copied from the enum's requestData once, here, so a value assigned to
		// requestData after construction is not sent. Other ApiRequest kinds leave data null.
		if (request instanceof RequestType) {
			data = ((RequestType) request).requestData;
		}
	}

	/**
	 * 创建请求，结果交给本任务
	 */
	protected RequestBase<D> createRequest() {
		return createTypeRequest(request, data, this, this);
	}

	public void setLoadCallback(LoadCallback callback) {
		this.callback = callback;
	}

	public void setCallback(LoadCallback callback) {
		setLoadCallback(callback);
	}

	/**
	 * 发出请求
	 */
	public void execute() {
		RequestBase<D> req = createRequest();
		if (req != null) {
			req.send();
		} else {
			// A missing request is reported through the same error path, synchronously on the
			// caller's thread, so the callback sees it the same way as a network failure.
			onErrorResponse(new VolleyError("no request for " + request));
		}
	}

	/**
	 * start, load and startLoad are plain aliases of execute.
	 */
	public void start() {
		execute();
	}

	public void load() {
		execute();
	}

	public void startLoad() {
		execute();
	}

	public void load(LoadCallback callback) {
		setLoadCallback(callback);
		execute();
	}

	public D getResult() {
		return result;
	}

	public D getData() {
		return result;
	}

	@Override
	public void onResponse(D response) {
		result = response;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (callback != null) {
			callback.onError(error);
		}
	}

	/**
	 * 按框架的RequestType创建GET请求：URL由RequestApi构造，响应由该类型注册的解析器解析，
	 * 没有注册解析器的类型返回原始字符串。其它请求类型返回null。
	 * 登录和注册用POST，密码在RequestApi.buildParams构造的请求体中，不在URL里。
	 */
	static <T> RequestBase<T> createTypeRequest(final ApiRequest request,
			final RequestData data, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		if (!(request instanceof RequestType)) {
			return null;
		}
		final Context context = BaseApplication.appContext;
		RequestApi api = new RequestApi(context);
		String url = api.buildRequest(request);
		// Only the login and register types carry a form body. For them body is non-null and the
		// method becomes POST. Every other type is a GET whose getParams returns null.
		final Map<String, String> body = request == RequestType.REQUEST_LOGIN || request == RequestType.REQUEST_RESGITER
				? api.buildParams((RequestType) request) : null;
		return new JsonRequest<T>(body == null ? Method.GET : Method.POST, context, url, errorListener, listener) {
			@Override
			protected Map<String, String> getParams() {
				return body;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected Response<T> parseNetworkResponse(NetworkResponse response) {
				try {
					RawParserFactory factory = RawParserFactory.getInstance();
					// The parser is looked up by the type's own name first, then under "NO_TYPE".
					// If neither exists, the resulting exception is caught below and becomes a
					// ParseError.
					RawParser parser = factory.getParser(request.name());
					if (parser == null) {
						parser = factory.getParser("NO_TYPE");
					}
					T obj = (T) parser.parse(context, data, getResponseString(response));
					// The cache headers taken from the response let Volley cache the parsed object
					// according to the server's caching headers.
					return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {
					// Any exception thrown while parsing is delivered to the error listener as a
					// ParseError and is not thrown on the network thread.
					return Response.error(new ParseError(e));
				}
			}
		};
	}
}
