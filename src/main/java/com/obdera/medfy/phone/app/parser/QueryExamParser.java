/*
 * Answers the exam query from local storage, ignoring raw: it returns the exams CourseTimeHelper
 * holds for the current uid.
 */
package com.obdera.medfy.phone.app.parser;

import android.content.Context;

import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.request.QueryType;
import com.obdera.medfy.phone.course.db.CourseTimeHelper;
import com.obdera.medfy.phone.course.entity.ExamInfo;

import java.util.ArrayList;
import java.util.List;

public class QueryExamParser implements RawParser {

	@Override
	public Object parse(Context context, RequestData request, String raw) {
		return parseExams(context, request, raw);
	}

	@Override
	public String getType() {
		return QueryType.Query_Exam.name();
	}

	public List<ExamInfo> parseExams(Context context, RequestData request, String raw) {
		List<ExamInfo> list = null;
		try {
			list = CourseTimeHelper.getExams(PageExtra.getUid());
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<ExamInfo>();
		}

		return list;
	}
}
