/*
 * Parses the user's majors and subjects and rewrites the local course, major and study-record
 * tables within one database transaction. Each major and subject is saved along with its link rows
 * and course times. A subject is marked selected when the server lists it as selected or a locally
 * stored course matches it. If nothing usable comes out, the result falls back to the Query_Major
 * parser from the factory. The transaction is committed on every path before returning.
 */
package com.obdera.medfy.phone.app.parser;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.parser.RawParser;
import com.obdera.frame.parser.RawParserFactory;
import com.obdera.frame.request.RequestData;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.QueryType;
import com.obdera.medfy.phone.course.db.CourseTimeHelper;
import com.obdera.medfy.phone.course.db.MajorDao;
import com.obdera.medfy.phone.course.db.StudyRecordDao;
import com.obdera.medfy.phone.course.entity.CourseInfo;
import com.obdera.medfy.phone.course.entity.ExamInfo;
import com.obdera.medfy.phone.course.entity.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyExamParser implements RawParser {

	@Override
	public Object parse(Context context, RequestData request, String raw) {
		return parseMyExams(context, request, raw);
	}

	@Override
	public String getType() {
		return DataType.My_Exam.name();
	}

	public List<ExamInfo> parseMyExams(Context context,
			RequestData request, String raw) {
		List<ExamInfo> infos = null;
		JSONObject jObject = null;
		// The transaction opens before parsing so all DAO writes below commit or roll back
		// together at the end.
		DatabaseHelper db = DatabaseHelper.getInstance();
		db.beginTransaction();
		ExamInfo examInfo = null;
		List<SubjectInfo> subjectList = null;
		SubjectInfo subjectInfo = null;
		List<String> list = new ArrayList<String>();
		try {
			jObject = new JSONObject(raw);

			// Courses are cleared whenever the key is present, even if the array is empty; majors
			// and records are cleared only when it has elements.
			if (jObject.has("coursesMsg")) {
				CourseTimeHelper.clearCourses();
				infos = new ArrayList<ExamInfo>();
				String code = "";
				JSONArray jArray = jObject.optJSONArray("coursesMsg");
				JSONObject json = null;
				int length = jArray.length();
				if (length > 0) {
					MajorDao.clearMajors();
					StudyRecordDao.clearRecords();
					for (int i = 0; i < length; i++) {
						json = jArray.optJSONObject(i);
						if (null != json) {
							examInfo = new ExamInfo();
							subjectList = new ArrayList<SubjectInfo>();
							code = json.optString("courseEduID").trim();
							examInfo.setId(code);
							examInfo.setName(json.optString("courseEduName"));
							examInfo.setSequence(json.optInt("majorSeqence"));
							// A major is saved even without subjects, but only majors with at
							// least one subject that has a courseID are added to the result.
							MajorDao.saveMajor(examInfo);
							if (json.has("subjectList")) {

								JSONArray sArray = json
										.optJSONArray("subjectList");
								int sLength = sArray.length();

								if (sLength > 0) {
									// Old subjects of this major are removed before re-saving.
									MajorDao.deleteSubjects(examInfo.getId());
									for (int j = 0; j < sLength; j++) {
										JSONObject sJson = sArray
												.optJSONObject(j);

										// Subject entries with an empty courseID are skipped
										// entirely.
										if (!TextUtils.isEmpty(sJson
												.optString("courseID"))) {
											subjectInfo = new SubjectInfo();
											subjectInfo.setEduSubjectId(sJson.optString(
													"eduSubjectID").trim());
											String eduSubjectName = sJson
													.optString("eduSubjectName");
											// Html.fromHtml turns markup and entities into plain
											// text; if it fails, the unconverted name is kept.
											try {
												eduSubjectName = Html
														.fromHtml(
																eduSubjectName)
														.toString().trim();
											} catch (Exception e) {
												e.printStackTrace();
											}
											subjectInfo.setEduSubjectName(eduSubjectName);
											subjectInfo.setMobileTitle(sJson
													.optString("mobileTitle"));
											subjectInfo.setCourseId(sJson
													.optString("courseID")
													.trim());
											subjectInfo.setBoardId(sJson
													.optString("boardID"));
											subjectInfo
													.setSequence(sJson
															.optInt("subjectSeqence"));
											// Old course times and study records for this subject
											// are deleted before the save calls that follow.
											CourseTimeHelper.deleteTimes(subjectInfo
													.getCourseId());
											StudyRecordDao.deleteRecords(subjectInfo.getEduSubjectId());

											MajorDao.saveSubject(subjectInfo);
											MajorDao.saveSubjectMajor(subjectInfo.getEduSubjectId(),
													examInfo.getId());
											CourseTimeHelper
													.saveCourse(subjectInfo.getCourseId(),
															subjectInfo.getMobileTitle());
											StudyRecordDao.saveRecord(
													subjectInfo.getEduSubjectId(),
													subjectInfo.getCourseId());
											subjectList.add(subjectInfo);
										}

									}
									if (subjectList != null
											&& !subjectList.isEmpty()) {
										examInfo.setSubjects(subjectList);
										infos.add(examInfo);
									}
								}
							}

						}
					}
					// Read only when "coursesMsg" has elements; getString throws when an entry
					// lacks "eduSubjectID", which sends the whole parse to the catch block.
					if (jObject.has("selectSubjectList")) {
						// 获取当前选中的科目
						JSONArray usedSubject = jObject
								.optJSONArray("selectSubjectList");
						for (int i = 0; i < usedSubject.length(); i++) {
							JSONObject selectSubjectObject = usedSubject
									.getJSONObject(i);
							list.add(selectSubjectObject
									.getString("eduSubjectID"));
						}
					}

					// A subject is selected if its id equals an entry from the server list
					// (case-sensitive) or a local course's subject id (case-insensitive); e.g.
					// local "ab12" matches "AB12".
					List<CourseInfo> courseInfo = CourseTimeHelper
							.getSubjects(PageExtra.getUid());
					for (ExamInfo ei : infos) {
						for (SubjectInfo sInfo : ei.getSubjects()) {
							sInfo.setSelected(false);
							for (int i = 0; i < list.size(); i++) {
								String eduSubjectId = list.get(i);
								if (sInfo.getEduSubjectId().equals(eduSubjectId)) {
									sInfo.setSelected(true);
								}
							}
							if (courseInfo != null && courseInfo.size() > 0) {
								for (CourseInfo course : courseInfo) {
									if (sInfo.getEduSubjectId().equalsIgnoreCase(
											course.getSubjectId())) {
										sInfo.setSelected(true);
									}
								}
							}
							// Saved for the current uid along with the selection flag just
							// computed.
							CourseTimeHelper.saveSubject(ei, sInfo,
									PageExtra.getUid());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A fresh transaction is opened so the closing pair at the end still has one to
			// finish.
			db.endTransaction();
			db.beginTransaction();
			infos = null;
		}
		// Fallback uses the same arguments, and the cast assumes that parser yields a
		// List<ExamInfo>.
		if (null == infos || infos.isEmpty()) {
			try {
				RawParser parser = RawParserFactory.getInstance().getParser(
						QueryType.Query_Major.name());
				infos = (List<ExamInfo>) parser.parse(context, request, raw);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached after a caught exception too; writes made before a failure were rolled back there.
		DatabaseHelper.getInstance().setTransactionSuccessful();
		DatabaseHelper.getInstance().endTransaction();
		// May be null if both this parse and the fallback yield nothing.
		return infos;
	}
}
