package com.obdera.medfy.phone.single.request;

import com.android.volley.i;
import com.android.volley.o;
import com.android.volley.toolbox.f;
import com.android.volley.toolbox.p;
import com.obdera.frame.utils.StringUtils;

import org.json.JSONObject;

/**
 * Hands the listener only the "msg" field of a reply whose "ret" is "1"; any other reply, or one
 * that fails to parse, reaches it as null.
 */
public class MessageRequest extends p {

    private o.c<String> listener;

    @Override
    protected void b(Object response) {
        c((String) response);
    }

    public MessageRequest(String url, o.c<String> listener, o.b errorListener) {
        super(0, url, listener, errorListener); // 0 = GET
        this.listener = listener;
    }

    @Override
    protected o<String> a(i response) {
        String jsonString = null; // 返回到listener的数据
        try {
            if (response != null) {
                String parsed;
                parsed = new String(response.b,
                        f.a(response.c));
                if (parsed != null) {
                    jsonString = parseMessage(parsed);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when parsing failed, so a null string goes out here rather than an error.
        return o.a(jsonString, f.a(response));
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
            // getString throws when "ret" is missing, and the catch turns that into null. A
            // numeric 1 also matches, because getString returns it as text.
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
    protected void c(String response) {
        // With no listener the response is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

}
