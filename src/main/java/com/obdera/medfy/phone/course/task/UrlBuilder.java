/*
 * Builds signed GET URLs for the course web APIs. buildRequestUrl and buildActionUrl switch on an
 * API name, gather query parameters such as the current time, ltime, app version and
 * platformSource "1", and compute pkey with SignUtils over a concatenation of values whose order
 * differs per API. Most cases take the endpoint from getApiUrl, which joins the courseapi property
 * with a per-API path, and finish with appendParams, which adds appFlag=3. ChapterListInfo and
 * History_Online read their address from configuration themselves and use StringUtils.buildUrl
 * instead. A name that no case matches yields an empty string.
 */
package com.obdera.medfy.phone.course.task;

import android.content.Context;
import android.net.Uri;

import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

/**
 * Description : Url builder
 */
public class UrlBuilder {

    /**
     * Build new url by api name
     */
    public static String buildRequestUrl(String apiName, Context context) {
        // Stays empty when apiName matches no case, so an unknown name returns "".
        String url = "";
        Properties props = ConfigManager.getInstance().getProperties();
        MedfyPreferences preferences = MedfyPreferences.getInstance();
        String ltime = preferences.getLongTime();
        String time = DateUtils.format(new Date());
        String appKey = DeviceUtils2.getAppKey(context);
        Map<String, String> params = new HashMap<String, String>();
        // Random nonce; only the Subject case sends it, as _t.
        String t = String.valueOf(new Random().nextLong());
        String version = DeviceUtils2.getVersionName(context);
        String token = preferences.getToken();
        switch (apiName) {
            case "Subject":  //获取科目列表
                // The signed order is sid, "1", version, time, private key, token; the "1" mirrors
                // the platformSource value.
                String pkey = SignUtils.sign(PageExtra.getSid() + "1" + version + time + preferences.getPrivateKey() + token);
                params.put("_t", t);
                params.put("appkey", appKey);
                params.put("ltime", ltime);
                params.put("pkey", pkey);
                params.put("platformSource", "1");
                params.put("time", time);
                params.put("sid", PageExtra.getSid());
                params.put("version", version);
                url = appendParams(getApiUrl("Subject"), params);
                break;

            case "Cware"://课件间列表
                // Cware signs with the PERSONAL_KEY3 configuration value instead of the private
                // key preference.
                String myKey = props.getProperty("PERSONAL_KEY3");
                String subjectId = PageExtra.getSubjectId();
                params.put("appkey", appKey);
                params.put("eduSubjectID", subjectId);
                params.put("ltime", ltime);
                params.put("time", time);
                params.put("sid", PageExtra.getSid());
                params.put("platformSource", "1");
                params.put("version", version);
                params.put("vflag", "1");
                // Empty values are still sent: appendQueryParameter writes this one as "fordown=".
                params.put("fordown", "");
                // The order here is sid, subject id, "1", version, key, token, time, with time
                // last unlike the Subject case.
                String pkeyStr = PageExtra.getSid() + subjectId + "1" + version + myKey + token + time;
                params.put("pkey", SignUtils.sign(pkeyStr));
                url = appendParams(getApiUrl("Cware"), params);
                break;

            case "MajorList"://专业列表
                // The device id is fixed at "0", and the same value is both signed and sent as
                // deviceID.
                String deviceId = "0";
                String majorKey = SignUtils.sign(deviceId + time + token + preferences.getPrivateKey());
                params.put("ltime", ltime);
                params.put("pkey", majorKey);
                params.put("time", time);
                params.put("seltype", "");
                params.put("uid", "");
                params.put("deviceID", deviceId);
                url = appendParams(getApiUrl("MajorList"), params);
                break;

            case "Free_Cware"://未购课程的课程间列表
                String subjectID = PageExtra.getSubjectId();
                String freepkey = SignUtils.sign(subjectID + "1" + version + time + token + preferences.getPrivateKey());
                params.put("pkey", freepkey);
                params.put("time", time);
                // The courseID parameter and the signature both carry PageExtra.getSubjectId().
                params.put("courseID", subjectID);
                params.put("platformSource", "1");
                params.put("version", version);
                params.put("ltime", ltime);
                url = appendParams(getApiUrl("Free_Cware"), params);
                break;
        }
        return url;
    }

