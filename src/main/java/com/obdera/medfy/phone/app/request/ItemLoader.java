/*
 * RequestTask for a single item. Its request comes from the shared RequestFactory, built with the
 * app context, the task's ApiRequest and data, and the task itself as both success and error
 * listener.
 */
package com.obdera.medfy.phone.app.request;

import com.android.volley.Response;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.impl.ApiRequest;
import com.obdera.frame.net.RequestBase;
import com.obdera.frame.data.RequestTask;

public class ItemLoader<D> extends RequestTask<D> {

    public ItemLoader(ApiRequest request) {
        super(request);
    }

    @Override
    protected RequestBase<D> createRequest() {
        return RequestFactory.getInstance().createRequestBase(
                BaseApplication.appContext, request, (Response.Listener) this,
                (Response.ErrorListener) this, data);
    }

}
