/*
 * Parses the course-list JSON from the server, caches the raw body on success and writes the
 * courses and the subject-to-course relations into the local database. parse delegates to
 * parseCourses, which saves the raw text through CacheUtil when code is "1" and then calls
 * parseAndStoreCourses. That static method runs its database writes inside one transaction. It
 * returns the displayable courses, or null when the body is empty, code isn't "1", myCourseInfo is
 * absent or an exception occurs before the list exists. A failure code from the server is left in
 * the static errorCode.
 */
package com.obdera.medfy.phone.course.task;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.parser.RawParser;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.course.entity.CourseInfo;
import com.obdera.medfy.phone.course.db.CourseDao;
import com.obdera.medfy.phone.course.db.CourseTimeHelper;
import com.obdera.medfy.phone.course.db.CourseWareStore;
import com.obdera.medfy.phone.personal.util.CacheUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListParser implements RawParser {
	/**
	 * Shared by every caller and thread: reset to empty at the start of each parseAndStoreCourses
	 * call and set to the server's code when that code isn't "1".
	 */
	public static String errorCode = "";
	@Override
	public Object parse(Context context, RequestData data, String raw) {
		return parseCourses(context, data, raw);
	}

	@Override
	public String getType() {
		return DataType.Subject.name();
	}

	/**
	 * 解析科目列表接口返回结果，将科目数据存入数据库
	 */
	public List<CourseInfo> parseCourses(Context context, RequestData data, String raw) {
		// The caching step has its own try, so malformed JSON here is only logged and
		// parseAndStoreCourses still runs on the same text.
		if(!TextUtils.isEmpty(raw)){
			try {
				JSONObject ret = new JSONObject(raw);
				String code = ret.optString("code");
				if ("1".equals(code)) {
					CacheUtil.save("", raw);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return parseAndStoreCourses(context, data, raw);
	}

	/**
	 * 解析并保存科目信息
	 */
	public static List<CourseInfo> parseAndStoreCourses(Context context, RequestData data, String raw) {
		errorCode = "";
		List<CourseInfo> courselist = null;
		try {
			boolean bool = !TextUtils.isEmpty(raw);
			if (bool) {
				JSONObject ret = new JSONObject(raw);
				String uid = ret.optString("uid");
				// When the response carries no uid, rows are stored under PageExtra.getUid()
				// instead.
				if (TextUtils.isEmpty(uid)) {
					uid = PageExtra.getUid();
				}
				String code = ret.optString("code");
				if ("1".equals(code)) {
					// An exception before setTransactionSuccessful ends the transaction without
					// marking it successful; the outer catch then returns whatever courselist
					// holds, which may be null or a partly filled list.
					DatabaseHelper.getInstance().beginTransaction();
					try {
					if (ret.has("subectCourseRelation")) {
						JSONArray subectCourseRelation = ret.optJSONArray("subectCourseRelation");
						int relationCount = subectCourseRelation.length();
						for (int i = 0; i < relationCount; i++) {
							JSONObject object = subectCourseRelation.optJSONObject(i);
							final String eduSubjectId = object.optString("eduSubjectID");
							final String courseId = object.optString("courseID");
							// Each relation row pushes the courseID for its eduSubjectID into
							// three stores, so relation, course and courseware rows agree on the
							// course.
							CourseTimeHelper.saveRelation(eduSubjectId, courseId, uid);
							CourseDao.updateCourseId(eduSubjectId, courseId);
							CourseWareStore.updateCourseId(eduSubjectId, courseId);
						}
					}

					if (ret.has("myCourseInfo")) {
						courselist = new ArrayList<>();
						JSONArray array = ret.optJSONArray("myCourseInfo");
						int count = array.length();
						// Old courses for this uid are cleared before inserting, so the stored set
						// is replaced by this response's entries, and cleared entirely when the
						// array has no items.
						CourseTimeHelper.deleteCourses(uid);
						for (int i = 0; i < count; i++) {
							JSONObject object = array.optJSONObject(i);
							if(object != null){
								CourseInfo course = new CourseInfo();
								course.setBoardId(object.optString("boardID"));
								String name = object.optString("eduSubjectName");
								try{
									// Html.fromHtml turns entities and tags into text, e.g. "A
									// &amp; B" becomes "A & B"; if it throws, the untrimmed raw
									// name is kept.
									name = Html.fromHtml(name).toString().trim();
								}catch (Exception e){
									e.printStackTrace();
								}
								course.setSubjectName(name);
								String eduId = object.optString("eduSubjectID");
								course.setSubjectId(eduId);
								// The subject id doubles as the course id.
								course.setId(eduId);
								course.setCourseEduId(object.optString("courseEduID"));
								course.setDispOrder(object.optString("dispOrder"));
								// Empty names and the literal text "null" are left out of the
								// returned list, yet the course is still saved on the next line.
								if(!TextUtils.isEmpty(name) && !"null".equals(name)){
										courselist.add(course);
								}
								CourseTimeHelper.saveCourse(uid,course);
							}
						}
					}
					DatabaseHelper.getInstance().setTransactionSuccessful();
					} finally {
						DatabaseHelper.getInstance().endTransaction();
					}
				} else {
					errorCode = code;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return courselist;
	}
}
