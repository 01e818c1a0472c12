/*
 * Parses the study-statistics reply into a StudyState: it copies the weekly question count and
 * turns two integer totals into hour strings by dividing by 60. Fields are set only when code is
 * "1"; otherwise, or when the JSON is malformed, the StudyState comes back as it was constructed.
 */
package com.obdera.medfy.phone.personal.userdata;

import android.content.Context;

import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.course.entity.StudyState;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

/** 获取用户学习统计的解析 */
public class StudyStateParser implements RawParser {

	@Override
	public Object parse(Context context, RequestData requestData, String result) {
		return parseStudyState(context, requestData, result);
	}
	
	@Override
	public String getType() {
		return DataType.User_Study_State.name();
	}
	
    public StudyState parseStudyState(final Context context, RequestData requestData, String result) {
        StudyState studyState = new StudyState();
        // Locale.US fixes the decimal separator as '.', so Double.parseDouble can read back the
        // formatted text whatever the device locale.
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        try {
            JSONObject jobj = new JSONObject(result);
            if (jobj.has("code") && "1".equals(jobj.getString("code"))) {
                studyState.weekQuesCount = jobj.optString("userWeekQuesCount", "");
                // 本周学习时间，转换成小时
                try {
                    // The *100/60/100 chain equals dividing by 60. The value is rounded to two
                    // places and reparsed, which drops trailing zeros: 90 gives "1.50", then
                    // "1.5", and 100 gives "1.67". A non-integer value becomes "0".
                    studyState.weekStudyTime = Double.parseDouble(df.format(Integer.valueOf(jobj.optString("userStudyTimeLastWeek", "0").trim()).intValue() * 100.0 / 60.0 / 100.0)) + "";
                } catch (Exception e) {
                    studyState.weekStudyTime = "0";
                    e.printStackTrace();
                }
                // 累计学习时间，转换成小时
                try {
                    // Unlike the weekly value, this one is not trimmed, so surrounding spaces make
                    // Integer.valueOf throw and the result becomes "0".
                    studyState.totalStudyTime = Double.parseDouble(df.format(Integer.valueOf(jobj.optString("userTotalStudyTime", "0")).intValue() * 100.0 / 60.0 / 100.0)) + "";
                } catch (Exception e) {
                    studyState.totalStudyTime = "0";
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return studyState;
    }

}
