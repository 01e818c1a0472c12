package com.obdera.analysis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.obdera.analysis.model.BaseInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话信息数据库操作类: each app run's session is stored once, as JSON keyed by its session id,
 * when a service is made for it; saveUserId rewrites it with the logged-in user.
 */
public class SessionDbService {

	private SQLiteDatabase database;
	/** The _id of each row the last queryAll read, null before it runs. */
	private ArrayList<String> readIds;
	private BaseInfo2 session;
	private Gson gson = new Gson();

	public SessionDbService(Context context, BaseInfo2 session) {
		database = DatabaseHelper.getDatabase(context);
		this.session = session;
		if (session != null) {
			save("insert or ignore into SESSION_INFO(sessionid, content) values (?,?)");
		}
	}

	private void save(String sql) {
		try {
			database.execSQL(sql, new Object[] { session.getSessionId(), gson.toJson(session) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveUserId(String uid) {
		if (session != null) {
			session.setUserId(uid);
			save("insert or replace into SESSION_INFO(sessionid, content) values (?,?)");
		}
	}

	public List<BaseInfo2> queryAll() {
		Cursor cursor = database.rawQuery("select content, _id from SESSION_INFO order by _id", null);
		readIds = new ArrayList<String>();
		List<BaseInfo2> list = new ArrayList<BaseInfo2>();
		while (cursor.moveToNext()) {
			list.add(gson.fromJson(cursor.getString(0), BaseInfo2.class));
			readIds.add(cursor.getString(1));
		}
		cursor.close();
		return list;
	}

	public void deleteAll() {
		try {
			DatabaseHelper.delete(database, "SESSION_INFO", readIds);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/** Forgets the session, so this service stores it no more. */
	public void clear() {
		session = null;
	}
}
