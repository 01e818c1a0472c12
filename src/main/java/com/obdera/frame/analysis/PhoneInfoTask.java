/*
 * RequestTask that swaps the default request for a POST PhoneInfoRequest to a prebuilt URL. It
 * keeps the owning APhoneInfo for its Context, and the RequestApi and RequestType for building
 * form fields.
 */
package com.obdera.frame.analysis;

import com.android.volley.Request;
import com.obdera.frame.net.RequestBase;
import com.obdera.frame.data.RequestTask;
import com.obdera.frame.extra.RequestApi;
import com.obdera.frame.impl.ApiRequest;
import com.obdera.frame.request.RequestType;

class PhoneInfoTask extends RequestTask<String> {

	final APhoneInfo outer;
	final String requestUrl;
	final RequestApi requestApi;
	final RequestType requestType;

	PhoneInfoTask(APhoneInfo aPhoneInfo, ApiRequest request, String requestUrl, RequestApi requestApi, RequestType requestType) {
		super(request);
		outer = aPhoneInfo;
		this.requestUrl = requestUrl;
		this.requestApi = requestApi;
		this.requestType = requestType;
	}

	@Override
	protected RequestBase<String> createRequest() {
		// The task itself is passed as both the error and the success listener, so Volley replies
		// come back to this task.
		return new PhoneInfoRequest(this, Request.Method.POST, outer.context, requestUrl, this, this);
	}

}
