/*
 * Turns a course-list response into groups of course videos, picking the paid parser or the
 * free-trial parser from the type string given at construction. Each parser walks the "cwList"
 * array, builds CourseWare objects and writes each one through CourseWareStore, then reads the
 * groups back from the store. Only when the store returns nothing does it group the parsed items
 * in memory by year name. The paid parser also attaches per-video progress from "videoList" and
 * records per-user state, while the free parser first decrypts its payload. Errors inside either
 * parser are printed and swallowed, so the listener usually gets whatever the store holds.
 */
package com.obdera.medfy.phone.course.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.obdera.medfy.phone.course.task.BaseRequest;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.crypto.PasswordUtils;
import com.obdera.frame.log.Logger2;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.course.db.CourseWareStore;
import com.obdera.medfy.phone.course.entity.CourseGroup;
import com.obdera.medfy.phone.course.entity.CourseWare;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取课程 任务
 */
public class CourseListRequest extends BaseRequest<List<CourseGroup>> {

	/**
	 * Used only to show the server message as a toast when the free-trial response has a code
	 * other than 1.
	 */
	private Context context;
	/**
	 * Holds the result of the latest parse and is overwritten on every response; if cwareType
	 * matches neither known type, it is never assigned and the success response carries its
	 * current value, null on the first response.
	 */
	private List<CourseGroup> courseList;

	/** 请求类型 Cware 或 Free_Cware */
	private String cwareType;

