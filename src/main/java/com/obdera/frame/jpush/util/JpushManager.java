/*
 * Wraps the JPush SDK calls that set the device alias and tags, and that set the hours in which
 * pushes may arrive. One shared instance keeps the last context, alias and tags, plus a retry
 * counter. setAliasAndTags sends the request, and its callback retries on result 6002 (timeout)
 * using the stored context, up to two more times. setPushTime checks its arguments and throws a
 * RuntimeException before it calls the SDK.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public class JpushManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static JpushManager instance = new JpushManager();

    public static JpushManager getInstance() {
        return instance;
    }

    /**
     * Set only by setAliasAndTags with a non-null context, and used by the timeout retry.
     */
    private Context context;
    private String alias;
    private Set<String> tags;
    /**
     * Shared by all alias-and-tag requests. It is reset on success or after the last retry, so the
     * next request starts from zero again.
     */
    protected int retryCount = 0;

    /**
     * Logs the alias result: 0 is success, 6002 is a timeout, and any other code is logged as an
     * error.
     */
    private TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            switch (responseCode) {
                case 0:
                    Log.v("JPUSH", "Set alias success");
                    break;
                case 6002:
                    Log.e("JPUSH", "Failed to set alias due to timeout");
                    break;
                default:
                    Log.e("JPUSH", "Failed with errorCode = " + responseCode);
                    break;
            }
        }

    };

    /**
     * Same logging as the alias callback, for tag results. responseString is only used for the log
     * line.
     */
    private TagAliasCallback tagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            String responseString;
            switch (responseCode) {
                case 0:
                    responseString = "Set tags success";
                    Log.v("JPUSH", responseString);
                    break;
                case 6002:
                    responseString = "Failed to set tags due to timeout";
                    Log.e("JPUSH", responseString);
                    break;
                default:
                    responseString = "Failed with errorCode = " + responseCode;
                    Log.e("JPUSH", responseString);
                    break;
            }
        }

    };

    private TagAliasCallback aliasAndTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            switch (responseCode) {
                case 0:
                    Log.v("JPUSH", "Set alias and tags success");
                    // Resetting here gives a later timeout the full two retries again.
                    retryCount = 0;
                    break;
                case 6002:
                    Log.e("JPUSH", "Failed to set alias and tags due to timeout.");
                    // Counter 0 goes to 1, then 1 goes to 2, and the third timeout resets it to 0
                    // without retrying. That makes at most three attempts in total.
                    if (retryCount < 2) {
                        retryCount++;
                        Log.i("JPUSH", "try to set alias and tags again.");
                        // alias and tags here are the callback's parameters, not the fields, while
                        // context is the stored field.
                        setAliasAndTags(context, alias, tags);
                    } else {
                        retryCount = 0;
                    }
                    break;
                default:
                    Log.e("JPUSH", "Failed with errorCode = " + responseCode);
                    break;
            }
        }
    };

    public void setAliasAndTags(Context context, String alias,
            Set<String> tags) {
        // A null context leaves the stored fields unchanged, but the SDK call below still receives
        // the null argument.
        if (context != null) {
            this.context = context;
            this.alias = alias;
            this.tags = tags;
        }
        Log.i("test", "alias="+alias);
        // 过滤非法Tag
        tags = JPushInterface.filterValidTags(tags);
        // 设置操作(覆盖)
        JPushInterface
                .setAliasAndTags(context, alias, tags, aliasAndTagsCallback);
    }

    /**
     * 设置推送的时间段
     */
    public void setPushTime(Context context, int startHour, int endHour) {
        // Both hours must be between 0 and 23 inclusive. A start later than the end is not
        // rejected here.
        if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23) {
            throw new RuntimeException(
                    "set push time fail.cause startHour or endHour out of range.");
        }
        if (context == null) {
            throw new RuntimeException(
                    "set push time fail.cause context is null.");
        }
        JPushInterface.setPushTime(context, null, startHour, endHour);
    }

}
