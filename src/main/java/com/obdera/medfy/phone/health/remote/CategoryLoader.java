/*
 * Fetches the category and news lists for one category from the remote service, caches them in the
 * local database and reports the outcome to a MessageSink. loadCategories sends a GET request
 * through the application's shared request queue. Both the success and the error callback go
 * through dispatchResult, which turns the outcome into a Message code. On success parseCategories
 * writes every parsed news item and category through HealthDBService. It then builds the reply
 * from what the database returns, not from the parsed lists. The categoryId field ties a request
 * to the cache rows written and read back.
 */
package com.obdera.medfy.phone.health.remote;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.health.entity.Category;
import com.obdera.medfy.phone.health.entity.CategoryAndNewInfo;
import com.obdera.medfy.phone.health.entity.News;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.health.service.HealthDBService;
import com.obdera.medfy.phone.utils.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明:异步更新数据类
 */
public class CategoryLoader {

    private Context context;
    private MessageSink handler;
    private ModelApplication app;
    private HealthDBService dbService;
    /**
     * Category used when saving and reading back news; taken from the c3 parameter of the latest
     * loadCategories call.
     */
    private String categoryId;

    public CategoryLoader(Context context, MessageSink handler) {
        this.context = context;
        this.handler = handler;
        // The cast means the context passed in must be an Activity; any other Context throws
        // ClassCastException here, before the database service is created.
        app = (ModelApplication) ((Activity) this.context).getApplication();
        dbService = new HealthDBService(context);

    }

    /**
     * params become the query string as given; the result comes back later as a Message on the
     * sink, never as a return value.
     */
    @SuppressWarnings("unchecked")
    public void loadCategories(Map<String, String> params) {
        // Kept in a field so the response handler can cache and read back by this category. Each
        // response sets it back to its own request's category before parsing.
        this.categoryId = params.get("c3");
        final String requestCategoryId = this.categoryId;
        String url = StringUtils.buildUrl(AppConfig.getServiceTimeBaseUrl() + "/newApi/other/ws/getSCategory.shtm", params);
        JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JSONObject) response);
            }

            public void handleResponse(JSONObject response) {
                categoryId = requestCategoryId;
                dispatchResult(response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors report -1, the same code as an unusable reply.
                dispatchResult(null);
            }
        });
        BaseApplication.getInstance().addRequest(request);

    }

    /**
     * Maps an outcome to a Message code. A result whose news list is present gives 0, with the
     * ResponseMessage as obj. A null news list gives -2. A null response, a code other than 1, or
     * any exception while parsing or caching gives -1.
     */
    private void dispatchResult(JSONObject response) {
        Message msg = new Message();
        try {
            ResponseMessage result = (response != null) ? parseCategories(response) : null;
            if (result != null) {
                ArrayList<News> newsList = (ArrayList<News>) result.getNewsList();
                if (newsList != null) {
                    msg.what = 0;
                    msg.obj = result;
                } else {
                    msg.what = -2;
                }
            } else {
                msg.what = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = -1;
        }
        handler.sendMessage(msg);
    }

    /**
     * 用方法解析返回的数据
     *
     * @param response 返回的JSON数据
     * @return 缓存后读取的新闻和分类数据，code 不为 1 时返回 null
     */
    public ResponseMessage parseCategories(JSONObject response) throws JSONException {
        // The code arrives as a string; non-numeric text throws NumberFormatException, which
        // dispatchResult catches and reports as -1.
        int code = Integer.parseInt(response.getString("code"));

        if (code != 1) // code 不为 1 时返空
            return null;
        CategoryAndNewInfo categoryAndNewInfo = new CategoryAndNewInfo();
        // 获取指定对象下的Json Array
        JSONArray jsonArray = response.getJSONArray("category");
        List<Category> categories = new ArrayList<Category>();
        List<News> newsList = new ArrayList<News>();
        // 循环生成所有的category对象
        for (int i = 0; i < jsonArray.length(); i++) {
            Category category = new Category();
            // Every field is read with getString, so a missing key in any item throws
            // JSONException. That abandons the whole parse before anything is cached, because
            // saving happens only after both loops finish.
            JSONObject node = jsonArray.getJSONObject(i);
            String id = node.getString("id");
            String updatetime = node.getString("updatetime");
            String classname = node.getString("classname");
            String rowNum = node.getString("rowNum");

            category.setId(id);
            category.setUpdatetime(updatetime);
            category.setClassname(classname);
            category.setRowNum(rowNum);
            categories.add(category);
        }
        // 获取指定对象下的News Array
        JSONArray news_jsonArray = response.getJSONArray("news");
        // 循环生成所有的news对象
        for (int i = 0; i < news_jsonArray.length(); i++) {
            News news = new News();
            JSONObject node = news_jsonArray.getJSONObject(i);
            String id = node.getString("id");
            String createTime = node.getString("createtime");
            String content = node.getString("content");
            String title = node.getString("title");
            String updateTime = node.getString("updatetime");
            String rownum = node.getString("rowNum");
            news.setId(id);
            news.setCreatetime(createTime);
            news.setContent(content);
            news.setTitle(title);
            news.setUpdatetime(updateTime);
            news.setRowNum(rownum);
            newsList.add(news);
        }
        categoryAndNewInfo.setCategoryList(categories);
        categoryAndNewInfo.setNewsList(newsList);
        // 缓存数据
        for (News news : newsList) {
            // News rows are stored with the current uid, the requested category and the tag jzjh;
            // buildResponse reads them back with the same category and tag.
            dbService.saveNews(PageExtra.getUid(), news, categoryId, "jzjh");

        }
        for (Category category : categories) {

            dbService.saveCategory(PageExtra.getUid(), category, "jzjh");

        }
        // The reply comes from the database queries rather than from the lists parsed above.
        return buildResponse(categoryId);
    }

    /**
     * Packs the cached news for categoryId and the cached jzjh categories into a Bundle under the
     * keys newsList and categoryList. The Bundle becomes the obj of a ResponseMessage built with
     * 0. The cast assumes getCategoryList returns an ArrayList.
     */
    private ResponseMessage buildResponse(String categoryId) {
        List<News> newsList = dbService.getNewsList(categoryId, "jzjh");
        ArrayList<Category> categories = (ArrayList<Category>) dbService.getCategoryList("jzjh");
        ResponseMessage data = new ResponseMessage(0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("newsList", (Serializable) newsList);
        bundle.putSerializable("categoryList", (Serializable) categories);
        data.setObj(bundle);
        return data;
    }

}
