/*
 * Runs a GET and reduces the JSON reply to its "msg" text. parseNetworkResponse decodes the body
 * with the header charset, and parseMessage keeps msg only when ret is "1" and msg is set. Every
 * failure yields null, which still reaches the listener as a success and never reaches the error
 * listener.
 */
package com.obdera.medfy.phone.single.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.utils.StringUtils;

import org.json.JSONObject;

public class MessageRequest extends StringRequest {

    /**
     * Kept here so that deliverResponse can forward to it with a null check.
     */
    private Response.Listener<String> listener;

    public MessageRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String jsonString = null; // 返回到listener的数据
        try {
            if (response != null) {
                String parsed;
                parsed = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                if (parsed != null) {
                    jsonString = parseMessage(parsed);
                }

            }
        } catch (Exception e) {
            // Decoding and parsing failures are only logged; the success below still runs and
            // carries null.
            e.printStackTrace();
        }
        return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * 解析收到的服务端数据，ret为1时把msg返回到listener
     *
     * @param json 服务端返回的JSON
     * @return msg，无效时为null
     */
    private String parseMessage(String json) {
        try {
            JSONObject getJson = new JSONObject(json);
            // getString throws when ret or msg is missing, and the catch below turns that into a
            // null result as well.
            if ("1".equals(getJson.getString("ret"))) {
                String msg = getJson.getString("msg");
                if (StringUtils.isNotNull(msg)) {
                    return msg;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void deliverResponse(String response) {
        // With no listener the message is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

}
