/*
 * Stores forum sections in Parts and replies in POSTS in the shared database. saveForum inserts or
 * updates a section keyed by forumid, joining its levels into the comma-separated columns ttid and
 * levelname. getForumsByBoard splits those columns back into ForumLevel lists, orders the sections
 * by indexd and drops forumids 164 and 473. getForumTitle and getForumIds also read Parts and
 * treat 164 and 467 as fixed cases. savePost inserts a reply only when postExists finds no row
 * with the same postid, and deletePost reports whether any row was removed.
 */
package com.obdera.medfy.phone.faq.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.faq.db.MedSafeOpenHelper;
import com.obdera.medfy.phone.faq.entity.AnswerForum;
import com.obdera.medfy.phone.faq.entity.ForumLevel;
import com.obdera.medfy.phone.faq.entity.ReplyItem;

import java.util.ArrayList;
import java.util.List;

public class RelpyService {
	private Context context;
	private SQLiteDatabase database;

	public RelpyService(Context context) {
		super();
		this.context = context;
		this.database = MedSafeOpenHelper.getInstance(context).getDatabase();
	}

	/**
	 * 根据版块id获取该版块名称
	 */
	public String getForumTitle(int forumid) {
		// Ids 164 and 467 return fixed titles without querying Parts.
		if (forumid == 164) {
			return "随心问";
		} else if (forumid == 467) {
			return "美容美肤";
		}
		String sql = "select forumtitle from Parts where forumid=?";
		Cursor cursor = database.rawQuery(sql, new String[] { "" + forumid });
		// When no Parts row matches, the result stays an empty string.
		String forumName = "";
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			forumName = cursor.getString(0);
			cursor.close();
		} else {
			cursor.close();
		}
		return forumName;
	}

	public void saveForum(AnswerForum forum,int boardid,String boardtitle) {
		if (forum != null) {
			String sql = "select * from Parts where forumid='"
					+ forum.getForumid() + "'";
			Cursor cursor = database.rawQuery(sql, null);
			// An existing forumid goes to updateForum with the same arguments; otherwise a new row
			// is inserted.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				this.updateForum(forum,boardid,boardtitle);
				cursor.close();
			} else {

				List<ForumLevel> levels = forum.getLevels();
				String ttids = "";
				String levelnames = "";
				if (levels != null && levels.size() > 0) {
					// Commas go between entries but not after the last one, so levels (ttid 3,
					// "A") and (ttid 5, "B") give "3,5" and "A,B"; null or empty levels leave both
					// as empty strings.
					for (int i = 0; i < levels.size(); i++) {
						if (i == levels.size() - 1) {
							
							ttids += levels.get(i).getTtid();
							levelnames += levels.get(i).getLevelname();
						} else {
							
							ttids += levels.get(i).getTtid() + ",";
							levelnames += levels.get(i).getLevelname() + ",";
						}
					}
				}
				database
						.execSQL(
								"insert into Parts(boardid,boardtitle,forumid,forumtitle,forumimgurl,indexd,ttid,levelname) values (?,?,?,?,?,?,?,?)",
								new String[] {
										String.valueOf(boardid),
										String.valueOf(boardtitle),
										String.valueOf(forum.getForumid()),
										String.valueOf(forum.getForumtitle()),
										String.valueOf(forum.getForumimgurl()),
										String.valueOf(forum.getIndex()),ttids,levelnames});
				cursor.close();
			}
		}

	}

	/**
	 * 更新Parts表中的版块
	 */
	private void updateForum(AnswerForum forum,int boardid,String boardtitle) {
		
		// Uses the same joining as saveForum, so rows written by either path split back the same
		// way in getForumsByBoard.
		List<ForumLevel> levels = forum.getLevels();
		String ttids = "";
		String levelnames = "";
		if (levels != null && levels.size() > 0) {
			for (int i = 0; i < levels.size(); i++) {
				if (i == levels.size() - 1) {
					
					ttids += levels.get(i).getTtid();
					levelnames += levels.get(i).getLevelname();
				} else {
					
					ttids += levels.get(i).getTtid() + ",";
					levelnames += levels.get(i).getLevelname() + ",";
				}
			}
		}
		
		// forumid appears only in the where clause, so it is the key and is never rewritten.
		database
				.execSQL(
						"update Parts set boardid=?,boardtitle=?,forumtitle=?,forumimgurl=?,indexd=? ,ttid=?,levelname=? where forumid=?",
						new String[] { String.valueOf(boardid),
								String.valueOf(boardtitle),
								String.valueOf(forum.getForumtitle()),
								String.valueOf(forum.getForumimgurl()),
								String.valueOf(forum.getIndex()),ttids,levelnames,
								String.valueOf(forum.getForumid()) });
	}

	/**
	 * 根据板块获取版块列表，按indexd排序，不含164和473
	 */
	public List<AnswerForum> getForumsByBoard(int boardid) {
		List<AnswerForum> forums = new ArrayList<AnswerForum>();
		// Rows come back in ascending indexd order, and the list keeps that order.
		String sql = "select indexd,forumtitle,forumid,forumimgurl,ttid,levelname from Parts where boardid='"+boardid
				+"' order by indexd";
		
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			if (cursor != null) {
				AnswerForum answerForum = new AnswerForum();
				String forumimgurl = cursor.getString(cursor
						.getColumnIndex("forumimgurl"));
				int index = cursor.getInt(cursor.getColumnIndex("indexd"));
				String forumtitle = cursor.getString(cursor
						.getColumnIndex("forumtitle"));
				int forumid = cursor.getInt(cursor.getColumnIndex("forumid"));
				String ttids=cursor.getString(cursor.getColumnIndex("ttid"));
				String levelnames=cursor.getString(cursor.getColumnIndex("levelname"));
				// Levels are rebuilt only when both columns are non-empty; otherwise the forum's
				// levels are left unset.
				if(StringUtils.isNotEmpty(ttids)&&StringUtils.isNotEmpty(levelnames)){
					List<ForumLevel> levels=new ArrayList<ForumLevel>();
					String[] tids=ttids.split(",");
					String[] names=levelnames.split(",");
					
					// Pairs entries by position, so "3,5" and "A,B" become the levels (3, "A") and
					// (5, "B").
					for(int i=0;i<names.length;i++){
						ForumLevel level = new ForumLevel();
						level.setLevelname(names[i]);
						level.setTtid(Integer.valueOf(tids[i]));
						levels.add(level);
					}
					
					answerForum.setLevels(levels);
				}
				
				answerForum.setIndex(index);
				answerForum.setForumid(forumid);
				answerForum.setForumtitle(forumtitle);
				answerForum.setForumimgurl(forumimgurl);
					
				// The filter runs after the forum is built, so rows for 164 and 473 are still read
				// but never added.
				if(forumid != 164 && forumid != 473){
					forums.add(answerForum);
				}
				
			}
		}
		cursor.close();
		return forums;
	}

	public void savePost(ReplyItem item) {
		
		// A postid already in POSTS is skipped, and the existing row is not updated.
		if (!postExists(item.getPostId())) {

			database
					.execSQL(
							"insert into POSTS (postid,parentid,parentpostid,topicid"
									+ ",nickname,content,updatetime,addtime,floor) values (?,?,?,?,?,?,?,?,?)",
							new String[] { String.valueOf(item.getPostId()),
									String.valueOf(item.getParentId()),
									String.valueOf(item.getParentPostId()),
									String.valueOf(item.getTopicId()),
									String.valueOf(item.getNickName()),
									item.getReplyContent(),
									item.getUpdateTime(), item.getAddTime(),
									item.getFloor() });
		}
	}

	private boolean postExists(int postId) {

		boolean postExists;
		String sql = "select topicid from POSTS where postid=?";
		Cursor cursor = database.rawQuery(sql, new String[] { String
				.valueOf(postId) });
		// True as soon as any row has this postid.
		if (cursor != null && cursor.getCount() > 0) {

			postExists = true;
			cursor.close();
		} else {
			postExists = false;
			cursor.close();
		}
		return postExists;
	}

	public boolean deletePost(int postId) {
		boolean b;
		// delete returns the number of rows removed, and any count above zero yields true.
		int count = database.delete("POSTS", "postid=?",
				new String[] { String.valueOf(postId) });
		if (count > 0) {
			b = true;
		} else {
			b = false;
		}
		return b;
	}



	/**
	 * 查询boardId为289和519的版块id，并总是包含164和467，以逗号分隔
	 */
	public String getForumIds() {
		String forumids = "";
		Cursor cursor = null;
		try {
			// Fetches the handle again if it has been closed since construction.
			if (!database.isOpen())
				database = MedSafeOpenHelper.getInstance(context).getDatabase();
			cursor = database
					.rawQuery(
							"select forumid from Parts where boardid in (289,519)",
							null);
		} catch (Exception e) {
			e.printStackTrace();
			return forumids;
		}
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				forumids += cursor.getString(cursor.getColumnIndex("forumid"))
						+ ",";
			}
		}
		// The leading comma lets the first entry match too: "164,200," is checked as ",164,200,",
		// and a value such as 1164 cannot match.
		if (!("," + forumids).contains(",164,")) {
			forumids += "164,";

		}
		if (!("," + forumids).contains(",467,")) {
			forumids += "467,";

		}
		// Drops the trailing comma, so "200,164,467," becomes "200,164,467"; after the appends
		// above, the string always ends with a comma at this point.
		if (forumids.length() > 0 && forumids.endsWith(",")) {
			forumids = forumids.substring(0, forumids.length() - 1);
		}
		cursor.close();
		return forumids;
	}
}
