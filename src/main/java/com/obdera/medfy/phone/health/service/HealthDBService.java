/*
 * Reads and writes the health module's local SQLite tables through one database handle, which the
 * constructor takes from the shared MedSafeOpenHelper instance. Most saves check before they
 * insert: a private has... query looks for a row with the same key, and the matching private
 * insert... runs only when none is found. Rows tied to a user are filtered by userid, and when no
 * user id is given most methods fall back to the literal user 0. Click and selection state lives
 * in isClicked columns: the mark, reset and update methods write 0 or 1, and the get and is
 * methods turn a stored 1 into true. When nothing matches, single-row lookups return null, an
 * empty object or a default value.
 */
package com.obdera.medfy.phone.health.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.faq.db.MedSafeOpenHelper;
import com.obdera.medfy.phone.faq.entity.UserInfo;
import com.obdera.medfy.phone.health.entity.Category;
import com.obdera.medfy.phone.health.entity.MenstualDisaseEntity;
import com.obdera.medfy.phone.health.entity.MyBodyInfo;
import com.obdera.medfy.phone.health.entity.News;
import com.obdera.medfy.phone.health.entity.PrencyItem;
import com.obdera.medfy.phone.health.entity.QuesInfo;
import com.obdera.medfy.phone.health.entity.QuesOptionInfo;
import com.obdera.medfy.phone.health.entity.QuestionResult;
import com.obdera.medfy.phone.health.entity.RecordIndex;
import com.obdera.medfy.phone.health.entity.UserData;
import com.obdera.medfy.phone.health.entity.WeightPlan;

import java.util.ArrayList;
import java.util.List;

public class HealthDBService {

	private Context context;
	/**
	 * Every method shares this handle; it is fetched once when the service is built, not per call.
	 */
	private SQLiteDatabase database;

	public HealthDBService(Context context) {
		this.context = context;
		// The helper is obtained through its static getInstance, so every HealthDBService built
		// from any Context shares the database object that helper hands out.
		database = MedSafeOpenHelper.getInstance(this.context).getDatabase();
	}

	/**
	 * 获取用户信息。
	 */
	public UserInfo getUserInfo() {
		// Falls back to a fresh UserInfo if the query gives null, so callers never receive null
		// from this method.
		UserInfo info = queryUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		return info;
	}

	/**
	 * 获取用户信息
	 */
	public UserInfo queryUserInfo() {
		// This object is returned even when USER_INFO2 has no rows, in which case every field
		// keeps its default.
		UserInfo user = new UserInfo();
		Cursor cursor = database.rawQuery(
				"select nickname,latestmenstruation,menstruationnumber,menstruationperiod,password,row1 from USER_INFO2", null);
		// Only the first row is read. The order of the select list fixes cursor indexes 0 to 5, so
		// any column added to it must keep them aligned; the row1 column feeds the user image URL.
		if (cursor.moveToNext()) {
			user.setNickname(cursor.getString(0) );
			user.setLatestmenstruation(cursor.getString(1));
			user.setMenstruationnumber(cursor.getInt(2));
			user.setMenstruationperiod(cursor.getInt(3));
			user.setPassword(cursor.getString(4));
			user.setUserImgUrl(cursor.getString(5));

		}
		cursor.close();
		return user;
	}

	/**
	 * 获取已选中选项的答案
	 * 
	 * @param testid
	 * @param userid
	 * @return
	 */
	public String getTestAnswers(String testid, String userid) {
		StringBuilder sb = new StringBuilder();
		List<String> args = new ArrayList<String>();
		// Only options marked selected are collected; the test id is bound as a parameter, while
		// the anonymous user is matched with the literal 0.
		sb.append("select answer from TEST_EXAMINFO where isClicked='1' and testid=?");
		args.add(String.valueOf(testid));
		if (StringUtils.isNotNull(userid)) {
			sb.append(" and userid=?");
			args.add(userid);
		} else {
			sb.append(" and userid=0");
		}
		Cursor cursor = database.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
		StringBuilder sbStr = new StringBuilder();
		// Each answer is followed by two HTML line breaks, so selected answers A and B give
		// "A<br><br>B<br><br>"; with no selected options the result is an empty string.
		while (cursor.moveToNext()) {
			int id = cursor.getColumnIndex("answer");
			String answer = cursor.getString(id);
			sbStr.append(answer);
			sbStr.append("<br><br>");
		}
		cursor.close();
		return sbStr.toString();
	}

	/**
	 * 测试
	 * 
	 * @param uid
	 * @return
	 */
	public List<MenstualDisaseEntity> getTestInfoList(String uid) {
		List<MenstualDisaseEntity> appList = new ArrayList<MenstualDisaseEntity>();
		StringBuilder sql = new StringBuilder();
		sql.append("select * from TEST_INFO where userid=?");
		// The single placeholder is always bound, either to the caller's id or to "0" when no user
		// is given.
		String userid = "0";
		if (StringUtils.isNotNull(uid) ) {
			userid = uid + "";
		}
		// Newest tests come first by updatetime.
		sql.append(" order by updatetime desc");
		Cursor cursor = database.rawQuery(sql.toString(), new String[] { userid });
		while (cursor.moveToNext()) {
			MenstualDisaseEntity entity = new MenstualDisaseEntity();
			int id = cursor.getColumnIndex("testname");
			String testname = cursor.getString(id);
			id = cursor.getColumnIndex("updatetime");
			String updatetime = cursor.getString(id);
			id = cursor.getColumnIndex("status");
			String status = cursor.getString(id);
			id = cursor.getColumnIndex("sequence");
			String sequence = cursor.getString(id);
			id = cursor.getColumnIndex("testid");
			String testid = cursor.getString(id);
			id = cursor.getColumnIndex("rowNum");
			String rowNum = cursor.getString(id);
			id = cursor.getColumnIndex("isClicked");
			int isClicked = cursor.getInt(id);
			entity.setTestname(testname);
			entity.setUpdatetime(updatetime);
			entity.setStatus(status);
			entity.setSequence(sequence);
			entity.setTestid(testid);
			boolean b = false;
			// A stored 1 sets the entity's new flag through setNew; any other value leaves it
			// false.
			if (isClicked == 1) {
				b = true;
			}
			entity.setNew(b);
			entity.setRowNum(rowNum);
			appList.add(entity);
		}
		cursor.close();
		return appList;
	}

