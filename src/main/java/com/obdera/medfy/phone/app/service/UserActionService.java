/*
 * Stores a user's video study progress in two local tables and turns those rows into JSON strings
 * for upload. saveAction queries by user and jyID, then either adds the new duration onto the
 * existing row through updateAction or inserts a new row. insertNewAction writes StudyActionRecord
 * rows to the second table. buildKcjyStr and buildVideoStr each read up to 100 rows for one user,
 * sorted by cwareID, so that consecutive rows of one group fold into a single JSON object. The
 * deleteOld methods remove rows by matching studyTime.
 */
package com.obdera.medfy.phone.app.service;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.classroom.cdelplayer.paper.StudyAction;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.course.entity.StudyActionRecord;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描 述：用户操作服务类 
 */
public class UserActionService {
	/**
	 * 构造课程进度学时参数
	 */
	public static String buildKcjyStr(String userID, String eduSubjectId) {
		// An empty user id gives the same "" result as a user with no rows.
		if (StringUtils.isEmpty(userID)) {
			return "";
		}
		JSONObject obj = new JSONObject();
		JSONArray kcjyStrArray = null;
		JSONObject className = null;
		JSONArray studyKcjyTime = null;
		String tempCwid = "";
		// Sorting by cwareID keeps rows of one courseware together, which the change-detection
		// loop below relies on. Within a group, studyTime DESC puts the latest row first.
		String selectSQL = "select cwareID,studyTime,videoPlayposition,duration,videoID,jyID,user_id from user_study_action where user_id = ? order by cwareID, studyTime DESC limit 0,100";
		// deviceID is "1" followed by the subject id, padded with zeros and cut to 10 characters.
		// For example, "42" becomes "142000000000" and then "1420000000". With no subject id it is
		// "1000000000".
		String subjectId = "1";
		if (StringUtils.isNotEmpty(eduSubjectId)) {
			subjectId += eduSubjectId + "000000000";
			subjectId = subjectId.substring(0, 10);
		} else {
			subjectId += "000000000";
		}
		try {
			Cursor cursor = DatabaseHelper.getInstance().query(selectSQL,
					new String[] { userID });
			// With no rows the cursor is closed and the method falls through to return "".
			if (cursor.getCount() > 0) {
				kcjyStrArray = new JSONArray();
				while (cursor.moveToNext()) {
					String cwareid = cursor.getString(0);
					if (StringUtils.isNotEmpty(cwareid)) {
						// A new cwareID starts a new group. The previous group is pushed to the
						// array only at this point, so a group's rows are complete before it is
						// added.
						if (!cwareid.equals(tempCwid)) {
							if (className != null) {
								kcjyStrArray.put(className);
							}
							className = new JSONObject();
							studyKcjyTime = new JSONArray();
							JSONObject studyKcjyTimeObj = new JSONObject();
							className.put("deviceID", subjectId);
							className.put("cwareID", cwareid);
							// The "last" fields come from the group's first row, which is its most
							// recent studyTime because of the DESC order.
							className.put("lastVideoID", cursor.getString(4));
							className.put("laststudyTime", cursor.getString(1));
							className.put("lastPlayPosition",
									cursor.getString(2));
							className.put("studyKcjyTime", studyKcjyTime);

							studyKcjyTime.put(studyKcjyTimeObj);
							studyKcjyTimeObj.put("jyID", cursor.getString(5));
							studyKcjyTimeObj.put("videoID", cursor.getString(4));
							studyKcjyTimeObj.put("studyTime",
									cursor.getString(1));
							studyKcjyTimeObj.put("videoPlayposition",
									cursor.getString(2));
							// The duration is converted to whole minutes plus one. For example,
							// 125 gives 125/60 + 1 = 3, and 0 gives 1. A non-numeric duration
							// throws, is caught below, and the method returns "".
							studyKcjyTimeObj.put("thisStudyTime",
									Integer.parseInt(cursor.getString(3)) / 60
											+ 1 + "");
							tempCwid = cwareid;
						} else {
							if (studyKcjyTime != null) {
								JSONObject studyKcjyTimeObj = new JSONObject();
								studyKcjyTime.put(studyKcjyTimeObj);
								studyKcjyTimeObj
										.put("jyID", cursor.getString(5));
								studyKcjyTimeObj.put("videoID",
										cursor.getString(4));
								studyKcjyTimeObj.put("studyTime",
										cursor.getString(1));
								studyKcjyTimeObj.put("videoPlayposition",
										cursor.getString(2));
								studyKcjyTimeObj.put("thisStudyTime",
										Integer.parseInt(cursor.getString(3))
												/ 60 + 1 + "");
							}
						}

					}
				}
				// The loop only flushes a group when the next one starts, so the final group is
				// added here.
				if (className != null) {
					kcjyStrArray.put(className);
				}
				obj.put("kcjyStr", kcjyStrArray);
				cursor.close();
				return obj.toString();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 构造视频参数
	 */
	public static String buildVideoStr(String userID, String eduSubjectId) {
		if (StringUtils.isEmpty(userID)) {
			return "";
		}
		JSONObject obj = new JSONObject();
		JSONArray videoStrArray = null;
		JSONObject videoStr = null;
		JSONArray timebaseArray = null;
		String tempCwid = "";
		String tempVideoID = "";
		String selectSQL = "select *  from user_study_action_new where uid = ? order by cwareID, studyTime DESC limit 0,100";
		String subjectId = "1";
		if (StringUtils.isNotEmpty(eduSubjectId)) {
			subjectId += eduSubjectId + "000000000";
			subjectId = subjectId.substring(0, 10);
		} else {
			subjectId += "000000000";
		}
		try {
			Cursor cursor = DatabaseHelper.getInstance().query(selectSQL,
					new String[] { userID });
			if (cursor.getCount() > 0) {
				videoStrArray = new JSONArray();
				while (cursor.moveToNext()) {
					StudyActionRecord record = new StudyActionRecord(cursor);
					String cwareid = record.getCwareId();
					String videoID = record.getVideoId();
					if (StringUtils.isNotEmpty(cwareid)) {
						// Here a group is a (cwareID, videoID) pair, not cwareID alone. Rows for a
						// new video in the same courseware still open a new object.
						if (!cwareid.equals(tempCwid)
								|| !videoID.equals(tempVideoID)) {
							// 获取json对象
							// 放入数组

							if (videoStr != null) {
								videoStrArray.put(videoStr);
							}

							videoStr = new JSONObject();
							timebaseArray = new JSONArray();
							JSONObject timebase = new JSONObject();

							videoStr.put("videoID", record.getVideoId());
							videoStr.put("cwareID", record.getCwareId());
							videoStr.put("deviceID", subjectId);
							videoStr.put("timebase", timebaseArray);

							// rangeStart is fixed at "0". rangeEnd is taken from the group's
							// first, most recent, record.
							videoStr.put("rangeStart", "0");
							videoStr.put("rangeEnd", record.getRangeEnd());

							timebaseArray.put(timebase);

							timebase.put("p1", record.getP1());
							timebase.put("p2", record.getP2());
							timebase.put("sp", record.getSp());
							timebase.put("timeStart", record.getTimeStart());
							timebase.put("timeEnd", record.getTimeEnd());
							tempVideoID = videoID;
							tempCwid = cwareid;
						} else {
							// Each further row of the same pair adds one timebase segment to the
							// current group's array.
							if (timebaseArray != null) {
								JSONObject timebase = new JSONObject();
								timebaseArray.put(timebase);
								timebase.put("p1", record.getP1());
								timebase.put("p2", record.getP2());
								timebase.put("sp", record.getSp());
								timebase.put("timeStart", record.getTimeStart());
								timebase.put("timeEnd", record.getTimeEnd());
							}
						}

					}
				}
				if (videoStr != null) {
					videoStrArray.put(videoStr);
				}
				obj.put("videoStr", videoStrArray);
				cursor.close();
				return obj.toString();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 保存用户观看视频操作记录
	 * 
	 */
	public static void insertAction(StudyAction action) {
		// A null action is ignored without touching the database.
		if (action != null) {
			try {
				DatabaseHelper.getInstance()
						.execSQL(
								"insert into user_study_action (cwareID,studyTime,videoPlayposition,duration,videoID,jyID,user_id) values (?,?,?,?,?,?,?)",
								new String[] { action.cwareId, action.studyTime,
										action.playPosition, action.duration + "", action.videoId,
										action.jyId, action.userId });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 查询用户观看视频操作记录
	 * 
	 */
	public static StudyAction queryAction(StudyAction action) {
		// Returns a new object with the caller's fields plus the stored duration. It returns null
		// when no row matches or the query fails.
		StudyAction actions = null;
		if (action != null) {
			try {
				Cursor cursor = DatabaseHelper.getInstance()
						.query("select duration from user_study_action where user_id = ? and jyID = ?",
								new String[] { action.userId, action.jyId });
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						actions = new StudyAction();
						actions.cwareId = action.cwareId;
						actions.duration = cursor.getString(0);
						actions.jyId = action.jyId;
						actions.studyTime = action.studyTime;
						actions.userId = action.userId;
						actions.videoId = action.videoId;
						actions.playPosition = action.playPosition;
					}
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return actions;
	}

	/**
	 * 更新用户观看视频操作记录
	 * 
	 */
	public static void updateAction(StudyAction dbAction,
			StudyAction action) {
		// The stored and new durations are summed. For example, "300" + "120" is written as "420".
		// If either value fails to parse, dbduration stays 0 and 0 is written.
		int dbduration = 0;
		// Both arguments must be non-null; saveAction provides this by passing only a non-null
		// query result.
		String[] selectionArgs = new String[] { action.userId, action.jyId };
		ContentValues values = new ContentValues();
		values.put("cwareID", action.cwareId);
		try {
			int duration = Integer.parseInt(action.duration);
			dbduration = Integer.parseInt(dbAction.duration)
					+ duration;
		} catch (Exception e) {
			Logger2.error("UserActionService", "NumberFormatException");
		}

		values.put("duration", dbduration + "");
		values.put("jyID", action.jyId);
		values.put("studyTime", action.studyTime);
		values.put("user_id", action.userId);
		values.put("videoID", action.videoId);
		values.put("videoPlayposition", action.playPosition);
		// The update hits every row with this user and jyID. If none is changed, the action is
		// inserted instead, so a row removed after queryAction is still recorded.
		int updateCount = DatabaseHelper.getInstance().update("user_study_action", values,
				"user_id = ? and jyID = ?", selectionArgs);
		if (updateCount <= 0) {
			insertAction(action);
		}

	}

	/**
	 * 保存用户观看视频操作记录，已有记录时累加时长
	 */
	public static void saveAction(StudyAction action) {
		if (action != null) {
			// The query must run first, because the update needs the stored duration to accumulate
			// onto.
			StudyAction dbAction = queryAction(action);
			if (dbAction != null) {
				updateAction(dbAction, action);
			} else {
				insertAction(action);
			}
		}
	}

	public static void deleteOldRecords(String uid) {
		if (StringUtils.isNotEmpty(uid)) {
			try {
				DatabaseHelper
						.getInstance()
						.execSQL(
								"delete from user_study_action where user_id = ? and studyTime in (select studyTime from user_study_action order by cwareID, studyTime DESC limit 100)",
								new Object[] { uid });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 保存新的视频播放进度记录 */
	public static void insertNewAction(StudyActionRecord record) {
		if (record != null) {
			try {
				// Column names and values come entirely from StudyActionRecord.toContentValues.
				DatabaseHelper.getInstance().insert("user_study_action_new",
						null, record.toContentValues());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void deleteOldNewRecords(String uid) {
		if (StringUtils.isNotEmpty(uid)) {
			try {
				DatabaseHelper
						.getInstance()
						.execSQL(
								"delete from user_study_action_new where uid = ? and studyTime in (select studyTime from user_study_action_new order by cwareID, studyTime DESC limit 100)",
								new Object[] { uid });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
