/*
 * Volley GET request that parses the purchased subjects with CourseListParser, passing null as its
 * second argument. After each parse it copies the parser's static errorCode into the static code
 * field, so the result code of the last parsed response can be read outside the listener.
 */
package com.obdera.medfy.phone.course.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.medfy.phone.course.entity.CourseInfo;

import java.util.List;

/**
 * 获取已购科目 任务, 由CourseListParser解析并存入本地
 */
public class SubjectListRequest extends BaseRequest<List<CourseInfo>> {

	/** 最近一次返回的错误码, 成功时为空串 */
	public static String code = "";

	private Context context;

	public SubjectListRequest(Context context, String url,
			Response.Listener<List<CourseInfo>> successListener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener, successListener);
		this.context = context;
	}

	@Override
	protected Response<List<CourseInfo>> parseNetworkResponse(NetworkResponse response) {
		try {
			String string = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			List<CourseInfo> subjects = new CourseListParser().parseCourses(context, null, string);
			// code is static and shared by every instance. With two requests in flight it holds
			// whichever parsed last, and a parse that throws leaves it unchanged.
			code = CourseListParser.errorCode;
			return Response.success(subjects, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}
}