	/**
	 * 标注测试已点击
	 * 
	 * @param entity
	 * @param uid
	 */
	public void markTestClicked(MenstualDisaseEntity entity, String uid) {
		if (entity == null)
			return;
		StringBuffer sb = new StringBuffer();
		List<String> args = new ArrayList<String>();
		// Flags the test as clicked for this user, or for user '0' when none is given;
		// isTestClicked reads the same flag back.
		sb.append("update TEST_INFO set isClicked='1' where testid=?");
		args.add(String.valueOf(entity.getTestid()));
		if (StringUtils.isNotNull(uid)) {
			sb.append(" and userid=?");
			args.add(uid);
		} else {
			sb.append(" and userid='0'");
		}
		database.execSQL(sb.toString(), args.toArray(new Object[args.size()]));
	}

	/**
	 * 保存健康测试信息到本地数据库
	 * 
	 * @param uid
	 * @param itemType
	 * @param test
	 */
	public void saveTestInfo(String uid, String itemType, MenstualDisaseEntity test) {
		if (test == null)
			return;
		// Deduplicates on test id plus user, so saving the same test twice leaves one row and
		// keeps that row's existing isClicked value.
		if (hasTestInfo(uid, test.getTestid())) {
			return;
		} else {
			insertTestInfo(test, uid);
		}
	}

