/*
 * Fetches the share count of one news item from the remote service and hands it to a MessageSink.
 * requestShareCount signs the news id together with the current time and a configured key, then
 * sends a GET through the application's request queue. A reply with code 1 sends a Message with
 * what 1 and the shareTimes string as obj. Any other code, a parse error or a network error sends
 * no message at all.
 */
package com.obdera.medfy.phone.health.remote;

import android.os.Message;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.utils.AppConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareCountLoader {

    private MessageSink handler;
    private String newsId;

    public ShareCountLoader(String newsId, MessageSink handler) {
        this.newsId = newsId;
        this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    public void requestShareCount() {
        Map<String, String> params = new HashMap<String, String>();
        String time = DateUtils.format(new Date());
        // The signed text is newsId followed by time and the key. newsID and time are also sent as
        // plain parameters, both taken from the same values used here.
        String preSign = newsId + time + AppConfig.getTestInfoKey();
        String sign = SignUtils.sign(preSign); // 签名
        params.put("pkey", sign);
        params.put("time", time);
        params.put("newsID", newsId);
        params.put("platformSource", "2");
        String url = StringUtils.buildUrl(AppConfig.getServiceTimeBaseUrl() + "/newApi/other/ws/getNewsNum.shtm", params);
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, new Response.Listener() {
            private String shareTimes;

            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                try {
                    // code arrives as a string; non-numeric text throws NumberFormatException,
                    // which is only logged, and no message is sent.
                    int code = Integer.parseInt(response.getString("code"));
                    if (code == 1) {
                        shareTimes = response.getString("shareTimes");
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = shareTimes;
                        handler.sendMessage(msg);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        BaseApplication.getInstance().addRequest(request);
    }

}
