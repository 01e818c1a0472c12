/*
 * Keeps two kinds of per-topic data in the shared SQLite database from MedSafeOpenHelper: a
 * clicked flag in TOPICS and author details in Tui. markClicked sets the flag to 1, isTopicClicked
 * reads it back, and clearAllClicked resets every flagged row to 0. saveTui checks whether a Tui
 * row already exists for the topic id and then either updates it through updateTui or inserts a
 * new one. getTopicContent reads that row back into a TopicContent.
 */
package com.obdera.medfy.phone.faq.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.medfy.phone.faq.db.MedSafeOpenHelper;
import com.obdera.medfy.phone.health.entity.TopicContent;

public class AnswerService {
	private Context context;
	private SQLiteDatabase database;

	public AnswerService(Context context) {
		super();
		this.context = context;
		// The database handle is fetched once here, and every method in the class uses it.
		this.database = MedSafeOpenHelper.getInstance(context).getDatabase();
	}

	/**
	 * Reads the ids of all flagged topics first, then runs one update per id, so each of them ends
	 * at 0; when nothing is flagged, no update runs.
	 */
	public void clearAllClicked() {
		Cursor cursor = database
				.rawQuery(
						"select topicid from TOPICS where isClicked = 1",
						null);
		while (cursor.moveToNext()) {
			String sql = "update TOPICS set isClicked=0 where topicid="
					+ cursor.getInt(0);
			database.execSQL(sql);
		}
		cursor.close();
	}

	/**
	 * 标记某个主题为已被点击
	 */
	public void markClicked(int topicid) {
		String sql = "update TOPICS set isClicked=1 where topicid=" + topicid;
		database.execSQL(sql);
	}

	/**
	 * 判断某个主题是否被点击
	 */
	public boolean isTopicClicked(String topicid) {

		String sql = "select isClicked from TOPICS where topicid=?";
		Cursor cursor = database.rawQuery(sql, new String[] { topicid });
		boolean flag = false;
		// If several rows share the id, the last row read decides; with no matching row the result
		// stays false.
		while (cursor.moveToNext()) {
			flag = cursor.getInt(0) == 1;
		}
		cursor.close();
		return flag;
	}

	/**
	 * 更新推即帖子信息
	 */
	public void updateTui(TopicContent topicContent) {
		// All values are bound as strings, so an ishide of 1 binds "1"; when no Tui row has this
		// topicid, nothing changes.
		database
				.execSQL(
						"update Tui set nickname=?,uid=?,ishide=?,anonymous=? where topicid=?",
						new String[] { topicContent.getNickname(),
								topicContent.getUid(),
								String.valueOf(topicContent.getIshide()),
								String.valueOf(topicContent.getAnonymous()),
								String.valueOf(topicContent.getTopicId()) });
	}

	/**
	 * 往数据库 Tui 表中保存数据，已存在则更新
	 */
	public void saveTui(TopicContent topicContent) {
		// A null argument writes nothing.
		if (topicContent != null) {
			String sql = "select * from Tui where topicid='"
					+ topicContent.getTopicId() + "'";
			Cursor cursor = database.rawQuery(sql, null);
			// An existing row takes the update path; otherwise the same five columns are inserted
			// with the same values.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				this.updateTui(topicContent);
				cursor.close();
			} else {
				database
						.execSQL(
								"insert into Tui(nickname,uid,ishide,anonymous,topicid) values (?,?,?,?,?)",
								new String[] { topicContent.getNickname(),
										topicContent.getUid(),
										String.valueOf(topicContent.getIshide()),
										String.valueOf(topicContent
												.getAnonymous()),
										String.valueOf(topicContent
												.getTopicId()) });
				cursor.close();
			}
		}
	}

	/**
	 * Returns null when Tui has no row for topicid; the topic id on the result comes from the
	 * argument, not from the column.
	 */
	public TopicContent getTopicContent(int topicid) {
		String sql = "select nickname,uid,ishide,anonymous,topicid   from Tui where topicid="
				+ topicid;
		Cursor cursor = database.rawQuery(sql, null);
		TopicContent content = null;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			content = new TopicContent();
			content.setTopicId(topicid);
			content.setNickname(cursor.getString(cursor
					.getColumnIndex("nickname")));
			content.setUid(cursor.getString(cursor.getColumnIndex("uid")));
			content.setIshide(cursor.getInt(cursor.getColumnIndex("ishide")));
			content.setAnonymous(cursor.getInt(cursor
					.getColumnIndex("anonymous")));
			cursor.close();
		} else {
			cursor.close();
		}
		return content;
	}

}
