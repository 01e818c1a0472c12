/*
 * Loads the area category list from local storage or from the server and reports it through a
 * Callback. loadAreaInfo checks a cached raw string: if it is empty the server is asked, otherwise
 * a local query runs. An empty local result falls back to the server request. Any non-empty list
 * from either source is also kept in the static areaInfoCache.
 */
package com.obdera.medfy.phone.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.frame.impl.Callback;
import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.loader.SimpleLoadCallback;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.app.entity.CategoryGroup;
import com.obdera.medfy.phone.app.parser.AreaInfoParser;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.ListLoader;
import com.obdera.medfy.phone.app.request.QueryType;
import com.obdera.medfy.phone.personal.util.CacheUtil;

import java.util.List;

public abstract class AreaInfoLoader {

    public static List<CategoryGroup> areaInfoCache;

    public static void loadAreaInfo(Context context, Callback<List<CategoryGroup>> callback) {
        String result = CacheUtil.readCache(AreaInfoParser.areaInfoCacheKey,
                CacheUtil.getCacheDir() + CacheUtil.getFileName(AreaInfoParser.areaInfoName));
        if (TextUtils.isEmpty(result)) {
            requestAreaInfo(context, callback);
        } else {
            queryLocalAreaInfo(context, callback);
        }
    }


    /**
     * Repeats the cache check of loadAreaInfo. When the cached string is present, including when
     * reached from queryLocalAreaInfo, it returns without calling the callback at all. Without a
     * network it reports an error straight away.
     */
    public static void requestAreaInfo(Context context, final Callback<List<CategoryGroup>> callback){
    	try {
    		String result = CacheUtil.readCache(AreaInfoParser.areaInfoCacheKey,
    				CacheUtil.getCacheDir() + CacheUtil.getFileName(AreaInfoParser.areaInfoName));
    		if (TextUtils.isEmpty(result)) {
    			if (NetworkUtils.isNetworkAvailable(context)) {
    				if (callback != null) {
    					callback.onStart();
    				}
    				final ListLoader<CategoryGroup> loader = new ListLoader<CategoryGroup>(DataType.Get_AreaInfo);
    				loader.setCallback(new LoadCallback() {

    					@Override
    					public void onError(Throwable e) {
    						if (callback != null) {
    							callback.onError("服务器异常");
    						}
    					}

    					@Override
    					public void onSuccess() {
    						List<CategoryGroup> list = loader.getResult();
    						// A null or empty list is reported through onError, not as a success
    						// with no items.
    						if (list != null && !list.isEmpty()) {
    							areaInfoCache = list;
    							if (callback != null) {
    								callback.onSuccess(list);
    							}
    						} else {
    							if (callback != null) {
    								callback.onError("获取数据失败");
    							}
    						}
    					}
    				});
    				loader.start();
    			} else {
    				callback.onError("请连接网络");
    			}
    		}

		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    private static void queryLocalAreaInfo(final Context context, final Callback<List<CategoryGroup>> callback){
    	try {
    		if (callback != null) {
    			callback.onStart();
    		}
    		final ListLoader<CategoryGroup> loader = new ListLoader<CategoryGroup>(QueryType.Query_AreaInfo);
    		// Only onSuccess is overridden, so failures of the local query are handled by
    		// SimpleLoadCallback and are not forwarded to callback by this code.
    		loader.setCallback(new SimpleLoadCallback() {

    			@Override
    			public void onSuccess() {
    				super.onSuccess();
    				List<CategoryGroup> list = loader.getResult();
    				if (list != null && !list.isEmpty()) {
    					areaInfoCache = list;
    					if (callback != null) {
    						callback.onSuccess(list);
    					}
    				} else {
    					requestAreaInfo(context, callback);
    				}
    			}
    		});
    		loader.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

    }
}
