/*
 * Records which topics each user has marked as favorites in the MEMBER_FAVORITE table. Adds are
 * skipped when the pair is already present, so each user and topic pair appears at most once.
 */
package com.obdera.medfy.phone.faq.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.medfy.phone.faq.db.MedSafeOpenHelper;
import com.obdera.medfy.phone.health.entity.TopicItem;

import java.util.ArrayList;

public class UserDbService {

	private SQLiteDatabase database;

	public UserDbService(Context context) {
		MedSafeOpenHelper mSafeOpenHelper = MedSafeOpenHelper.getInstance(context);
		database = mSafeOpenHelper.getDatabase();
	}

	public void addFavorites(ArrayList<TopicItem> topicList, String userid) {
		for (int i = 0; i < topicList.size(); i++) {
			TopicItem item = topicList.get(i);
			addFavorite(item.getTopicId(), item.getForumId(), userid);
		}
	}

	/**
	 * isFavorite runs first, so repeated calls add no second row.
	 */
	public void addFavorite(int topicid, int forumid, String userid) {
		if (!isFavorite(topicid, userid)) {
			database.execSQL("insert into MEMBER_FAVORITE (topicid,forumid,userid) values (?,?,?)", new String[] { String.valueOf(topicid), String.valueOf(forumid), String.valueOf(userid) });
		}
	}

	/**
	 * Any row matching both topicid and userid counts; forumid plays no part.
	 */
	public boolean isFavorite(int topicid, String userid) {
		Cursor c = database.rawQuery("select * from MEMBER_FAVORITE where topicid=? and userid=?", new String[] { String.valueOf(topicid), String.valueOf(userid) });
		if (c != null && c.getCount() > 0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}

	/**
	 * forumid is accepted but ignored; rows are matched by topic and user only, and the delete
	 * runs only after isFavorite finds one.
	 */
	public void removeFavorite(int topicid, int forumid, String userid) {
		if (isFavorite(topicid, userid)) {
			database.delete("MEMBER_FAVORITE", "topicid= ? and userid= ?", new String[] { String.valueOf(topicid), String.valueOf(userid) });
		}

	}

	public void removeFavoriteByTopic(int topicId, String userid) {
		if (isFavorite(topicId, userid)) {
			database.delete("MEMBER_FAVORITE", "topicid= ?  and userid= ?", new String[] { String.valueOf(topicId), String.valueOf(userid) });
		}
	}
}
