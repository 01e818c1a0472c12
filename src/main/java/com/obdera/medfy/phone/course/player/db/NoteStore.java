/*
 * Static helpers that read and write note rows in the cware_user_note table through the
 * DatabaseHelper singleton. A row is identified by its cware, video, node and user ids. save and
 * saveAll upsert: they call exists first, then either update or insert. Every method catches
 * exceptions, prints them and carries on, so callers never see a write failure.
 */
package com.obdera.medfy.phone.course.player.db;

import android.database.Cursor;

import com.obdera.frame.db.DatabaseHelper;
import com.obdera.medfy.phone.course.entity.NoteItem;

import java.util.ArrayList;
import java.util.List;

public class NoteStore {

	/**
	 * 查询该视频是否做过笔记
	 */
	public static ArrayList<NoteItem> queryNotes(String cwareId, String videoId,
			String userId) {
		// Stays null if the query throws, so callers get null on failure but an empty list when no
		// rows match.
		ArrayList<NoteItem> result = null;
		NoteItem note = null;
		try {
			String sql = "select CwareID,VideoID,UserID,NodeID,title,content from cware_user_note where CwareID=? and VideoID =? and UserID = ? order by NodeID asc";
			Cursor cursor = DatabaseHelper.getInstance().rawQuery(sql,
					new String[] { cwareId, videoId, userId });
			result = new ArrayList<NoteItem>();
			while (cursor.moveToNext()) {
				note = new NoteItem();
				note.setCwareId(cursor.getString(cursor
						.getColumnIndex("CwareID")));
				note.setVideoId(cursor.getString(cursor
						.getColumnIndex("VideoID")));
				note.setUserId(cursor.getString(cursor
						.getColumnIndex("UserID")));
				note.setNodeId(cursor.getString(cursor
						.getColumnIndex("NodeID")));
				note.setNodeTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				note.setNodeContent(cursor.getString(cursor
						.getColumnIndex("content")));
				result.add(note);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	public static boolean exists(NoteItem item) {
		boolean result = false;
		try {
			// Matches on all four id columns and ignores title and content, so a row whose text
			// has changed still counts as existing.
			String sql = "select * from cware_user_note where CwareID=? and VideoID =? and NodeID=? and UserID = ?";
			Cursor cursor = DatabaseHelper.getInstance().rawQuery(sql,
					new String[] { item.getCwareId(), item.getVideoId(),
							item.getNodeId(), item.getUserId() });
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
				cursor.close();
			} else {
				result = false;
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static void saveAll(List<NoteItem> items) {
		if (items != null) {
			// Items are saved one at a time, and each costs one exists lookup plus one write.
			for (int i = 0; i < items.size(); i++) {
				save(items.get(i));
			}
		}
	}

	public static void save(NoteItem item) {
		// If a row with the same four ids exists, its title and content are replaced; otherwise a
		// new row is inserted with all six columns.
		boolean result = exists(item);
		if (result) {
			update(item);
		} else {
			try {
				String sql = "insert into cware_user_note(CwareID,VideoID,NodeID,UserID,title,content) "
						+ " values (?,?,?,?,?,?)";
				DatabaseHelper
						.getInstance()
						.execSQL(sql,
								new String[] { item.getCwareId(), item.getVideoId(),
										item.getNodeId(), item.getUserId(), item.getNodeTitle(), item.getNodeContent() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void delete(NoteItem item) {
		try {
			// Deletes only the row that matches all four ids; if none matches, nothing happens.
			String sql = "delete from cware_user_note "
					+ "where CwareID = ? and VideoID=? and NodeID=? and UserID=?";
			DatabaseHelper
					.getInstance()
					.execSQL(sql,
							new String[] { item.getCwareId(), item.getVideoId(),
									item.getNodeId(), item.getUserId()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void update(NoteItem item) {
		try {
			// The parameter array must follow the placeholder order: title and content first, then
			// the four ids of the where clause.
			String sql = "update cware_user_note set title =?,content=? "
					+ "where CwareID = ? and VideoID=? and NodeID=? and UserID=?";
			DatabaseHelper
					.getInstance()
					.execSQL(sql,
							new String[] { item.getNodeTitle(), item.getNodeContent(),
									item.getCwareId(), item.getVideoId(),
									item.getNodeId(), item.getUserId() });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
