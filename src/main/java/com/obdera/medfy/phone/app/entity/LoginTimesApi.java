/*
 * Sends a fire-and-forget GET to the configured login-times endpoint through the application's
 * shared Volley queue. The method returns as soon as the request is queued. The reply or error
 * arrives later in the listeners, which only log it, so nothing is returned to the caller.
 */
package com.obdera.medfy.phone.app.entity;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger2;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.LoadConfigManager;

public class LoginTimesApi {
    public static void requestLoginTimes(Context context){
        // The listener is declared with the raw Response.Listener type but built as a String
        // listener. That matches what StringRequest delivers.
        Response.Listener listener=new Response.Listener<String>(){

            @Override
            public void onResponse(String s) {
                Logger2.info("UserLoginApi",s);
            }

        };
        Response.ErrorListener errorListener=new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String errStr = volleyError.toString();
                Logger2.error("UserLoginApi",errStr);
            }
        };
        // The URL comes from LoadConfigManager for USER_LOGIN_TIMES. Adding the request to
        // BaseApplication's queue is what actually starts it; building the StringRequest alone
        // sends nothing.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, LoadConfigManager.getInstance().getUrl(DataType.USER_LOGIN_TIMES), listener, errorListener);
        BaseApplication.getInstance().addToRequestQueue(stringRequest);

    }
}
