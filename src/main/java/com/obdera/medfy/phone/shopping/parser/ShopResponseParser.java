/*
 * Turns shopping server responses, JSON strings and an XML stream, into lists and maps of strings
 * for the purchase screens. Every method catches its own parsing errors and returns what it had
 * gathered, so callers get a partial or empty result instead of an exception for bad JSON or XML.
 * A JSON response counts as successful only when its "code" value is the string "1".
 * parseCourseList also writes the static sourceType and sourceId fields of HasSelectedActivity and
 * resets them at the start of each call, so those fields describe only the most recent course list
 * parsed.
 */
package com.obdera.medfy.phone.shopping.parser;

import android.util.Log;
import android.util.Xml;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.shopping.bean.ShoppingCourse;
import com.obdera.medfy.phone.shopping.ui.HasSelectedActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 购买模块响应的解析类 *
 */
public class ShopResponseParser {
    /**
     * Tag for the Log.e entries; it is the simple class name.
     */
    private static final String logTag = ShopResponseParser.class
            .getSimpleName();

    /**
     * 解析选课中选择的课程列表 *
     */
    public static List<ShoppingCourse> parseCourseList(String jsonData) {
        List<ShoppingCourse> courseList = new ArrayList<ShoppingCourse>();
        // Reset first so that a null, failed or unsuccessful response leaves 0 and "" here, not
        // values from an earlier call.
        HasSelectedActivity.sourceType = 0;
        HasSelectedActivity.sourceId = "";
        if (jsonData != null) {
            JSONObject courseObj;
            try {
                courseObj = new JSONObject(jsonData);
                // getString throws when "code" is absent; the outer catch then logs it and an
                // empty list is returned.
                String code = courseObj.getString("code");
                if (code != null && code.equals("1")) {
                    JSONArray courseArr = courseObj.getJSONArray("selectCourse");
                    // A missing required field on any course throws JSONException out of this
                    // loop. Courses already added stay in the list, but later courses and dupFlag
                    // are not read.
                    for (int i = 0; i < courseArr.length(); i++) {
                        JSONObject obj = (JSONObject) courseArr.get(i);
                        ShoppingCourse course = new ShoppingCourse();
                        // The id is trimmed, so " 12 " is stored as "12".
                        course.setCourseId(obj.getString("courseid").trim());
                        // A missing coursePrice gives 0.0. An empty or non-numeric value skips
                        // this course.
                        try {
                            course.setPrice(Double.parseDouble(obj.optString(
                                    "coursePrice", "0")));
                        } catch (NumberFormatException e) {
                            Log.e(logTag, e.toString());
                            // Skips only this course; the loop goes on with the next one.
                            continue;
                        }
                        course.setCourseTitle(obj.getString("selCourseTitle"));
                        course.setSubjectName(obj.getString("selEduSubjectName"));
                        course.setCourseEduName(obj.getString("courseEduName"));
                        // cardDescri is optional: when it is absent the error is printed and the
                        // course is still added, without a card description.
                        try {
                            course.setCardDescription(obj.getString("cardDescri"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        courseList.add(course);
                    }
                    // Read only after all courses are parsed; a value other than 1 leaves the
                    // reset values 0 and "".
                    int dupFlag = courseObj.getInt("dupFlag");
                    if (dupFlag == 1) {
                        HasSelectedActivity.sourceType = dupFlag;
                        String msg = courseObj.getString("msg");
                        if (StringUtils.isNotEmpty(msg)) {
                            // An empty msg leaves sourceId as "" while sourceType is still set to
                            // 1. For example, dupFlag 1 with msg "A07" gives sourceType 1 and
                            // sourceId "A07".
                            HasSelectedActivity.sourceId = msg;
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(logTag, e.toString());
            }
        }
        return courseList;
    }

    /**
     * 解析后台返回的code、msg及课程链接列表
     */
    public static Map<String, Object> parseUrlResponse(String temp) {
        // The result always holds the keys "code", "msg" and "urls", even when parsing fails; in
        // that case code and msg are null and urls is empty.
        Map<String, Object> result = new HashMap<>();
        String code = null;
        String msg = null;
        List<String> urlList = new ArrayList<String>();
        try {
            JSONObject object = new JSONObject(temp);
            code = object.getString("code");
            // Links are read only on success, and each array element must be an object with a
            // "url" string.
            if (code != null && code.equals("1")) {
                JSONArray array = object.getJSONArray("classURL");
                for (int i = 0; i < array.length(); i++) {
                    urlList.add(((JSONObject) array.get(i)).getString("url"));
                }
            } else {
                // Any code other than "1" yields the message and an empty url list.
                msg = object.getString("msg");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        result.put("code", code);
        result.put("msg", msg);
        result.put("urls", urlList);
        return result;
    }

    /**
     * 解析后台返回的课程价格及优惠价格信息
     */
    public static Map<String, Object> parseOrderXml(InputStream is) {
        // Stays null if setInput throws, so callers can get null and not an empty map.
        Map<String, Object> moneys = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            // The stream is read as UTF-8.
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The first event after setInput is START_DOCUMENT, so the map exists
                        // before any tag is handled.
                        moneys = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        // Tag names match ignoring case, so <Code> and <CODE> both fill "code";
                        // every value is stored as unconverted text.
                        if (parser.getName().equalsIgnoreCase("code")) {
                            moneys.put("code", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase(
                                "cousesMoney")) {
                            // The course total arrives in cousesMoney but is stored under the key
                            // "sumcost".
                            moneys.put("sumcost", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase("account")) {
                            moneys.put("account", parser.nextText());
                        } else if (parser.getName().equalsIgnoreCase(
                                "cardbalance")) {
                            moneys.put("cardbalance", parser.nextText());

                        } else if (parser.getName().equalsIgnoreCase(
                                "discountMoney")) {
                            moneys.put("discountMoney", parser.nextText());

                        } else if (parser.getName().equalsIgnoreCase(
                                "payMoney")) {
                            moneys.put("payMoney", parser.nextText());

                        } else if (parser.getName().equalsIgnoreCase("zk")) {
                            moneys.put("zk", parser.nextText());

                        } else if (parser.getName().equalsIgnoreCase("agio")) {
                            moneys.put("agio", parser.nextText());

                        } else if (parser.getName().equalsIgnoreCase("cardName")) {
                            moneys.put("cardName", parser.nextText());

                        } else if (parser.getName().equalsIgnoreCase(
                                "includeCourseNotSurportStudyCard")) {
                            moneys.put("includeCourseNotSurportStudyCard", parser.nextText());

                        }
                        break;
                }
                // After nextText the parser sits on the element's end tag, so this next() moves on
                // to the following event; unknown tags are simply stepped over.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // On an error mid-document the map keeps the values read before it.
            e.printStackTrace();
        }
        return moneys;
    }

    /**
     * 解析后台返回的code、msg及content信息
     */
    public static Map<String, Object> parseContentResponse(String temp) {
        // Like parseUrlResponse, the result always has "code", "msg" and "content", with null for
        // whatever wasn't read.
        Map<String, Object> result = new HashMap<>();
        String code = null;
        String msg = null;
        String content = null;
        try {
            JSONObject object = new JSONObject(temp);
            code = object.getString("code");
            // content is read only for code "1"; every other code, including "-1", reads msg
            // instead.
            if (code != null && code.equals("1")) {
                content = object.getString("content");
            } else if (code != null && code.equals("-1")) {
                msg = object.getString("msg");
            } else {
                msg = object.getString("msg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.put("code", code);
        result.put("msg", msg);
        result.put("content", content);
        return result;
    }
}