	/**
	 * 判断是否已经有测试信息
	 * 
	 * @param userid
	 * @param categoryid
	 * @return
	 */
	private boolean hasTestInfo(String userid, String categoryid) {
		StringBuffer sb = new StringBuffer();
		List<String> args = new ArrayList<String>();
		sb.append("select _id from TEST_INFO where testid=?");
		args.add(String.valueOf(categoryid));
		if (StringUtils.isNotNull(userid)) {
			sb.append(" and userid=?");
			args.add(userid);
		} else {
			sb.append(" and userid='0'");
		}
		Cursor cursor = database.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
		// Any matching row counts as present; the row content itself is never read.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * 插入测试信息到本地数据库
	 * 
	 * @param test
	 * @param uid
	 */
	private void insertTestInfo(MenstualDisaseEntity test, String uid) {
		if (database == null || test == null)
			return;
		String userid = "0";
		if (StringUtils.isNotNull(uid)) {
			userid = uid + "";
		}
		// A newly stored test starts with isClicked set to 0, so it reads as not clicked until
		// markTestClicked runs.
		Object[] bindArgs = { userid, test.getTestid(), test.getTestname(), test.getUpdatetime(), "0" };
		database.execSQL(
				"insert into TEST_INFO (userid,testid,testname,updatetime,isClicked) values (?,?,?,?,?)",
				bindArgs);
	}

	/**
	 * 保存问题选项到本地数据库
	 * 
	 * @param uid
	 * @param itemType
	 * @param option
	 */
	public void saveQuesOption(String uid, String itemType, QuesOptionInfo option) {
		if (option == null)
			return;
		// Duplicate handling for options happens inside insertQuesOption, after the user id has
		// been resolved.
		insertQuesOption(option, uid);
	}

	/**
	 * 插入问题选项到本地数据库
	 * 
	 * @param option
	 * @param uid
	 */
	private void insertQuesOption(QuesOptionInfo option, String uid) {
		if (database == null || option == null)
			return;
		String userid = "0";
		if (StringUtils.isNotNull(uid)) {
			userid = uid + "";
		}
		// The check runs with the already-resolved user id, so with no user it looks among rows
		// stored under "0"; an option is identified by test, question and value together.
		boolean hasOption = hasQuesOption(userid, option.getTestid(), option.getQuestionid(), option.getQuesvalue());
		if (hasOption)
			return;
		// New options get no isClicked value here; they become selected only through
		// updateQuesOptionChecked.
		Object[] bindArgs = { userid, option.getQuesoption(), option.getQuesvalue(), option.getAnswer(),
				option.getQuestionid(), option.getTestid() };
		database.execSQL(
				"insert into TEST_EXAMINFO (userid,quesoption,quesvalue,answer,questionid,testid) values (?,?,?,?,?,?)",
				bindArgs);
	}

	/**
	 * 判断是否已经有这条问题选项
	 * 
	 * @param userid
	 * @param testid
	 * @param quesid
	 * @param quesvalue
	 * @return
	 */
	private boolean hasQuesOption(String userid, String testid, String quesid, String quesvalue) {
		StringBuffer sb = new StringBuffer();
		List<String> args = new ArrayList<String>();
		sb.append("select _id from TEST_EXAMINFO where testid=? and questionid=? and quesvalue=?");
		args.add(String.valueOf(testid));
		args.add(String.valueOf(quesid));
		args.add(String.valueOf(quesvalue));
		// Unlike the other has... checks, there is no else clause adding a user-0 filter; its one
		// caller passes an id already set to "0" when no user was given.
		if (StringUtils.isNotNull(userid)) {
			sb.append(" and userid=?");
			args.add(userid);
		}
		Cursor cursor = database.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * 保存问题到本地数据库
	 * 
	 * @param uid
	 * @param testid
	 * @param info
	 */
	public void saveQuesInfo(String uid, String testid, QuesInfo info) {
		if (info == null)
			return;
		// Questions are deduplicated by test, question id and user, so each question is stored
		// once per test and user.
		if (hasQuesInfo(uid, testid, info.getQuestionid())) {
			return;
		} else {
			insertQuesInfo(uid, testid, info);
		}
	}

	/**
	 * 判断是否已经有问题
	 * 
	 * @param userid
	 * @param testid
	 * @param quesid
	 * @return
	 */
	private boolean hasQuesInfo(String userid, String testid, String quesid) {
		StringBuffer sb = new StringBuffer();
		List<String> args = new ArrayList<String>();
		sb.append("select _id from TEST_QUES_EXAMINFO where testid=? and questionid=?");
		args.add(String.valueOf(testid));
		args.add(String.valueOf(quesid));
		if (StringUtils.isNotNull(userid)) {
			sb.append(" and userid=?");
			args.add(userid);
		} else {
			sb.append(" and userid='0'");
		}
		Cursor cursor = database.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * 插入问题到本地数据库
	 * 
	 * @param uid
	 * @param testid
	 * @param ques
	 */
	private void insertQuesInfo(String uid, String testid, QuesInfo ques) {
		if (ques == null)
			return;
		String userid = "0";
		if (StringUtils.isNotNull(uid)) {
			userid = uid + "";
		}
		// The test id comes from the parameter rather than from the QuesInfo, and it sits sixth to
		// match the column list in the insert.
		Object[] bindArgs = { ques.getCreatetime(), ques.getContent(), ques.getStatus(), ques.getOptnum(),
				ques.getViewtypename(), testid, ques.getQuestypeid(), ques.getQuestionid(), userid };
		database.execSQL(
				"insert into TEST_QUES_EXAMINFO (createtime,content,status,optnum,viewtypename,testid,questypeid,questionid,userid) values (?,?,?,?,?,?,?,?,?)",
				bindArgs);
	}

	/**
	 * 判断问题选项是否已点击
	 * 
	 * @param testid
	 * @param userid
	 * @param questionid
	 * @param qusevaluse
	 * @return
	 */
	public boolean isQuesOptionChecked(String testid, String userid, String questionid, String qusevaluse) {
		StringBuffer sb = new StringBuffer();
		List<String> args = new ArrayList<String>();
		sb.append("select isClicked from TEST_EXAMINFO where testid=? and questionid=? and quesvalue=?");
		args.add(String.valueOf(testid));
		args.add(String.valueOf(questionid));
		args.add(String.valueOf(qusevaluse));
		if (StringUtils.isNotNull(userid)) {
			sb.append(" and userid=?");
			args.add(userid);
		} else {
			sb.append(" and userid=0");
		}
		Cursor cursor = database.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
		boolean b = false;
		// All matching rows are walked and the last one's flag is kept, so when duplicates exist
		// the last row returned decides the result.
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			// 以最后一条记录为准
			b = id == 1;
		}
		cursor.close();
		return b;
	}

	/**
	 * Returns every stored question for a test and user in whatever order SQLite returns them,
	 * since no order by is applied. The testid parameter is reassigned from each row, which equals
	 * the filter value anyway.
	 */
	public List<QuesInfo> getQuesInfoList(String testid, String uid) {
		List<QuesInfo> quesList = new ArrayList<QuesInfo>();
		StringBuffer sb = new StringBuffer();
		List<String> args = new ArrayList<String>();
		sb.append("select * from TEST_QUES_EXAMINFO where testid=?");
		args.add(String.valueOf(testid));
		if (StringUtils.isNotNull(uid) ) {
			sb.append(" and userid=?");
			args.add(uid);
		} else {
			sb.append(" and userid='0'");
		}
		Cursor cursor = database.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
		while (cursor.moveToNext()) {
			QuesInfo info = new QuesInfo();
			int id = cursor.getColumnIndex("createtime");
			String createtime = cursor.getString(id);
			id = cursor.getColumnIndex("content");
			String content = cursor.getString(id);
			id = cursor.getColumnIndex("status");
			String status = cursor.getString(id);
			id = cursor.getColumnIndex("optnum");
			String optnum = cursor.getString(id);
			id = cursor.getColumnIndex("viewtypename");
			String viewtypename = cursor.getString(id);
			id = cursor.getColumnIndex("testid");
			testid = cursor.getString(id);
			id = cursor.getColumnIndex("questypeid");
			String questypeid = cursor.getString(id);
			id = cursor.getColumnIndex("questionid");
			String questionid = cursor.getString(id);
			info.setCreatetime(createtime);
			info.setContent(content);
			info.setStatus(status);
			info.setOptnum(optnum);
			info.setViewtypename(viewtypename);
			info.setTestid(testid);
			info.setQuestypeid(questypeid);
			info.setQuestionid(questionid);
			quesList.add(info);
		}
		cursor.close();
		return quesList;
	}

	/**
	 * 问题选项
	 */
	public List<QuesOptionInfo> getQuesOptionList(String testid, String uid, String questionid) {
		List<QuesOptionInfo> quesList = new ArrayList<QuesOptionInfo>();
		StringBuffer sb = new StringBuffer();
		List<String> args = new ArrayList<String>();
		// Lists every option of one question for a test and user; rows come back in the order
		// SQLite returns them.
		sb.append("select * from TEST_EXAMINFO where testid=? and questionid=?");
		args.add(String.valueOf(testid));
		args.add(String.valueOf(questionid));
		if (StringUtils.isNotNull(uid)) {
			sb.append(" and userid=?");
			args.add(uid);
		} else {
			sb.append(" and userid='0'");
		}
		Cursor cursor = database.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
		while (cursor.moveToNext()) {
			QuesOptionInfo info = new QuesOptionInfo();
			int id = cursor.getColumnIndex("quesoption");
			String quesoption = cursor.getString(id);
			id = cursor.getColumnIndex("sequence");
			String sequence = cursor.getString(id);
			id = cursor.getColumnIndex("quesvalue");
			String quesvalue = cursor.getString(id);
			id = cursor.getColumnIndex("answer");
			String answer = cursor.getString(id);
			id = cursor.getColumnIndex("questionid");
			questionid = cursor.getString(id);
			id = cursor.getColumnIndex("isClicked");
			int isClicked = cursor.getInt(id);
			// The test id comes from the argument, while questionid is read back from the row.
			info.setTestid(testid);
			info.setQuesoption(quesoption);
			info.setSequence(sequence);
			info.setQuesvalue(quesvalue);
			info.setAnswer(answer);
			info.setQuestionid(questionid);
			boolean b = false;
			// A stored 1 maps to checked; any other value, including 0 from
			// clearQuesOptionChecked, maps to unchecked.
			if (isClicked == 1) {
				b = true;
			}
			info.setChecked(b);
			quesList.add(info);
		}
		cursor.close();
		return quesList;
	}

	/**
	 * Gives single-choice behaviour: all options of the question are cleared first, then the
	 * chosen value is set. Swapping the two calls would wipe the new selection. For example, with
	 * options A and B and A selected, choosing B runs clear (A=0, B=0) and then set (B=1).
	 */
	public void updateQuesOptionChecked(String uid, String testid, QuesOptionInfo option) {
		if (option == null)
			return;
		// 清空问题选项已选中
		clearQuesOptionChecked(uid, option.getQuestionid(), testid);
		// 设置当前选项已选中
		setQuesOptionChecked(testid, option.getQuestionid(), uid, option.getQuesvalue());
	}

	/**
	 * 清空问题选项已选中
	 * 
	 * @param userid
	 * @param questionid
	 * @param testid
	 */
	private void clearQuesOptionChecked(String userid, String questionid, String testid) {
		StringBuffer sb = new StringBuffer();
		List<String> args = new ArrayList<String>();
		// Resets every option of this question for the user to 0, whichever one was selected
		// before.
		sb.append("update TEST_EXAMINFO set isClicked='0' where testid=? and questionid=?");
		args.add(String.valueOf(testid));
		args.add(String.valueOf(questionid));
		if (StringUtils.isNotNull(userid)) {
			sb.append(" and userid=?");
			args.add(userid);
		} else {
			sb.append(" and userid=0");
		}
		database.execSQL(sb.toString(), args.toArray(new Object[args.size()]));
	}

	private void setQuesOptionChecked(String testid, String questionid, String userid, String quesvalue) {
		StringBuffer sb = new StringBuffer();
		List<String> args = new ArrayList<String>();
		// Sets to 1 only the option rows whose value matches; if the value is not stored, nothing
		// changes and the question is left with no selection.
		sb.append("update TEST_EXAMINFO set isClicked='1' where testid=? and questionid=?"
				+ " and quesvalue=?");
		args.add(String.valueOf(testid));
		args.add(String.valueOf(questionid));
		args.add(String.valueOf(quesvalue));
		if (StringUtils.isNotNull(userid)) {
			sb.append(" and userid=?");
			args.add(userid);
		} else {
			sb.append(" and userid=0");
		}
		database.execSQL(sb.toString(), args.toArray(new Object[args.size()]));
	}

	/**
	 * 身材维度
	 * 
	 * @param uid
	 * @param type
	 * @param height
	 * @return
	 */
	public MyBodyInfo getBodyInfo(String uid, String type, String height) {
		// Stays null when no row matches; with several matches the loop overwrites it, so the last
		// row read wins.
		MyBodyInfo bodyinfo = null;
		StringBuffer sql = new StringBuffer();
		List<String> args = new ArrayList<String>();
		sql.append("select * from BODYINFO");
		sql.append(" where " + " type=?");
		args.add(String.valueOf(type));
		// uid and height narrow the search only when given; without them, a row of that type from
		// any user or height can match.
		if (StringUtils.isNotNull(uid) ) {
			sql.append(" and " + " uid=?");
			args.add(uid);
		}
		if (StringUtils.isNotNull(height)) {
			sql.append(" and " + " height=?");
			args.add(height);
		}
		Cursor cursor = database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
		while (cursor.moveToNext()) {
			bodyinfo = new MyBodyInfo();
			int id = cursor.getColumnIndex("height");
			// The height argument is overwritten with the stored value for each row.
			height = cursor.getString(id);
			id = cursor.getColumnIndex("bodycare");
			String bodycare = cursor.getString(id);
			id = cursor.getColumnIndex("standardbody");
			String standardbody = cursor.getString(id);
			id = cursor.getColumnIndex("chest");
			String chest = cursor.getString(id);
			id = cursor.getColumnIndex("waist");
			String waist = cursor.getString(id);
			id = cursor.getColumnIndex("hip");
			String hip = cursor.getString(id);
			id = cursor.getColumnIndex("ham");
			String ham = cursor.getString(id);
			id = cursor.getColumnIndex("shank");
			String shank = cursor.getString(id);

			bodyinfo.setHeight(height);
			// Column names differ from the entity: bodycare feeds bodyweight and standardbody
			// feeds standardweight. updateBodyInfo and insertBodyInfo use the same mapping.
			bodyinfo.setBodyweight(bodycare);
			bodyinfo.setStandardweight(standardbody);
			bodyinfo.setChest(chest);
			bodyinfo.setWaist(waist);
			bodyinfo.setHip(hip);
			bodyinfo.setHam(ham);
			bodyinfo.setShank(shank);
		}
		cursor.close();
		return bodyinfo;
	}

	/**
	 * 更新该用户type为1的身材记录
	 * 
	 * @param info
	 * @return 更新的行数
	 */
	public int updateBodyInfo(MyBodyInfo info) {
		// The where clause targets only rows of type "1", but the values write info.getType(), so
		// an update with another type leaves that row outside the set this method updates next
		// time. A return of 0 means no type-1 row exists for the uid.
		String[] condition = { info.getUid(), "1" };
		ContentValues values = new ContentValues();
		values.put("type", info.getType());
		values.put("height", info.getHeight());
		values.put("bodycare", info.getBodyweight());
		values.put("standardbody", info.getStandardweight());
		values.put("chest", info.getChest());
		values.put("waist", info.getWaist());
		values.put("hip", info.getHip());
		values.put("ham", info.getHam());
		values.put("shank", info.getShank());
		return database.update("BODYINFO", values, "uid= ? and type=?", condition);

	}

	public void insertBodyInfo(MyBodyInfo info) {
		if (info == null)
			return;
		// Nothing checks for duplicates, so inserting twice for the same uid and type stores two
		// rows, and getBodyInfo then returns whichever of them is read last.
		Object[] bindArgs = { info.getUid(), info.getType(), info.getHeight(), info.getBodyweight(),
				info.getStandardweight(), info.getChest(), info.getWaist(), info.getHip(), info.getHam(),
				info.getShank() };
		database.execSQL("insert into BODYINFO(uid,type,height,bodycare,standardbody,chest,waist,hip,ham,shank)"
				+ " values (?,?,?,?,?,?,?,?,?,?)", bindArgs);
	}

	/**
	 * 记录详情页面数据指数
	 * 
	 * @param jingqitype
	 * @param dayest
	 * @return
	 */
	public RecordIndex getRecordIndex(String jingqitype, String dayest) {
		RecordIndex recordindex = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select * from RECORDZHISHU");
		sql.append(" where jingqitype=? and dayest=?");
		// String.valueOf turns a null argument into the text "null", so a null type or day matches
		// no real row and the method returns null.
		Cursor cursor = database.rawQuery(sql.toString(),
				new String[] { String.valueOf(jingqitype), String.valueOf(dayest) });
		while (cursor.moveToNext()) {
			recordindex = new RecordIndex();
			int id = cursor.getColumnIndex("jingqitype");
			String rowJingqitype = cursor.getString(id);
			id = cursor.getColumnIndex("dayest");
			String rowDayest = cursor.getString(id);
			id = cursor.getColumnIndex("lostwgindex");
			String lostwgindex = cursor.getString(id);
			id = cursor.getColumnIndex("lostwgrating");
			String lostwgrating = cursor.getString(id);
			id = cursor.getColumnIndex("skinindex");
			String skinindex = cursor.getString(id);
			id = cursor.getColumnIndex("skinrating");
			String skinrating = cursor.getString(id);
			// Integer.valueOf parses the stored text; a null or non-numeric value throws
			// NumberFormatException.
			recordindex.setPeriodtype(Integer.valueOf(rowJingqitype));
			recordindex.setDayest(Integer.valueOf(rowDayest));
			recordindex.setLostwgindex(lostwgindex);
			recordindex.setLostwgrating(lostwgrating);
			recordindex.setSkinindex(skinindex);
			recordindex.setSkinrating(skinrating);
		}
		cursor.close();
		return recordindex;
	}

	/**
	 * 身材详情页面数据指数
	 * 
	 * @param jie
	 * @param date
	 * @return
	 */
	public WeightPlan getWeightPlan(int jie, int date) {
		WeightPlan weightplan = null;
		StringBuffer sql = new StringBuffer();
		sql.append("select * from WEIGHT_PLAN");
		// The ints are spliced into the SQL as quoted literals: for example, jie 2 and date 15
		// give period='2' and day='15'.
		sql.append(" where period='" + jie + "' and day='" + date + "'");
		Cursor cursor = database.rawQuery(sql.toString(), null);
		// Returns null when no plan matches; with several matches the last row read wins.
		while (cursor.moveToNext()) {
			weightplan = new WeightPlan();
			int id = cursor.getColumnIndex("diet");
			String diet = cursor.getString(id);
			id = cursor.getColumnIndex("sport");
			String sport = cursor.getString(id);
			id = cursor.getColumnIndex("prompt");
			String prompt = cursor.getString(id);

			weightplan.setDiets(diet);
			weightplan.setSports(sport);
			weightplan.setPrompts(prompt);
		}
		cursor.close();
		return weightplan;
	}

	/**
	 * 获取类别列表
	 * 
	 * @param itemType
	 */
	public List<Category> getCategoryList(String itemType) {
		List<Category> appList = new ArrayList<Category>();
		StringBuffer sql = new StringBuffer();
		// args stays null when no item type is given, and rawQuery accepts null for a statement
		// with no placeholders.
		String[] args = null;
		sql.append("select * from COMMON_CATEGORY_INFO");
		if (StringUtils.isNotNull(itemType) ) {
			sql.append(" where itemtype=?");
			args = new String[] { itemType };
		}
		// Categories are listed newest first by updatetime.
		sql.append(" order by updatetime desc");
		Cursor cursor = database.rawQuery(sql.toString(), args);
		while (cursor.moveToNext()) {
			Category category = new Category();
			int id = cursor.getColumnIndex("id");
			String cateid = cursor.getString(id);
			id = cursor.getColumnIndex("updatetime");
			String updatetime = cursor.getString(id);
			id = cursor.getColumnIndex("rowNum");
			String rowNum = cursor.getString(id);
			id = cursor.getColumnIndex("classname");
			String classname = cursor.getString(id);
			id = cursor.getColumnIndex("isClicked");
			int isClicked = cursor.getInt(id);
			category.setId(cateid);
			category.setUpdatetime(updatetime);
			category.setRowNum(rowNum);
			category.setClassname(classname);
			boolean b = false;
			if (isClicked == 1) {
				b = true;
			}
			category.setChecked(b);
			appList.add(category);
		}
		cursor.close();
		return appList;
	}

	/**
	 * 重置所有栏目均未选中
	 */
	public void resetCategoryChecked() {
		// Clears the flag on every category, regardless of item type or user; calling this before
		// markCategoryChecked leaves exactly the marked id selected.
		String sql = "update COMMON_CATEGORY_INFO set isClicked=0";
		database.execSQL(sql);
	}

	/**
	 * 标注栏目已选中
	 * 
	 * @param id
	 */
	public void markCategoryChecked(String id) {
		String sql = "update COMMON_CATEGORY_INFO set isClicked=1 where id=?";
		// Marks every category row with this id, across all item types.
		database.execSQL(sql, new Object[] { String.valueOf(id) });
	}

	public PrencyItem getPrencyItem(int week) {
		PrencyItem prencyItem = null;
		// The week is spliced in as a quoted literal, so week 12 compares against '12', the same
		// text insertPrencyItem stores.
		String sql = "select * from PRECNY_TIPS where week='" + week + "'";
		Cursor cursor = database.rawQuery(sql, null);
		// Returns null for a week with no tips; with duplicate rows the last one read wins.
		while (cursor.moveToNext()) {
			prencyItem = new PrencyItem();
			int id = cursor.getColumnIndex("week");
			int noweek = cursor.getInt(id);
			id = cursor.getColumnIndex("expectations");
			String expectations = cursor.getString(id);
			id = cursor.getColumnIndex("imagePath");
			String imagePath = cursor.getString(id);
			id = cursor.getColumnIndex("points");
			String points = cursor.getString(id);
			id = cursor.getColumnIndex("reminder");
			String reminder = cursor.getString(id);
			id = cursor.getColumnIndex("tips");
			String tips = cursor.getString(id);
			prencyItem.setExpectations(expectations);
			prencyItem.setImagePath(imagePath);
			prencyItem.setPoints(points);
			prencyItem.setReminder(reminder);
			prencyItem.setTips(tips);
			prencyItem.setWeek(noweek);
		}
		cursor.close();
		return prencyItem;
	}

	public void insertPrencyItem(PrencyItem prency) {
		if (prency == null)
			return;
		ContentValues values = new ContentValues();
		// The week is stored as text, so 12 becomes "12" and matches the literal getPrencyItem
		// builds.
		values.put("week", "" + prency.getWeek());
		values.put("expectations", prency.getExpectations());
		values.put("imagePath", prency.getImagePath());
		values.put("points", prency.getPoints());
		values.put("reminder", prency.getReminder());
		values.put("tips", prency.getTips());
		// The row id returned by insert is ignored, and nothing checks for duplicates by week.
		database.insert("PRECNY_TIPS", null, values);
	}

	/**
	 * 每天的体温值
	 * 
	 * @param date
	 * @return
	 */
	public float getTemperature(String date) {
		// Stays 0 when no calendar row exists for the date.
		float temperatureValue = 0;
		String sql = "select temperature from CALENDAR2 where date = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { date });
		// Only the first matching row is read.
		if (cursor.moveToNext()) {
			temperatureValue = cursor.getFloat(0);
		}
		cursor.close();
		return temperatureValue;
	}

	/**
	 * 查询已经录入的数据
	 * 
	 * @param date
	 * @return
	 */
	public UserData getUserData(String date) {
		// Filled in with the date beforehand, so the caller gets a non-null object even when
		// nothing was recorded for that day.
		UserData data = new UserData();
		data.setDate(date);
		String sql = "select date,temperature,mood from CALENDAR2 where date=?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(date) });
		while (cursor.moveToNext()) {
			// Rows with a null or empty temperature are skipped, so a day with only a mood entry
			// returns the date-only object; otherwise the last qualifying row wins.
			if (cursor.getString(cursor.getColumnIndex("temperature")) == null
					|| cursor.getString(cursor.getColumnIndex("temperature")).equals("")) {
				continue;
			}
			String moodstr = cursor.getString(cursor.getColumnIndex("mood"));
			data = new UserData(cursor.getString(cursor.getColumnIndex("date")), cursor.getString(cursor
					.getColumnIndex("temperature")), moodstr);
		}
		cursor.close();
		return data;
	}

	/**
	 * 根据日期获取体温
	 * 
	 * @param date
	 * @return
	 */
	public String getTemperatureString(String date) {
		// The empty string is what callers get when no usable temperature is stored for the date.
		String temperatureStr = "";
		String sql = "select date,temperature from CALENDAR2 where date=?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(date) });
		while (cursor.moveToNext()) {
			// Rows with a null or empty temperature are skipped, and the last remaining row wins.
			if (cursor.getString(cursor.getColumnIndex("temperature")) == null
					|| cursor.getString(cursor.getColumnIndex("temperature")).equals("")) {
				continue;
			}
			temperatureStr = cursor.getString(cursor.getColumnIndex("temperature"));
		}
		cursor.close();
		return temperatureStr;
	}

	/**
	 * 获取问题及答案
	 * 
	 * @param testid
	 * @param userid
	 * @return
	 */
	public List<QuestionResult> getQuestionResults(String testid, String userid) {
		List<QuestionResult> newlist = new ArrayList<QuestionResult>();
		StringBuilder sb = new StringBuilder();
		List<String> args = new ArrayList<String>();
		// Reads every option row of the test in insertion order (_id ascending), so the rows of
		// one question sit together for the numbering below.
		sb.append("select answer,questionid,isClicked,quesvalue,quesoption from TEST_EXAMINFO where testid=?");
		args.add(String.valueOf(testid));
		if (StringUtils.isNotNull(userid)) {
			sb.append(" and userid=?");
			args.add(userid);
		} else {
			sb.append(" and userid=0");
		}
		sb.append(" order by _id asc");
		Cursor cursor = database.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
		String previousQuesid = "";
		int numQues = 1;
		while (cursor.moveToNext()) {
			QuestionResult result = new QuestionResult();
			String answer = cursor.getString(0);
			String quesid = cursor.getString(1);
			// Each row runs one more query for the question text, and that lookup does not filter
			// by user.
			String content = getQuesContent(quesid, testid);
			String isclicked = cursor.getString(2);
			String quesvalue = cursor.getString(3);
			String quesoption = cursor.getString(4);
			result.setAnswer(answer);
			result.setQuestionid(quesid);
			result.setContent(content);
			result.setQuestionvaluse(quesvalue);
			result.setQuestionpostion(quesoption);
			// numQues counts the questions passed so far: a change of question id from the
			// previous row raises it by one, and a repeat keeps it. For rows q1, q1, q2, q3 the
			// two q1 rows share a count, q2 is one higher, and q3 is one higher again.
			if (StringUtils.isNotNull(previousQuesid)) {
				if (!previousQuesid.equals(quesid)) {
					numQues++;
				} else {
					quesid = previousQuesid;
				}
			}
			result.setCount(numQues);
			// Only selected options are returned, but unselected rows still move the counter, so
			// each count keeps its question's position among all questions even when a question
			// has no selection.
			if (StringUtils.isNotNull(isclicked) && isclicked.equals("1")) {
				newlist.add(result);
			}
			previousQuesid = quesid;
		}
		cursor.close();
		return newlist;
	}

	/**
	 * 问题题目
	 * 
	 * @param questionid
	 * @param testid
	 * @return
	 */
	private String getQuesContent(String questionid, String testid) {
		// Joins every matching content string, giving an empty string when the question was never
		// saved.
		String sql = "select content from TEST_QUES_EXAMINFO where testid=? and questionid=?";
		Cursor cursor = database.rawQuery("" + sql,
				new String[] { String.valueOf(testid), String.valueOf(questionid) });
		StringBuilder sb = new StringBuilder();
		while (cursor.moveToNext()) {
			sb.append(cursor.getString(0));
		}
		cursor.close();
		return sb.toString();
	}

	/**
	 * 标注新闻已点击
	 * 
	 * @param news
	 * @param uid
	 */
	public void markNewsClicked(News news, String uid) {
		if (news == null)
			return;
		StringBuffer sb = new StringBuffer();
		List<String> args = new ArrayList<String>();
		// Without a uid no user filter is added, so every stored copy of that news id is marked.
		sb.append("update COMMON_NEWS_INFO set isClicked='1' where id=?");
		args.add(String.valueOf(news.getId()));
		if (StringUtils.isNotNull(uid)) {
			sb.append(" and userid=?");
			args.add(uid);
		}
		database.execSQL(sb.toString(), args.toArray(new Object[args.size()]));
	}

	/**
	 * 判断该栏目是否已点击
	 * 
	 * @param id
	 */
	public boolean isCategoryChecked(String id) {
		String sql = "select isClicked from COMMON_CATEGORY_INFO where id=?";
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(id) });
		boolean b = false;
		// The last matching row decides the result; an id with no row reads as not checked.
		while (cursor.moveToNext()) {
			int regidof = cursor.getInt(0);
			// 以最后一条记录为准
			b = regidof == 1;
		}
		cursor.close();
		return b;
	}

