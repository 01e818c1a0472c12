/*
 * Volley GET request that decodes the body with the charset from the response headers and hands it
 * to CourseChapterParser. The parsed ChapterInfo goes to the success listener together with cache
 * data built from the headers.
 */
package com.obdera.medfy.phone.course.task;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.medfy.phone.course.entity.ChapterInfo;

/**
 * 获取课件章节视频 任务
 */
public class ChapterListRequest extends BaseRequest<ChapterInfo> {

	private Context context;

	public ChapterListRequest(Context context, String url,
			Response.Listener<ChapterInfo> successListener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener, successListener);
		this.context = context;
	}

	/**
	 * 服务器没有返回列表(code不为1)时按失败处理, 调用方改用本地列表
	 */
	@Override
	protected Response<ChapterInfo> parseNetworkResponse(NetworkResponse response) {
		try {
			String string = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			ChapterInfo info = new CourseChapterParser().parseChapters(string);
			// Null also comes from an empty body or JSON that does not parse. All of these reach
			// the error listener as a ParseError.
			if (info == null) {
				return Response.error(new ParseError(response));
			}
			return Response.success(info, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// An unknown charset or any other exception thrown here also ends as a ParseError.
			return Response.error(new ParseError(e));
		}
	}
}
