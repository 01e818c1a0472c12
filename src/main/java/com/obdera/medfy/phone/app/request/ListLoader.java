/*
 * DataSource that loads a list of D. createListRequest asks the shared RequestFactory for a
 * request built from the source's ApiRequest and data, with the source itself as success and error
 * listener, so results flow back into it.
 */
package com.obdera.medfy.phone.app.request;

import com.android.volley.Response;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.impl.ApiRequest;
import com.obdera.frame.data.DataSource;
import com.obdera.frame.net.RequestBase;

import java.util.List;

public class ListLoader<D> extends DataSource<D> {

    public ListLoader(ApiRequest request) {
        super(request);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected RequestBase<List<D>> createListRequest() {
        return RequestFactory.getInstance().createRequestBase(
                BaseApplication.appContext, request, (Response.Listener) this,
                (Response.ErrorListener) this, data);
    }

}
