/*
 * Builds requests for the loaders from an ApiRequest constant, with createRequestBase as the entry
 * point. DataType constants become Volley network requests through createRequest, QueryType
 * constants become local requests through createLoader, and any other type yields null. In both
 * paths the result comes from the parser that RawParserFactory returns for the constant's name,
 * given the context and the RequestData. One shared instance is created lazily.
 */
package com.obdera.medfy.phone.app.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.impl.ApiRequest;
import com.obdera.frame.net.BaseRequestFactory;
import com.obdera.frame.net.JsonRequest;
import com.obdera.frame.net.LoadResult;
import com.obdera.frame.net.RequestBase;
import com.obdera.frame.request.RequestData;
import com.obdera.frame.parser.RawParserFactory;

import java.util.Map;

public class RequestFactory extends
        BaseRequestFactory {

    /**
     * Created by the first getInstance call; the synchronized getter keeps concurrent first calls
     * from building two.
     */
    private static RequestFactory INSTANCE = null;

    private RequestFactory() {
    }

    public static synchronized RequestFactory getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RequestFactory();
        }
        return INSTANCE;
    }

    @Override
    public <T> Request<T> createRequest(final Context context,
                                        final ApiRequest apiRequest,
                                        Response.ErrorListener errorListener, Response.Listener listener,
                                        final RequestData data) {
        Request<T> request = null;
        try {
            // The URL comes from LoadConfigManager per constant; an exception anywhere while
            // building is printed, and the method returns null.
            String url = LoadConfigManager.getInstance().getUrl(apiRequest);
            // Only Modify_UserData is sent as a POST with parameters from LoadConfigManager; every
            // other DataType goes through JsonRequest.
            if (apiRequest.equals(DataType.Modify_UserData)) {
                Map<String, String> map = LoadConfigManager.getInstance().getParams(apiRequest);
                request = new com.obdera.frame.net.PostRequest<T>(context,
                        url, map, errorListener, listener) {
                    @Override
                    protected Response<T> parseNetworkResponse(NetworkResponse arg0) {
                        T obj;
                        try {
                            // The parser is chosen by the enum constant's name and receives the
                            // raw response body as a string.
                            String type = apiRequest.name();
                            obj = (T) RawParserFactory
                                    .getInstance().getParser(type).parse(
                                            context, data, getResponseString(arg0));
                        } catch (Exception e) {
                            // Any parse failure becomes a message-less VolleyError, so the error
                            // listener fires instead of the success listener.
                            e.printStackTrace();
                            return Response.error(new VolleyError());
                        }
                        // Cache headers come from the HTTP response, so Volley can cache the
                        // parsed result.
                        return Response.success(obj,
                                HttpHeaderParser.parseCacheHeaders(arg0));
                    }

                };
            } else {
                // Parses the same way as the POST branch, by the constant's parser.
                request = new JsonRequest<T>(context, url,
                        errorListener, listener) {
                    @Override
                    protected Response<T> parseNetworkResponse(NetworkResponse arg0) {
                        T obj;
                        try {
                            String type = apiRequest.name();
                            obj = (T) RawParserFactory
                                    .getInstance().getParser(type).parse(
                                            context, data, getResponseString(arg0));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Response.error(new VolleyError());
                        }
                        return Response.success(obj,
                                HttpHeaderParser.parseCacheHeaders(arg0));
                    }

                };
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    public <T> com.obdera.frame.net.LocalRequest<T> createLoader(
            final Context context, final QueryType queryType, Response.Listener listener,
            final RequestData data) {
        // Local request with no network call: loadData passes a null response to the parser, so
        // the result is built from context and data alone.
        return new com.obdera.frame.net.BaseLocalRequest<T>(context, listener) {

            @Override
            public LoadResult<T> loadData(Object arg0) {
                T obj = null;
                try {
                    String type = queryType.name();
                    obj = (T) RawParserFactory
                            .getInstance().getParser(type).parse(
                                    context, data, null);
                } catch (Exception e) {
                    // A parse failure is printed and the load still succeeds, delivering a null
                    // object to the listener.
                    e.printStackTrace();
                }
                return LoadResult.success(obj);
            }
        };
    }

    public <T> RequestBase<T> createRequestBase(
            Context context, ApiRequest apiRequest,
            Response.Listener listener, Response.ErrorListener errorListener,
            RequestData data) {
        RequestBase<T> request = null;
        if (apiRequest instanceof DataType) {
            // createRequest takes the error listener before the success listener, the reverse of
            // this method's parameter order, so the arguments are swapped here.
            request = (RequestBase<T>) createRequest(context,
                    apiRequest, errorListener, listener, data);
        } else if (apiRequest instanceof QueryType) {
            request = (RequestBase<T>) createLoader(
                    context, (QueryType) apiRequest, listener, data);
        }
        // Null when apiRequest is neither DataType nor QueryType, or when createRequest failed
        // while building.
        return request;
    }

}
