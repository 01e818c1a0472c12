/*
 * Loads a list through a request built by createListRequest, stores it in result, and notifies
 * every registered callback. execute sends the request, or reports an error at once when no
 * request can be built. onResponse and onErrorResponse are the request's listeners. Readers use
 * size and get on the stored list.
 */
package com.obdera.frame.data;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.impl.ApiRequest;
import com.obdera.frame.net.RequestBase;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.request.RequestType;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据源：加载一个列表并保存，加载完成或出错时通知所有回调。
 * 子类重写createListRequest创建自己的请求；默认按RequestType由RequestApi构造GET请求。
 * 出错时保留上次加载的列表。
 */
public class DataSource<D> implements Response.Listener<List<D>>, Response.ErrorListener {
	protected ApiRequest request;
	/** 请求数据，RequestType的requestData须在创建数据源之前设置 */
	protected RequestData data;
	private List<D> result;
	/**
	 * addCallback skips null and duplicates, so a callback is notified once per load.
	 */
	private List<LoadCallback> callbacks = new ArrayList<LoadCallback>();

	public DataSource(ApiRequest request) {
		this.request = request;
		if (request instanceof RequestType) {
			data = ((RequestType) request).requestData;
		}
	}

	/**
	 * 创建请求，结果交给本数据源
	 */
	protected RequestBase<List<D>> createListRequest() {
		return RequestTask.createTypeRequest(request, data, this, this);
	}

	public void addCallback(LoadCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	/**
	 * 以该回调取代已有的回调
	 */
	public void setLoadCallback(LoadCallback callback) {
		callbacks.clear();
		addCallback(callback);
	}

	public void setCallback(LoadCallback callback) {
		setLoadCallback(callback);
	}

	/**
	 * 发出请求
	 */
	public void execute() {
		RequestBase<List<D>> req = createListRequest();
		if (req != null) {
			req.send();
		} else {
			// With no request built, callbacks still hear about it through the normal error path.
			onErrorResponse(new VolleyError("no request for " + request));
		}
	}

	public void start() {
		execute();
	}

	public void load() {
		execute();
	}

	public int size() {
		return result == null ? 0 : result.size();
	}

	/**
	 * 位置超出范围时返回null
	 */
	public D get(int position) {
		if (position < 0 || position >= size()) {
			return null;
		}
		return result.get(position);
	}

	public D getItem(int position) {
		return get(position);
	}

	public List<D> getResult() {
		return result;
	}

	public List<D> getData() {
		return result;
	}

	@Override
	public void onResponse(List<D> response) {
		result = response;
		// Callbacks run over a copy, so one may add or remove callbacks without disturbing this
		// loop.
		for (LoadCallback callback : new ArrayList<LoadCallback>(callbacks)) {
			callback.onSuccess();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// result is left untouched, so readers keep the previously loaded list after a failure.
		for (LoadCallback callback : new ArrayList<LoadCallback>(callbacks)) {
			callback.onError(error);
		}
	}
}
