/*
 * Fetches the course list for a major, optionally for one user, and writes it into the local
 * database before telling the sync callback. With no userId, the reply only updates subject and
 * course rows. With a userId, the user's paid courses are also recorded. Success only means that a
 * non-empty reply arrived and was handed to the import, not that any row was written.
 */
package com.obdera.medfy.phone.shopping.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.medfy.phone.shopping.task.AsyncTaskRunner;
import com.obdera.medfy.phone.shopping.data.ShoppingDbParsableHelper;
import com.obdera.medfy.phone.shopping.network.RequestUtil;

/**
 * 同步服务端购物车和地方数据库
 */
public class CartSyncer implements AsyncTaskRunner.CartSyncListener {
    private ShoppingDbParsableHelper dbHelper;
    private int majorId;
    private String userId;
    private Context context;

    /**
     * Leaves userId null, which sends the reply down the import path that does not record
     * ownership.
     */
    public CartSyncer(ShoppingDbParsableHelper dbHelper, int majorId, Context context) {
        this.dbHelper = dbHelper;
        this.majorId = majorId;
        this.context = context;
    }

    public CartSyncer(ShoppingDbParsableHelper dbHelper, int majorId, String userId, Context context) {
        this.dbHelper = dbHelper;
        this.majorId = majorId;
        this.userId = userId;
        this.context = context;
    }

    @Override
    public void syncCart(final AsyncTaskRunner.CartSyncCallback callback) {
        final String url = RequestUtil.buildSyncCartUrl(majorId, userId, context);
        Log.v("shop", url);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // An empty body counts as a failure and imports nothing.
                        if (!TextUtils.isEmpty(response)) {
                            Log.v("shop", response);
                            if (TextUtils.isEmpty(userId)) {
                                dbHelper.importCourses(response, majorId);
                            } else {
                                dbHelper.importUserCourses(response, majorId, userId);
                            }
                            // The import runs synchronously inside this listener, so the callback
                            // fires after the rows are written. Parse errors inside the import are
                            // only printed and still end here in onSuccess.
                            callback.onSuccess(null);
                        } else {
                            callback.onFailure(null);
                        }
                    }

                }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("shop", error.toString());
                    callback.onFailure(null);
                }
            }
        );
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }
}
