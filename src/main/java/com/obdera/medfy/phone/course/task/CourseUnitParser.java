/*
 * Answers the Query_Major parser type from the majors stored through MajorDao rather than from the
 * response text. Whatever the request returned has no effect on the result.
 */
package com.obdera.medfy.phone.course.task;

import android.content.Context;

import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.app.request.QueryType;
import com.obdera.medfy.phone.course.db.MajorDao;
import com.obdera.medfy.phone.course.entity.ExamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地的专业列表(Query_Major)
 */
public class CourseUnitParser implements RawParser {

	@Override
	public Object parse(Context context, RequestData data, String raw) {
		return parseMajors();
	}

	@Override
	public String getType() {
		return QueryType.Query_Major.name();
	}

	/**
	 * 忽略raw, 从本地读取专业及其科目. 出错时返回空列表
	 */
	public List<ExamInfo> parseMajors() {
		try {
			return MajorDao.getMajors();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<ExamInfo>();
		}
	}
}