    /**
     * Unlike buildRequestUrl, the cware and subject ids come from the caller, and what they hold
     * varies by case.
     */
    public static String buildActionUrl(String apiName, Context context, String cwareId, String subjectId) {
        String userId = PageExtra.getUid();
        Properties props = ConfigManager.getInstance().getProperties();
        String time = DateUtils.format(new Date());
        String ltime = MedfyPreferences.getInstance().getLongTime();
        String token = MedfyPreferences.getInstance().getToken();
        Map<String, String> params = new HashMap<>();
        String version = DeviceUtils2.getVersionName(context);
        String url = "";
        switch (apiName) {
            case "GET_USER_STUDY_INFO"://获取已学习记录
                String subjectID = PageExtra.getSubjectId();
                // A non-empty cwareId blanks userId for both the signature and the userID
                // parameter; an empty subjectId argument falls back to PageExtra's subject, so
                // cwareId "88" with subjectId null signs "" + that subject + "1" + version and so
                // on.
                if (StringUtils.isNotEmpty(cwareId)) {
                    userId = "";
                }
                if (!StringUtils.isNotEmpty(subjectId)) {
                    subjectId = subjectID;
                }
                String str = userId + subjectId + "1" + version + props.getProperty("PERSONAL_KEY3") + token + time;
                String pkey = SignUtils.sign(str);
                params.put("ltime", ltime);
                params.put("pkey", pkey);
                params.put("subjectID", subjectId);
                params.put("userID", userId);
                params.put("time", time);
                params.put("platformSource", "1");
                params.put("version", version);
                url = appendParams(getApiUrl("GET_USER_STUDY_INFO"), params);
                break;

            case "ChapterListInfo"://获取视频列表
                Properties chapterProps = ConfigManager.getInstance().getProperties();
                Map<String, String> chapterParams = new HashMap<>();
                // getType is "2" for a bought course and "1" otherwise; it leads the signed string
                // and is also sent as getType.
                String getType = PageExtra.isBuy() ? "2" : "1";
                // Signed with signChapterList rather than sign, and the device token takes the
                // user id's place in both pkey and the username parameter.
                String chapterPkey = SignUtils.signChapterList(getType + PageExtra.getDeviceToken() + cwareId + "1" + version + time + MedfyPreferences.getInstance().getToken() + MedfyPreferences.getInstance().getPrivateKey());
                chapterParams.put("cwID", cwareId);
                chapterParams.put("freeOpenVersion", "");
                chapterParams.put("getType", getType);
                chapterParams.put("innerCwareID", "");
                chapterParams.put("ltime", MedfyPreferences.getInstance().getLongTime());
                chapterParams.put("pkey", chapterPkey);
                chapterParams.put("platformSource", "1");
                chapterParams.put("time", time);
                chapterParams.put("username", PageExtra.getDeviceToken());
                chapterParams.put("version", version);
                chapterParams.put("cdn", "1");
                chapterParams.put("videoType", "0");
                chapterParams.put("random", String.valueOf(new Random().nextLong()));
                url = chapterProps.getProperty("courseapi") + chapterProps.getProperty("COURSE_MYVIDEO_INTERFACE");
                // StringUtils.buildUrl is used here, so this URL gets no appFlag parameter.
                url = StringUtils.buildUrl(url, chapterParams);
                break;

            case "Get_CwareProgress"://课件学习进度
                // The order is cware id, user id, time, private key, token; version is sent but
                // not signed.
                String progressPkeyStr = cwareId + userId + time + MedfyPreferences.getInstance().getPrivateKey() + token;
                String progressPkey = SignUtils.sign(progressPkeyStr);
                params.put("cwID", cwareId);
                params.put("ltime", ltime);
                params.put("pkey", progressPkey);
                params.put("platformSource", "1");
                params.put("time", time);
                params.put("version", version);
                params.put("userID", userId);
                url = appendParams(getApiUrl("Get_CwareProgress"), params);
                break;

            case "History_Online"://服务器的听课记录, cwareId处传用户ID
                // Signs the user id passed as cwareId, then subject id, "1", version, time, token
                // and PERSONAL_KEY3.
                params.put("pkey", SignUtils.sign(cwareId + subjectId + "1" + version + time + token
                        + props.getProperty("PERSONAL_KEY3")));
                params.put("ltime", ltime);
                params.put("time", time);
                params.put("userID", cwareId);
                params.put("eduSubjectID", subjectId);
                params.put("platformSource", "1");
                params.put("version", version);
                // Like ChapterListInfo, this is built with StringUtils.buildUrl and so carries no
                // appFlag.
                url = StringUtils.buildUrl(props.getProperty("courseapi")
                        + props.getProperty("COURSE_HISTORY_GETNEXTBEGINETIMEBATCH_INTERFACE"), params);
                break;
        }
        return url;
    }

    /**
     * Maps an API name to courseapi plus that API's configured path; unknown names return "", and
     * ChapterListInfo and History_Online have no case here.
     */
    public static String getApiUrl(String apiType) {
        Properties props = ConfigManager.getInstance().getProperties();
        String url = "";
        switch (apiType) {
            case "Subject"://请求购买的课程列表
                url = props.getProperty("courseapi") + props.getProperty("COURSE_GETUSERCOURSELIST");
                break;
            case "MajorList":
                url = props.getProperty("courseapi") + props.getProperty("COURSE_MOBILEMAJORJSON");
                break;
            case "Cware"://请求课程里已购买的课件列表
                url = props.getProperty("courseapi") + props.getProperty("COURSE_GETUSERWAREBYSUBJECTID");
                break;
            case "Free_Cware"://获取课程间列表
                url = props.getProperty("courseapi") + props.getProperty("COURSE_GETCOURSEWARESBYCOURSE");
                break;
            case "Get_CwareProgress"://获取课件的学习进度
                url = props.getProperty("courseapi") + props.getProperty("COURSE_GETCWAREPROGRESS");
                break;
            case "GET_USER_STUDY_INFO"://获取视频已学习的记录
                url = props.getProperty("courseapi") + props.getProperty("COURSE_GETUSERSTUDYINFO");
                break;
        }
        // trim strips whitespace around the joined value, such as a trailing space in a property.
        return url.trim();
    }

    //拼接公共参数
    public static String appendParams(String url, Map<String, String> params) {
        // With a null url or map, the url comes back unchanged and nothing is added.
        if (url != null && params != null) {
            // This writes into the caller's map, so after the call that map also holds appFlag=3.
            params.put("appFlag", "3");
            Uri.Builder uri = Uri.parse(url).buildUpon();
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                // Uri.Builder percent-encodes each key and value, e.g. "a b" becomes "a%20b";
                // HashMap iteration sets the order, so parameter order isn't fixed.
                uri.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = uri.toString();
        }
        return url;
    }
}
