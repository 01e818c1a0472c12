/*
 * Records, per API string, when its last successful request happened, in a private
 * SharedPreferences store named ApiCache, and answers whether that record is older than a given
 * age. init must run first; until then preferences is null, so clear, markUpdated and remove do
 * nothing, and isExpired reports not expired for any non-zero maxAge. markUpdated stores the
 * current time as yyyy-MM-dd HH:mm:ss under a key hashed from the API string. isExpired reads that
 * text back through DateUtils.parseMinutes.
 */
package com.obdera.frame.extra;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;

import java.util.Date;

/**
 * 接口缓存时间工具(对于部分需要根据服务器更新情况来及时更新缓存的接口,可采用此工具实现)
 * 
 * Title: ApiCache
 * 
 * 
 */
public class ApiCache {
    /**
     * Static, so one store serves every caller in the process; each init call replaces it.
     */
    protected static SharedPreferences preferences;

    /**
     * 初始化ApiCache
     * 
     * @param context
     *            上下文环境
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences("ApiCache", Context.MODE_PRIVATE);
    }

    /**
     * 清空缓存时间
     */
    public static void clear() {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // commit writes synchronously, so the cleared state is on disk before the method
            // returns.
            editor.clear().commit();
        }
    }

    /**
     * 对请求成功的接口进行时间标记,以确定是否是最新的接口数据
     * 
     * @param value
     *            接口
     */
    public static void markUpdated(String value) {
        if (preferences != null && StringUtils.isNotEmpty(value)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(cacheKey(value), DateUtils.format(new Date(),
                    "yyyy-MM-dd HH:mm:ss"));
            editor.commit();
            Logger2.info("ApiCache", "更新接口缓存至当前时间,api=%s", value);
        }
    }

    /**
     * 清除接口的时间标记, 之后该接口视为过期
     * 
     * @param api
     *            接口
     */
    public static void remove(String api) {
        if (preferences != null && StringUtils.isNotEmpty(api)) {
            preferences.edit().remove(cacheKey(api)).commit();
        }
    }

    /**
     * 生成key
     * 
     * @param api
     *            接口名
     * @return key
     */
    private static String cacheKey(String api) {
        // Hashes the API string with Universal Image Loader's MD5 file name generator, so strings
        // of any length map to a fixed-format key. markUpdated, remove and isExpired all go
        // through this one function, so they find the same entry.
        return new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator().generate(api);
    }

    /**
     * 判断是否超过过期时间
     * 
     * @param maxAge
     *            时间过期时间
     * @param api
     *            接口
     * @return 是否过期
     */
    public static boolean isExpired(int maxAge, String api) {
        // A maxAge of 0 means expired in every case, even before init has run.
        if (maxAge == 0) {
            return true;
        }
        if (preferences != null && StringUtils.isNotEmpty(api)) {
            // A missing entry reads as the empty string and is handed to parseMinutes like any
            // stored value.
            String datetime = preferences.getString(cacheKey(api), "");
            int minutes = DateUtils.parseMinutes(datetime);
            // The result picks the answer: -1 means expired, 0 means fresh, and any other value is
            // compared with maxAge. For example, with maxAge 30, a value of 45 returns true, while
            // 10 falls through and returns false.
            if(minutes==-1){
                return true;//异常不缓存
            }
            if (minutes == 0) {
                return false;

            } else if (minutes >= maxAge) {
                return true;
            }
        }
        return false;
    }
}