	/**
	 * cwareType must be exactly "Cware" or "Free_Cware"; note that the base constructor takes the
	 * error listener before the success listener.
	 */
	public CourseListRequest(Context context, String url, String cwareType,
			Response.Listener<List<CourseGroup>> successListener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener, successListener);
		this.context = context;
		this.cwareType = cwareType;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<List<CourseGroup>> parseNetworkResponse(NetworkResponse response) {
		Response<List<CourseGroup>> result = null;

		try {
			// The charset comes from the Content-Type header, with Volley's default used when the
			// header names none.
			String string = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			
			if ("Cware".equals(cwareType)) {
				courseList = parseCwareJson(string);
			} else if ("Free_Cware".equals(cwareType)) {
				courseList = parseFreeCwareJson(string);
			}

			result = Response.success(
					courseList,
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both branches wrap the failure in a ParseError. Because the parsers catch their own
			// exceptions, these mainly see charset failures or errors thrown by the store reads
			// that follow parsing.
			result = Response.error(new ParseError(e));
		} catch (Exception e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}

	/**
	 * 课程视频
	 */
	public List<CourseGroup> parseCwareJson(String json) {
		// Used as a set of distinct year names (key and value are the same string); it drives the
		// in-memory fallback grouping.
		Map<String, String> groupByYearNameMap = new HashMap<String, String>();
		// Filled only with items whose specialFlag is not 2 and read only by the fallback grouping
		// at the end.
		List<CourseWare> courses = new ArrayList<CourseWare>();
		// Both ids start from PageExtra and are replaced by the response's "edusubjectID" and
		// "uid" only when those are present and non-empty.
		String courseId = PageExtra.getSubjectId();
		String uid = PageExtra.getUid();
		// 课程的进度
		Map<String, Double> progressMap = new HashMap<String, Double>();

		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsonObject = new JSONObject(json);
				// Only code "1" is parsed; "-8" just logs an expired session, and any other code
				// skips straight to the store read below.
				if (jsonObject.has("code")
						&& "1".equals(jsonObject.getString("code"))) {
					JSONArray progressMapArr = jsonObject
							.optJSONArray("videoList");
					if (progressMapArr != null) {
						// Progress is keyed by cwid, and the first entry for a cwid wins. Values
						// are rounded to two decimals, for example 0.456 becomes 0.46, whatever
						// the locale.
						for (int i = 0, pmaLen = progressMapArr.length(); i < pmaLen; i++) {
							JSONObject progressItem = progressMapArr
									.optJSONObject(i);
							// optString yields "" for a missing key, and the literal text "null"
							// is rejected too, so neither becomes a progress key.
							String cwid = progressItem.optString("cwid").trim();
							if (!TextUtils.isEmpty(cwid)
									&& !"null".equals(cwid)) {
								Double thisProgress = progressItem
										.optDouble("thisProgress");
								DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
								try {
									thisProgress = Double.parseDouble(df
											.format(thisProgress));
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (!progressMap.containsKey(cwid)) {
									progressMap.put(cwid, thisProgress);
								}
							}
						}
					}

					if (jsonObject.has("cwList")) {
						// 当前进入的科目课程id
						if (jsonObject.has("edusubjectID")) {
							courseId = jsonObject.getString("edusubjectID");
						}
						if (TextUtils.isEmpty(courseId)) {
							courseId = PageExtra.getSubjectId();
						}
						if (jsonObject.has("uid")) {
							uid = jsonObject.getString("uid");
						}
						if (TextUtils.isEmpty(uid)) {
							uid = PageExtra.getUid();
						}

						// Runs once, before any item of the new list is saved, and only when
						// "cwList" is present.
						CourseWareStore.markCwareDeleted(uid, courseId);

						JSONArray jsonArray = jsonObject.optJSONArray("cwList");
						for (int j = 0, cwLen = jsonArray.length(); j < cwLen; j++) {
							JSONObject obj = jsonArray.getJSONObject(j);

							CourseWare courseware = new CourseWare();
							// 课件id
							String cwId = obj.optString("cwID", "");
							if (cwId != null) {
								cwId = cwId.trim();
							}
							// 视频对应的最后更新时间
							String cwareUpdateTime = obj.optString(
									"updateTime", "");

							String courseOpen = obj.optString(
									"mobileCourseOpen", "");
							String title = obj.optString("cwareName", "");
							try {
								// fromHtml strips markup and decodes entities, so "A&amp;B"
								// becomes "A&B"; on failure the raw title is kept.
								title = Html.fromHtml(title).toString().trim();
							} catch (Exception e) {
								e.printStackTrace();
							}
							courseware.setCwareName(title);
							courseware.setCwareUrl(obj.optString("cwareUrl",
									""));
							courseware.setBoardId(obj.optString("boardID", ""));
							courseware.setCwareImg(obj
									.optString("cwareImg", ""));
							courseware.setUpdateTime(cwareUpdateTime);
							courseware.setCwClassName(obj.optString(
									"cwareClassName", ""));
							courseware.setMobileOpen(courseOpen);
							courseware.setCYearName(obj
									.optString("cYearName", ""));
							courseware.setCourseOpenExplain(obj.optString(
									"courseOpenExplain", ""));
							courseware.setPrompt(obj.optString("prompt", ""));
							courseware.setOpenTime(obj.optString("openTime", ""));
							courseware.setMobileTitle(obj.optString(
									"mobileTitle", ""));
							// Defaults to "1" when the field is absent.
							courseware.setHomeShowYear(obj.optString(
									"homeShowYear", "1"));

							// 课程分组key
							String cYearName = courseware.getCYearName();
							// Empty names and the literal "null" are left out, so such items never
							// land in a fallback year group.
							if (!TextUtils.isEmpty(cYearName)
									&& !"null".equals(cYearName)
									&& !groupByYearNameMap
											.containsKey(cYearName)) {
								groupByYearNameMap.put(cYearName, cYearName);
							}

							courseware.setCwareId(obj.optString("cwareID", ""));
							courseware.setCwId(cwId);
							courseware.setCwareTitle(obj.optString(
									"cwareTitle", ""));

							courseware.setCwareClassId(obj.optString(
									"cwareClassID", ""));

							// optString without a default returns "" for a missing field, which
							// switches to the default teacher label.
							String teacher = obj.optString("teacherName");
							if (TextUtils.isEmpty(teacher)) {
								teacher = "网校名师";
							}
							courseware.setTeacherName(teacher);

							int download = 0;
							// Only an exact "Y" enables download; "y", "N" or a missing field all
							// give 0.
							if ("Y".equals(obj.optString("downLoad"))) {
								download = 1;
							}
							courseware.setDownloadOpen(download);
							courseware.setEndDate(obj.optString("dateEnd"));
							// optInt gives 0 when the field is missing or not numeric.
							int specialFlag = obj.optInt("specialFlag");
							courseware.setSpecialFlag(specialFlag);
							courseware.setIsMobileClass(obj
									.optInt("isMobileClass"));
							courseware.setClassOrder(obj.optInt("classOrder"));
							
							// Items with flag 2 are kept out of the in-memory list but are still
							// saved to the store below, so store-backed groups can include them.
							if (specialFlag != 2) {
								courses.add(courseware);
							}

							// Progress is matched by comparing the cwid keys with the courseware's
							// cwId. A matched entry is removed, so each value is given to at most
							// one courseware.
							if (progressMap != null && !progressMap.isEmpty()
									&& !progressMap.isEmpty()) {
								Iterator<java.util.Map.Entry<String, Double>> iterator = progressMap
										.entrySet().iterator();
								while (iterator.hasNext()) {
									Map.Entry<String, Double> entry = iterator
											.next();
									if (entry.getKey().equals(
											courseware.getCwId())) {
										courseware
												.setProgress(entry.getValue());
										iterator.remove();
										break;
									}
								}
							}

							// Saved under the courseId resolved from the response, which is the
							// same id used for the read-back at the end.
							CourseWareStore.saveCware(courseId, courseware);
							
							//保存视频详情
							CourseWareStore.saveCwareDetail(courseware);

							// formatDateTime returns its input unchanged when it does not match
							// the expected pattern, so unformatted text can reach the store.
							String watchDate = formatDateTime(courseware
									.getSpecialFlagDate());
							
							//保存用户的视频信息
							CourseWareStore.saveUserCware(uid, courseId, cwId,
									cwareUpdateTime, courseOpen, watchDate,
									download);
						}
					}
				} else if (jsonObject.has("code")
						&& "-8".equals(jsonObject.getString("code"))) {
					Logger2.info("GetCourseCwareResquest", "sid过期，请重新登录");
				}
			}
		} catch (Exception e) {
			// An exception stops the loop at the failing item; items saved before it stay in the
			// store.
			e.printStackTrace();
		}

		// The store is the main source. It is read even when the response failed or had another
		// code, so data saved by earlier responses is still returned.
		List<CourseGroup> result = CourseWareStore.getCwareGroups(courseId,
				uid);

		if (result == null || result.isEmpty()) {
			// In single-group mode every kept item goes into one group named "视频"; with no items
			// the result is an empty list rather than an empty group.
			if (!PageExtra.isSingleGroup()) {
				result = groupByCourse(groupByYearNameMap, courses);
			} else {
				result = new ArrayList<CourseGroup>();
				if (courses != null && !courses.isEmpty()) {
					CourseGroup group = new CourseGroup();
					group.setName("视频");
					group.setCwares(courses);
					result.add(group);
				}
			}
		}
		return result;
	}

	/**
	 * 免费试听
	 */
	public List<CourseGroup> parseFreeCwareJson(String json) {
		Map<String, String> groupByYearNameMap = new HashMap<String, String>();

		// 课程对应的视频
		List<CourseWare> courses = new ArrayList<CourseWare>();
		// 科目课程id
		String courseId = PageExtra.getSubjectId();
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject jsObj = new JSONObject(json);
				// optInt also accepts a numeric string, so both 1 and "1" pass.
				int code = jsObj.optInt("code");
				if (code == 1) {
					// 解密数据
					String encryptContent = jsObj.optString("paramValue");
					// The whole course payload sits encrypted in "paramValue"; the decrypted text
					// must be a JSON object with a "cwList" array, or the exception ends parsing.
					String decrypt = PasswordUtils.decrypt(encryptContent);

					JSONObject jsonObject = new JSONObject(decrypt);

					if (jsonObject.has("courseID")) {
						courseId = jsonObject.optString("courseID");
					}
					if (TextUtils.isEmpty(courseId)) {
						courseId = PageExtra.getSubjectId();
					}

					// 课程视频信息
					JSONArray cwList = jsonObject.getJSONArray("cwList");
					int length = cwList.length();
					if (length > 0) {
						for (int i = 0; i < length; i++) {
							CourseWare courseware = new CourseWare();
							JSONObject object = cwList.getJSONObject(i);

							// The get* calls throw when a field is missing, which ends the loop at
							// that item. Optional fields use opt* with defaults instead.
							String cwID = object.getString("cwID");
							courseware.setCYearName(object
									.getString("cYearName"));
							courseware.setCwId(cwID);
							
							courseware.setCwClassName(object.getString("cwareClassName"));
							courseware.setCwareClassId(object.getString("cwareClassID"));
							
							// 视频id
							courseware.setCwareId(object.getString("cwareID"));
							if (object.has("boardID")) {
								courseware.setBoardId(object.getString("boardID"));
							}
							String title = object.optString("cwareName", "");
							try {
								title = Html.fromHtml(title).toString().trim();
							} catch (Exception e) {
								e.printStackTrace();
							}
							courseware.setCwareName(title);
							// 视频图标
							courseware
									.setCwareImg(object.getString("cwareImg"));
							// 试听视频的播放路径
							courseware.setCwareUrl(object.getString("cwareUrl"));

							courseware.setMobileOpen(object
									.getString("mobileCourseOpen"));

							// 教师姓名
							String teacher = object.getString("teacherName");
							if (TextUtils.isEmpty(teacher)) {
								teacher = "网校名师";
							}
							courseware.setTeacherName(teacher);
							
							courseware.setCourseOpenExplain(object.optString("courseOpenExplain", ""));
							
							courseware.setPrompt(object.optString("prompt", ""));
							
							courseware.setOpenTime(object.optString("openTime", ""));
							
							courseware.setMobileTitle(object.optString("mobileTitle", ""));
							
							courseware.setHomeShowYear(object.optString("homeShowYear", "1"));

							// 课程分组
							String cYearName = courseware.getCYearName();
							if (!TextUtils.isEmpty(cYearName)
									&& !"null".equals(cYearName)
									&& !groupByYearNameMap
											.containsKey(cYearName)) {
								groupByYearNameMap.put(cYearName, cYearName);
							}

							// Unlike the paid path, every item is kept: there is no specialFlag
							// filter, no progress and no per-user record.
							courses.add(courseware);
							CourseWareStore.saveCware(courseId, courseware);
							
							//保存视频详情
							CourseWareStore.saveCwareDetail(courseware);
							
						}
					}
				} else {
					final String msg = jsObj.optString("msg");
					// Parsing runs on Volley's worker thread; the toast is shown on the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Shows the server's "msg" text. A missing message gives an empty
							// toast.
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Read back by course id only, without a user id, unlike the paid path.
		List<CourseGroup> result = CourseWareStore
				.getGroupsForCourse(courseId);
		if (result == null || result.isEmpty()) {
			result = groupByCourse(groupByYearNameMap, courses);
		}
		return result;
	}

	/** 比如： Tue Mar 04 18:17:25 CST 2014 */
	public static String formatDateTime(String time) {
		SimpleDateFormat format = new SimpleDateFormat(
				"EEE MMM dd HH:mm:ss z yyyy", Locale.US);
		try {
			Date date = format.parse(time);
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return f.format(date);
		} catch (ParseException ignored) {
		}
		return time;
	}

	/**
	 * Builds one group per distinct year name and then sorts the groups by name in descending
	 * order. If the map or the list is null or empty, it returns an empty list.
	 */
	public static List<CourseGroup> groupByCourse(
			Map<String, String> groupByYearNameMap, List<CourseWare> courses) {
		List<CourseGroup> groupList = new ArrayList<CourseGroup>();
		if (groupByYearNameMap != null && !groupByYearNameMap.isEmpty()
				&& courses != null && !courses.isEmpty()) {
			// group by year name
			CopyOnWriteArrayList<CourseWare> coursewareList = new CopyOnWriteArrayList<CourseWare>(
					courses);

			Set<Entry<String, String>> nameKeys = groupByYearNameMap.entrySet();
			Iterator<Entry<String, String>> it = nameKeys.iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				String cwareYearName = entry.getKey();
				CourseGroup group = new CourseGroup();
				List<CourseWare> courseList = new ArrayList<CourseWare>();
				group.setName(cwareYearName);
				
				for (CourseWare courseware : coursewareList) {
					if (cwareYearName.equals(courseware.getCYearName())) {
						courseList.add(courseware);
						coursewareList.remove(courseware);
					}
				}
				// Years with no matching item produce no group.
				if (!courseList.isEmpty()) {
					group.setCwares(courseList);
					groupList.add(group);
				}
			}
		}
		// 按分组名称倒序排列
		Comparator<CourseGroup> comparator = new Comparator<CourseGroup>() {
			@Override
			public int compare(CourseGroup lhs, CourseGroup rhs) {
				return compareGroups(lhs, rhs);
			}

			public int compareGroups(CourseGroup first, CourseGroup second) {
				String firstName = first.getName();
				String secondName = second.getName();
				int result = firstName.compareTo(secondName);
				// The sign is negated to reverse string order, so "2024" sorts before "2023".
				// Because the comparison is textual, "9" sorts before "10".
				return -result;
			}
		};
		Collections.sort(groupList, comparator);
		return groupList;
	}
}
