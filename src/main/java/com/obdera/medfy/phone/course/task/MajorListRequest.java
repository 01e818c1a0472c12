/*
 * Fetches the majors with their subjects and parses them on Volley's parse thread. When any majors
 * arrive, it replaces the stored majors and subject links in one database transaction before the
 * listener gets the list. An empty body, a code other than "1" or bad JSON yields null, and that
 * null still reaches the success listener. An empty list reaches the listener without touching the
 * database.
 */
package com.obdera.medfy.phone.course.task;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.medfy.phone.course.db.MajorDao;
import com.obdera.medfy.phone.course.entity.ExamInfo;
import com.obdera.medfy.phone.course.entity.SubjectInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取专业列表 任务, 结果存入MajorDao供离线使用
 */
public class MajorListRequest extends BaseRequest<List<ExamInfo>> {

	private Context context;

	public MajorListRequest(Context context, String url,
			Response.Listener<List<ExamInfo>> successListener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener, successListener);
		this.context = context;
	}

	@Override
	protected Response<List<ExamInfo>> parseNetworkResponse(NetworkResponse response) {
		try {
			String string = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			return Response.success(parseMajors(string),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * code不为1时返回null. 有专业时替换本地的专业和科目
	 */
	public List<ExamInfo> parseMajors(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		List<ExamInfo> majors = null;
		try {
			JSONObject ret = new JSONObject(json);
			if (!"1".equals(ret.optString("code"))) {
				return null;
			}
			majors = new ArrayList<ExamInfo>();
			JSONArray array = ret.optJSONArray("coursesMsg");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ExamInfo major = new ExamInfo();
				// Ids are trimmed before they become database keys. The major name is stored as
				// sent.
				major.setId(obj.optString("courseEduID").trim());
				major.setName(obj.optString("courseEduName"));
				// The order comes from majorSeqence, spelled that way in the JSON. A missing key
				// gives 0.
				major.setSequence(obj.optInt("majorSeqence"));
				List<SubjectInfo> subjects = new ArrayList<SubjectInfo>();
				JSONArray list = obj.optJSONArray("subjectList");
				for (int j = 0; list != null && j < list.length(); j++) {
					JSONObject sObj = list.getJSONObject(j);
					SubjectInfo subject = new SubjectInfo();
					subject.setEduSubjectId(sObj.optString("eduSubjectID").trim());
					// A subject name may carry HTML entities or tags. Html.fromHtml turns them
					// into plain text, which is then trimmed.
					subject.setEduSubjectName(Html.fromHtml(sObj.optString("eduSubjectName"))
							.toString().trim());
					subject.setCourseId(sObj.optString("courseID").trim());
					subject.setBoardId(sObj.optString("boardID"));
					subject.setMobileTitle(sObj.optString("mobileTitle"));
					subject.setSequence(sObj.optInt("subjectSeqence"));
					subjects.add(subject);
				}
				major.setSubjects(subjects);
				majors.add(major);
			}
		} catch (Exception e) {
			// A parse error drops every major read so far and skips saving, so the stored list
			// stays as it was.
			e.printStackTrace();
			return null;
		}
		// An empty answer leaves the stored majors in place, so the offline copy is not wiped.
		if (!majors.isEmpty()) {
			saveMajors(majors);
		}
		return majors;
	}

	private void saveMajors(List<ExamInfo> majors) {
		// If any write throws, setTransactionSuccessful is skipped and endTransaction in finally
		// closes the transaction without that mark. Each major's row is saved before its subjects
		// and their links to the major id.
		DatabaseHelper.getInstance().beginTransaction();
		try {
			MajorDao.clearMajors();
			for (ExamInfo major : majors) {
				MajorDao.saveMajor(major);
				MajorDao.deleteSubjects(major.getId());
				for (SubjectInfo subject : major.getSubjects()) {
					MajorDao.saveSubject(subject);
					MajorDao.saveSubjectMajor(subject.getEduSubjectId(), major.getId());
				}
			}
			DatabaseHelper.getInstance().setTransactionSuccessful();
		} finally {
			DatabaseHelper.getInstance().endTransaction();
		}
	}
}