	/**
	 * 保存文章到新闻表中
	 * 
	 * @param uid
	 * @param news
	 * @param categoryid
	 * @param itemType
	 */
	public void saveNews(String uid, News news, String categoryid, String itemType) {
		if (news == null)
			return;
		// Existence is checked by news id and item type only, not by user, so one user's saved
		// copy blocks inserts for others.
		if (!hasNews(news.getId(), itemType)) {
			insertNews(uid, news, itemType);
		}
		// The category update runs even for news that was already stored, so saving an existing
		// item with another category moves it there.
		if (StringUtils.isNotNull(categoryid)) {
			updateNewsCategory(uid, news, categoryid, itemType);
		}
	}

	/**
	 * 判断文章是否已保存
	 * 
	 * @param newsid
	 * @param itemType
	 * @return
	 */
	private boolean hasNews(String newsid, String itemType) {
		StringBuffer sb = new StringBuffer();
		sb.append("select _id from COMMON_NEWS_INFO where id=? and itemtype=?");
		Cursor cursor = database.rawQuery(sb.toString(),
				new String[] { String.valueOf(newsid), String.valueOf(itemType) });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * 插入文章到新闻表中
	 * 
	 * @param userid
	 * @param news
	 * @param itemType
	 */
	private void insertNews(String userid, News news, String itemType) {
		if (news == null)
			return;
		// The user id is stored as passed, without the "0" fallback used by the test tables.
		Object[] bindArgs = { news.getCreatetime(), news.getContent(), news.getId(), news.getTitle(),
				news.getUpdatetime(), news.getRowNum(), userid, news.getCategoryid(), itemType };
		database.execSQL(
				"insert into COMMON_NEWS_INFO (createtime,content,id,title,updatetime,rowNum,userid,categoryid,itemtype) values (?,?,?,?,?,?,?,?,?)",
				bindArgs);
	}

	/**
	 * 更新文章所属类别
	 * 
	 * @param userid
	 * @param news
	 * @param categoryid
	 * @param itemType
	 */
	private void updateNewsCategory(String userid, News news, String categoryid, String itemType) {
		if (news == null)
			return;
		Object[] bindArgs = { categoryid, news.getId(), itemType };
		// Every row with this news id and item type is updated, whichever user inserted it.
		database.execSQL("update COMMON_NEWS_INFO set categoryid=? where id=? and itemtype=?", bindArgs);
	}

	/**
	 * 保存类别信息到本地数据库
	 * 
	 * @param uid
	 * @param itemType
	 * @param category
	 */
	public void saveCategory(String uid, Category category, String itemType) {
		if (category == null)
			return;
		// Categories are deduplicated by id and item type only; the user id is stored but not part
		// of the check.
		if (hasCategory(category.getId(), itemType)) {
			return;
		} else {
			insertCategory(uid, category, itemType);
		}
	}

	/**
	 * 判断有无该类别
	 * 
	 * @param categoryid
	 * @param itemType
	 * @return
	 */
	private boolean hasCategory(String categoryid, String itemType) {
		StringBuffer sb = new StringBuffer();
		sb.append("select _id from COMMON_CATEGORY_INFO where id=? and itemtype=?");
		Cursor cursor = database.rawQuery(sb.toString(),
				new String[] { String.valueOf(categoryid), String.valueOf(itemType) });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	private void insertCategory(String userid, Category category, String itemType) {
		if (category == null)
			return;
		// The new category row has no isClicked value written, so it is selected only after
		// markCategoryChecked.
		Object[] bindArgs = { category.getId(), category.getUpdatetime(), category.getClassname(),
				category.getRowNum(), userid, itemType };
		database.execSQL(
				"insert into COMMON_CATEGORY_INFO (id,updatetime,classname,rowNum,userid,itemtype) values (?,?,?,?,?,?)",
				bindArgs);

	}

	/**
	 * 获取新闻列表
	 * 
	 * @param categoryid
	 * @param itemType
	 */
	public List<News> getNewsList(String categoryid, String itemType) {
		List<News> appList = new ArrayList<News>();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from COMMON_NEWS_INFO");
		List<String> args = new ArrayList<String>();
		// The item type is always filtered; String.valueOf turns a null item type into the text
		// "null", so nothing matches.
		sql.append(" where itemtype=?");
		args.add(String.valueOf(itemType));
		if (StringUtils.isNotNull(categoryid) ) {
			sql.append(" and categoryid=?");
			args.add(categoryid);
		}
		// Articles come back newest first by updatetime.
		sql.append(" order by updatetime desc");
		Cursor cursor = database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
		while (cursor.moveToNext()) {
			News news = new News();
			int id = cursor.getColumnIndex("createtime");
			String createtime = cursor.getString(id);
			id = cursor.getColumnIndex("content");
			String content = cursor.getString(id);
			id = cursor.getColumnIndex("id");
			String newsid = cursor.getString(id);
			id = cursor.getColumnIndex("title");
			String title = cursor.getString(id);
			id = cursor.getColumnIndex("updatetime");
			String updatetime = cursor.getString(id);
			// The rowNum column is read into the categoryid variable and set as the article's row
			// number; the stored category is not copied into the News.
			id = cursor.getColumnIndex("rowNum");
			categoryid = cursor.getString(id);
			news.setCreatetime(createtime);
			news.setContent(content);
			news.setId(newsid);
			news.setTitle(title);
			news.setUpdatetime(updatetime);
			news.setRowNum(categoryid);
			appList.add(news);
		}
		cursor.close();
		return appList;
	}

	/**
	 * 检查该测试是否已点击
	 * 
	 * @param entity
	 * @param uid
	 * @return
	 */
	public boolean isTestClicked(MenstualDisaseEntity entity, String uid) {
		if (entity == null)
			return false;
		StringBuffer sb = new StringBuffer();
		List<String> args = new ArrayList<String>();
		sb.append("select isClicked from TEST_INFO where testid=?");
		args.add(String.valueOf(entity.getTestid()));
		if (StringUtils.isNotNull(uid)) {
			sb.append(" and userid=?");
			args.add(uid);
		} else {
			// The anonymous case uses the quoted '0', the same form markTestClicked and
			// insertTestInfo use for this table.
			sb.append(" and userid='0'");
		}
		Cursor cursor = database.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
		boolean b = false;
		// The last matching row decides the result; a test with no stored row reads as not
		// clicked.
		while (cursor.moveToNext()) {
			int isClicked = cursor.getInt(0);
			// 以最后一条记录为准
			b = isClicked == 1;
		}
		cursor.close();
		return b;
	}
}
