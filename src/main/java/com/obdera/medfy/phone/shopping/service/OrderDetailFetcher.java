/*
 * Sends a Volley request whose XML reply is parsed into a map and copied field by field onto a
 * CourseOrderInfo for the order task's callback. Success needs a stream, a parsed map and code
 * "1". Every other outcome, network errors included, calls onFailure(null).
 */
package com.obdera.medfy.phone.shopping.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.shopping.bean.CourseOrderInfo;
import com.obdera.medfy.phone.shopping.task.OrderTask;
import com.obdera.medfy.phone.shopping.network.RequestUtil;
import com.obdera.medfy.phone.shopping.parser.ShopResponseParser;
import com.obdera.medfy.phone.shopping.util.StreamUtils;

import java.io.InputStream;
import java.util.Map;

/**
 * Fetches the totals for one user, voucher list and course ids, and maps the XML reply onto a
 * CourseOrderInfo. The no-arg constructor leaves every field null, and those nulls go to the URL
 * builder.
 */
public class OrderDetailFetcher implements OrderTask.OrderDetailListener {
    private String uid, voucherJson, courseIds;
    private Context context;

    public OrderDetailFetcher() { }

    /**
     * All four values are kept as given and only read when fetchDetail builds the URL.
     */
    public OrderDetailFetcher(String uid, String voucherJson, String courseIds, Context context) {
        this.uid = uid;
        this.voucherJson = voucherJson;
        this.courseIds = courseIds;
        this.context = context;
    }

    @Override
    public void fetchDetail(final OrderTask.OrderDetailCallback callback) {
        final String url = RequestUtil.buildOrderDetailUrl(uid, voucherJson, courseIds, context);
        Log.i("request", "获取订单详情=" + url);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The text body is turned into a stream for the XML parser, and a null
                        // stream is treated as a failure.
                        InputStream xmlInputStream = StreamUtils.toInputStream(response);
                        if (xmlInputStream != null) {
                            Map<String, Object> map = ShopResponseParser.parseOrderXml(xmlInputStream);
                            if (map != null) {
                                final String code = (String) map.get("code");
                                if ("1".equals(code)) {
                                    // Values are copied as the strings the parser stored. A key
                                    // the parser did not produce leaves null on the info object.
                                    CourseOrderInfo info = new CourseOrderInfo();
                                    info.setSumCost((String) map.get("sumcost"));
                                    info.setCardName((String) map.get("cardName"));
                                    info.setAccount((String) map.get("account"));
                                    info.setDiscountMoney((String) map.get("discountMoney"));
                                    info.setPayMoney((String) map.get("payMoney"));
                                    info.setZk((String) map.get("zk"));
                                    info.setAgio((String) map.get("agio"));
                                    info.setCardBalance((String) map.get("cardbalance"));
                                    // This count is set only when present, as an Integer. For
                                    // example, "2" becomes 2, while an absent or empty value
                                    // leaves the info's default.
                                    final String s = (String) map.get("includeCourseNotSurportStudyCard");
                                    if (StringUtils.isNotEmpty(s)) {
                                        info.setNotSupportStudyCardCourses(Integer.valueOf(s));
                                    }

                                    callback.onSuccess(info);
                                } else {
                                    callback.onFailure(null);
                                }
                            } else {
                                callback.onFailure(null);
                            }
                        } else {
                            callback.onFailure(null);
                        }
                    }

                }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The callback gets null on a network or HTTP error, the same as for a bad
                    // reply.
                    callback.onFailure(null);
                }
            }
        );
        BaseApplication.getInstance().getRequestQueue().add(stringRequest);
    }
}
