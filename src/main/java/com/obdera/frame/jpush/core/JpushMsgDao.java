/*
 * Reads and writes push messages through a ContentResolver, at the URI taken from the
 * "URI_JPUSH_HISTORY" config key, which is re-read on every call. Every read goes through query,
 * which maps rows into JpushMsg objects sorted by date with the newest first. exists reuses query
 * to look up a pushID, insert saves a message for a uid, and markRead sets state on one row chosen
 * by _id.
 */
package com.obdera.frame.jpush.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.jpush.entity.JpushMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过推送历史的ContentProvider（配置URI_JPUSH_HISTORY）读写消息
 */
public class JpushMsgDao {

	private static Uri getUri() {
		return Uri.parse(ConfigManager.getInstance().getProperties().getProperty("URI_JPUSH_HISTORY"));
	}

	/**
	 * 本应用的全部消息，按接收时间倒序
	 */
	public static List<JpushMsg> queryAll(Context context) {
		return query(context, null, null);
	}

	/**
	 * 该用户的消息，按接收时间倒序
	 */
	public static List<JpushMsg> queryByUid(Context context, String uid) {
		return query(context, "uid=?", new String[] { uid });
	}

	private static List<JpushMsg> query(Context context, String selection, String[] args) {
		List<JpushMsg> list = new ArrayList<JpushMsg>();
		Cursor cursor = context.getContentResolver().query(getUri(),
				new String[] { "_id", "pushID", "title", "message", "url", "pushDate", "state" },
				selection, args, "date DESC");
		// A null cursor from the resolver yields an empty list, not an error.
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				JpushMsg msg = new JpushMsg();
				// The indexes follow the projection order above. Reordering one without the other
				// assigns columns to the wrong fields.
				msg.id = cursor.getLong(0);
				msg.pushId = cursor.getString(1);
				msg.title = cursor.getString(2);
				msg.message = cursor.getString(3);
				msg.url = cursor.getString(4);
				msg.pushDate = cursor.getString(5);
				// Any nonzero state counts as read, which matches the value that markRead writes.
				msg.read = cursor.getInt(6) != 0;
				list.add(msg);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 是否已保存该pushID的消息
	 */
	public static boolean exists(Context context, String pushId) {
		// The lookup is not filtered by uid, so a pushID saved for any user counts as existing.
		return !query(context, "pushID=?", new String[] { pushId }).isEmpty();
	}

	/**
	 * 保存一条未读消息
	 */
	public static void insert(Context context, String uid, JpushMsg msg) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("pushID", msg.pushId);
		values.put("title", msg.title);
		values.put("message", msg.message);
		values.put("url", msg.url);
		values.put("pushDate", msg.pushDate);
		context.getContentResolver().insert(getUri(), values);
	}

	/**
	 * 标记为已读
	 */
	public static void markRead(Context context, long id) {
		ContentValues values = new ContentValues();
		values.put("state", true);
		context.getContentResolver().update(getUri(), values, "_id=?",
				new String[] { String.valueOf(id) });
	}
}
