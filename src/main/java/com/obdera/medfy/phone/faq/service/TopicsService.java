/*
 * Keeps a local SQLite cache of forum topics, the links between users and their topics, and unsent
 * topic and reply drafts, all in the database handed out by MedSafeOpenHelper. Topics enter
 * through saveOrUpdateTopic, which inserts a new row or refreshes counters on an existing one, and
 * leave through the list readers, which rebuild TopicItem objects. Member links are checked before
 * insert so a user is linked to a topic at most once. Draft rows are keyed by their _id and can
 * also be deleted by their addTime value.
 */
package com.obdera.medfy.phone.faq.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.faq.db.MedSafeOpenHelper;
import com.obdera.medfy.phone.faq.entity.ImgUrl;
import com.obdera.medfy.phone.faq.entity.ReplyItem;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 帖子的加载类
 * 
 */
public class TopicsService {
	/**
	 * Shared handle from the helper singleton; every method here runs its SQL on it directly.
	 */
	private SQLiteDatabase database;
	private Context context;

	public TopicsService(Context context) {
		super();
		this.context = context;
		MedSafeOpenHelper mSafeOpenHelper = MedSafeOpenHelper.getInstance(context);
		database = mSafeOpenHelper.getDatabase();
	}

	/**
	 * Looks up the row by topicid first: if one exists only the changing counters are rewritten by
	 * updateTopic, otherwise a full row is inserted.
	 */
	public void saveOrUpdateTopic(TopicItem topic) {
		Cursor cursor = database.rawQuery("select * from TOPICS where topicid=" + topic.getTopicId(), null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			updateTopic(topic);
			cursor.close();
		} else {
			cursor.close();
			// Defaults used when the topic has no images: an empty URL and a 0 by 0 size.
			String imgUrl = "";
			int width = 0;
			int height = 0;
			// Only the first image in the list is stored, as the single imgurl, image_width and
			// image_height of the row.
			List<ImgUrl> list = topic.getaList();
			if (list != null && list.size() > 0) {
				ImgUrl aImg = list.get(0);
				if (aImg != null) {
					imgUrl = aImg.getOrig_url();
					width = aImg.getOrig_w();
					height = aImg.getOrig_h();
					// 没有原图地址时改用缩略图
					if (!StringUtils.isNotEmpty(imgUrl)) {
						imgUrl = aImg.getImage_url();
						width = aImg.getImage_width();
						height = aImg.getImage_height();
					}
				}
			}

			// Values follow the column order of the insert below; content is always stored empty,
			// and lasttime holds the result of DateUtils2.parseDateTime rather than the original
			// text, which the readers turn back with formatDateTime.
			String[] values = new String[] {String.valueOf(topic.getTopicId()),
					String.valueOf(topic.getForumId()), topic.getTopicTitle(), "",
					String.valueOf(topic.getNickName()), String.valueOf(topic.getReplies()),
					String.valueOf(topic.getViews()), String.valueOf(topic.getLastUid()),
					String.valueOf(DateUtils2.parseDateTime(topic.getLastTime())), topic.getAddTime(), imgUrl,
					String.valueOf(topic.getTop()), String.valueOf(topic.getImgnum()), String.valueOf(topic.getIstui()),
					String.valueOf(width), String.valueOf(height), String.valueOf(topic.getDigest()) };
			database.execSQL(
					"insert into TOPICS (topicid,forumid,title,content,nickname,replies,views,lastuid,lasttime,addtime,imgurl,hottag,imgnum,istui,image_width,image_height,digest) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					values);
		}
	}

	/**
	 * Rewrites replies, views, lasttime, lastuid, hottag, imgnum and imgurl of an existing row;
	 * title, nickname, addtime and digest keep their stored values.
	 */
	private void updateTopic(TopicItem topic) {
		String imgUrl = "";
		int width = 0;
		int height = 0;
		// Picks the image URL the same way as the insert path: the first image's original URL, or
		// its thumbnail URL when the original is empty.
		List<ImgUrl> list = topic.getaList();
		if (list != null && list.size() > 0) {
			ImgUrl aImg = list.get(0);
			if (aImg != null) {
				imgUrl = aImg.getOrig_url();
				width = aImg.getOrig_w();
				height = aImg.getOrig_h();
				if (!StringUtils.isNotEmpty(imgUrl)) {
					imgUrl = aImg.getImage_url();
					width = aImg.getImage_width();
					height = aImg.getImage_height();
				}
			}
		}
		database.execSQL("update TOPICS set replies=?,views=?,lasttime=?,lastuid=?,hottag = ?,imgnum = ?,imgurl=? where topicid=?",
				new String[] { String.valueOf(topic.getReplies()), String.valueOf(topic.getViews()), String.valueOf(DateUtils2.parseDateTime(topic.getLastTime())), 
						String.valueOf(topic.getLastUid()), String.valueOf(topic.getTop()), String.valueOf(topic.getImgnum()), imgUrl, String.valueOf(topic.getTopicId()) });
	}

	/**
	 * Returns true when at least one TOPICS row with this id was removed; MEMBER_TOPIC links are
	 * left in place.
	 */
	public boolean deleteTopic(int topicid) {
		return database.delete("TOPICS", "topicid=?", new String[] { String.valueOf(topicid) }) > 0;
	}
	/**
	 * Removes every user's link to the topic, not just one user's, and reports whether any link
	 * existed.
	 */
	public boolean deleteMemberTopic(int topicid) {
		return database.delete("MEMBER_TOPIC", "topicid=?", new String[] { String.valueOf(topicid) }) > 0;
	}
	/**
	 * 
	 * Description: 从数据库获取帖子内容
	 * 
	 */
	public ArrayList<TopicItem> getTopics(int columnid, int column) {
		// When column is 1 the query spans all forums and skips the image columns; any other value
		// limits rows to forum columnid and also reads the first image.
		ArrayList<TopicItem> list = new ArrayList<TopicItem>();
		Cursor cursor;
		String sql;
		// Both queries sort pinned topics first by hottag, then by newest lasttime.
		if (column == 1) {
			sql = "select lasttime,topicid,forumid,title,addtime,nickname,replies,views from TOPICS order by hottag desc,lasttime desc";
		} else {
			sql = "select lasttime,topicid,forumid,title,addtime,nickname,replies,views,imgurl,imgnum,"
					+ "image_width,image_height from TOPICS where forumid=" + columnid
					+ " order by hottag desc,lasttime desc";
		}
		cursor = database.rawQuery(sql, null);

		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// The check runs before each add, so the loop stops with 21 items: after adding
				// the 21st the size is 21 and the next pass breaks.
				if (list.size() > 20) {
					break;
				}
				TopicItem item = new TopicItem();
				List<ImgUrl> mList = new ArrayList<ImgUrl>();
				ImgUrl imgUrl = new ImgUrl();
				item.setTopicId(cursor.getInt(cursor.getColumnIndex("topicid")));
				item.setForumId(cursor.getInt(cursor.getColumnIndex("forumid")));
				item.setTopicTitle(cursor.getString(cursor.getColumnIndex("title")));
				item.setAddTime(cursor.getString(cursor.getColumnIndex("addtime")));
				item.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
				item.setReplies(cursor.getInt(cursor.getColumnIndex("replies")));
				item.setViews(cursor.getInt(cursor.getColumnIndex("views")));
				// Image columns exist only in the per-forum query; reading them after the
				// all-forum query would fail, so this guard must match the column test above.
				if (column != 1) {
					// The stored URL is put into the thumbnail fields here, while getDigestTopics
					// puts the same column into the original-image fields.
					imgUrl.setImage_url(cursor.getString(cursor.getColumnIndex("imgurl")));
					item.setImgnum(cursor.getInt(cursor.getColumnIndex("imgnum")));
					imgUrl.setImage_width(cursor.getInt(cursor.getColumnIndex("image_width")));
					imgUrl.setImage_height(cursor.getInt(cursor.getColumnIndex("image_height")));
					mList.add(imgUrl);
					item.setaList(mList);
				}
				// lasttime is read as a long and formatted back to text, the reverse of the parse
				// done when saving.
				item.setLastTime( DateUtils2 .formatDateTime(cursor.getLong(cursor.
						getColumnIndex("lasttime"))));
				list.add(item);
			}
		}
		cursor.close();
		return list;
	}
	/**
	 * 
	 * Description: 从数据库获取帖子精华区内容
	 * 
	 */
	public ArrayList<TopicItem> getDigestTopics(int columnid, int column) {
		// Same split as getTopics on column, but both queries keep only rows with digest=1 and
		// both read the image columns.
		ArrayList<TopicItem> list = new ArrayList<TopicItem>();
		Cursor cursor;
		String sql;
		if (column == 1) {
			sql = "select lasttime,topicid,forumid,title,addtime,nickname,replies,views,digest,imgurl,imgnum,image_width,image_height from TOPICS where digest=1 order by hottag desc,lasttime desc";
		} else {
			sql = "select lasttime,topicid,forumid,title,addtime,nickname,replies,views,digest,imgurl,imgnum,image_width,image_height from TOPICS where digest=1 and forumid=" + columnid
					+ " order by hottag desc,lasttime desc";
		}
		cursor = database.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// Stops with 6 items, since the size check runs before each add.
				if (list.size() > 5) {
					break;
				}
				TopicItem item = new TopicItem();
				List<ImgUrl> mList = new ArrayList<ImgUrl>();
				ImgUrl imgUrl = new ImgUrl();
				item.setTopicId(cursor.getInt(cursor.getColumnIndex("topicid")));
				item.setForumId(cursor.getInt(cursor.getColumnIndex("forumid")));
				item.setTopicTitle(cursor.getString(cursor.getColumnIndex("title")));
				item.setAddTime(cursor.getString(cursor.getColumnIndex("addtime")));
				item.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
				item.setReplies(cursor.getInt(cursor.getColumnIndex("replies")));
				item.setViews(cursor.getInt(cursor.getColumnIndex("views")));
				// Fills the original-image fields of ImgUrl, so callers of this method read
				// getOrig_url, getOrig_w and getOrig_h.
				imgUrl.setOrig_url(cursor.getString(cursor.getColumnIndex("imgurl")));
				item.setImgnum(cursor.getInt(cursor.getColumnIndex("imgnum")));
				imgUrl.setOrig_w(cursor.getInt(cursor.getColumnIndex("image_width")));
				imgUrl.setOrig_h(cursor.getInt(cursor.getColumnIndex("image_height")));
				mList.add(imgUrl);
				item.setaList(mList);
				item.setLastTime(DateUtils2.formatDateTime(cursor.getLong(cursor.getColumnIndex("lasttime"))));
				item.setDigest(cursor.getInt(cursor.getColumnIndex("digest")));
				list.add(item);
			}
		}
		cursor.close();
		return list;
	}
	/**
	 * 
	 * Description: 从数据库获取用户名下的帖子
	 * 
	 */
	public ArrayList<TopicItem> getMemberTopics(String userid) {
		// Joins TOPICS to MEMBER_TOPIC, so only topics still cached in TOPICS are returned;
		// results are newest first with no count limit.
		ArrayList<TopicItem> list = new ArrayList<TopicItem>();
		Cursor cursor;
		String sql = "select a.lasttime,a.topicid,a.forumid,a.title,a.addtime,a.nickname,a.replies,a.views from TOPICS as a inner join MEMBER_TOPIC as b on a.topicid = b.topicid where b.userid = ? order by a.lasttime desc";
		cursor = database.rawQuery(sql, new String[]{userid});
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				TopicItem item = new TopicItem();
				item.setTopicId(cursor.getInt(cursor.getColumnIndex("topicid")));
				item.setForumId(cursor.getInt(cursor.getColumnIndex("forumid")));
				item.setTopicTitle(cursor.getString(cursor.getColumnIndex("title")));
				item.setAddTime(cursor.getString(cursor.getColumnIndex("addtime")));
				item.setNickName(cursor.getString(cursor.getColumnIndex("nickname")));
				item.setReplies(cursor.getInt(cursor.getColumnIndex("replies")));
				item.setViews(cursor.getInt(cursor.getColumnIndex("views")));
				item.setLastTime(DateUtils2.formatDateTime(cursor.getLong(cursor.
						getColumnIndex("lasttime"))));
				list.add(item);
			}
		}
		cursor.close();
		return list;
	}
	/**
	 * 
	 * Description: 判断帖子是否已记录在该用户名下
	 * 
	 */
	private boolean isMemberTopic(int topicid, String userid) {
		// Any matching row counts as a link; the result guards addMemberTopic from inserting
		// duplicates.
		Cursor c = database.rawQuery("select * from MEMBER_TOPIC where topicid=? and userid=?", new String[] { String.valueOf(topicid), String.valueOf(userid) });
		if (c != null && c.getCount() > 0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}
	/**
	 * 
	 * Description: 批量记录用户的帖子
	 * 
	 */
	public void addMemberTopics(ArrayList<TopicItem> topicList, String userid) {
		// Links each topic in turn; topics already linked to the user are skipped by
		// addMemberTopic.
		for (int i = 0; i < topicList.size(); i++) {
			TopicItem item = topicList.get(i);
			addMemberTopic(item.getTopicId(), item.getForumId(), userid);
		}
	}
	/**
	 * 
	 * Description: 记录用户的帖子（已存在则跳过）
	 * 
	 */
	public void addMemberTopic(int topicid, int forumid, String userid) {
		// Check-then-insert: a second call with the same topicid and userid inserts nothing.
		if (!isMemberTopic(topicid, userid)) {
			database.execSQL("insert into MEMBER_TOPIC (topicid,forumid,userid) values (?,?,?)", new String[] { String.valueOf(topicid), String.valueOf(forumid), String.valueOf(userid) });
		}
	}
	/**
	 * 
	 * Description: 保存草稿
	 * 
	 */
	public void saveDraft(TopicItem topicItem) {
		// Every field passes through String.valueOf, so a null field is stored as the text "null"
		// rather than SQL NULL.
		String[] values = { String.valueOf(topicItem.getTopicTitle()), String.valueOf(topicItem.getContent()), String.valueOf(topicItem.getForumId()), String.valueOf(topicItem.getImgUrl()),
				String.valueOf(topicItem.getAddTime()), String.valueOf(topicItem.getTopicId()), String.valueOf(topicItem.getUri()), String.valueOf(topicItem.getTtid()) };
		database.execSQL("insert into DRAFTS(topicTitle,content,forumId,imgUrl,addTime,topicId,uri,ttid) values (?,?,?,?,?,?,?,?)", values);
	}
	/**
	 * 
	 * Description: 删除草稿
	 * 
	 */
	public boolean deleteDraft(TopicItem topicItem) {
		// Matches on the draft's _id, which is only set on items read back through getDrafts.
		return database.delete("DRAFTS", "_id = ? ", new String[] { String.valueOf(topicItem.getId()) }) > 0;
	}
	/**
	 * 
	 * Description: 按添加时间删除草稿
	 * 
	 */
	public boolean deleteDraftByAddTime(long addtime) {
		// Compares addTime to the decimal text of the long, so it removes only drafts whose stored
		// addTime is that exact number.
		return database.delete("DRAFTS", "addTime = ? ", new String[] { String.valueOf(addtime) }) > 0;
	}
	/**
	 * 
	 * Description: 修改草稿
	 * 
	 */
	public void updateDraft(TopicItem topicItem) {
		// Overwrites every editable column of the row whose _id equals topicItem.getId(); the id
		// is appended to the SQL text rather than bound.
		String sql = "update DRAFTS set topicTitle=?,content=?,forumId=?,imgUrl=?,addTime = ?,topicId = ?,uri = ?,ttid=? where _id="
				+ topicItem.getId();
		database.execSQL(
				sql,
				new String[] { String.valueOf(topicItem.getTopicTitle()), String.valueOf(topicItem.getContent()), String.valueOf(topicItem.getForumId()), String.valueOf(topicItem.getImgUrl()),
						String.valueOf(topicItem.getAddTime()), String.valueOf(topicItem.getTopicId()), String.valueOf(topicItem.getUri()), String.valueOf(topicItem.getTtid()) });
	}
	/**
	 * 
	 * Description: 获取草稿内容
	 * 
	 */
	public ArrayList<TopicItem> getDrafts() {
		ArrayList<TopicItem> draftList = new ArrayList<TopicItem>();
		// Newest drafts first; the _id is copied onto each item so it can later be updated or
		// deleted.
		Cursor c = database.rawQuery("select * from DRAFTS  order by addTime desc", null);

		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				TopicItem draftItem = new TopicItem();
				draftItem.setTopicTitle(c.getString(c.getColumnIndex("topicTitle")));
				draftItem.setContent(c.getString(c.getColumnIndex("content")));
				draftItem.setForumId(c.getInt(c.getColumnIndex("forumId")));
				draftItem.setImgUrl(c.getString(c.getColumnIndex("imgUrl")));
				draftItem.setAddTime(c.getString(c.getColumnIndex("addTime")));
				draftItem.setTopicId(c.getInt(c.getColumnIndex("topicId")));
				draftItem.setUri(c.getString(c.getColumnIndex("uri")));
				draftItem.setId(c.getInt(c.getColumnIndex("_id")));
				draftItem.setTtid(c.getInt(c.getColumnIndex("ttid")));
				draftList.add(draftItem);
			}
		}
		c.close();
		return draftList;
	}
	/**
	 * 
	 * Description: 保存回复草稿
	 * 
	 */
	public void saveReplyDraft(ReplyItem replyItem) {
		// Values follow the insert's column order: content, to_content, imgUrl, addtime, topicId,
		// uri, nickName, floor, uid, postId.
		String[] values = { String.valueOf(replyItem.getReplyContent()), String.valueOf(replyItem.getTo_content()), String.valueOf(replyItem.getImgUrl()), String.valueOf(replyItem.getAddTime()),
				String.valueOf(replyItem.getTopicId()), String.valueOf(replyItem.getUri()), String.valueOf(replyItem.getNickName()), String.valueOf(replyItem.getFloor()),
				String.valueOf(replyItem.getUid()), String.valueOf(replyItem.getPostId()) };
		database.execSQL("insert into REPLYDRAFTS(content,to_content,imgUrl,addtime,topicId,uri,nickName,floor,uid,postId) values (?,?,?,?,?,?,?,?,?,?)", values);
	}
	/**
	 * 
	 * Description: 删除回复草稿
	 * 
	 */
	public boolean deleteReplyDraftByAddTime(long addtime) {
		return database.delete("REPLYDRAFTS", "addtime = ? ", new String[] { String.valueOf(addtime) }) > 0;
	}
	/**
	 * 
	 * Description: 删除回复草稿
	 * 
	 */
	public boolean deleteReplyDraft(ReplyItem replyItem) {
		// Matches the _id that getReplyDrafts copies onto each item.
		return database.delete("REPLYDRAFTS", "_id=? ", new String[] { String.valueOf(replyItem.getId()) }) > 0;
	}
	/**
	 * 
	 * Description: 修改回复草稿
	 * 
	 */
	public void updateReplyDraft(ReplyItem replyItem) {
		// The set clause lists floor and uid before nickName, and the values array below follows
		// that same order.
		String sql="update REPLYDRAFTS set content=?,to_content=?,imgUrl=?,addtime=?,topicId = ?,uri = ?,floor=?,uid=?, nickName = ? ,postId=? where _id="
				+ replyItem.getId();
		database.execSQL(
				sql,
				new String[] {String.valueOf(replyItem.getReplyContent()), String.valueOf(replyItem.getTo_content()), String.valueOf(replyItem.getImgUrl()), String.valueOf(replyItem.getAddTime()),
						String.valueOf(replyItem.getTopicId()), String.valueOf(replyItem.getUri()), String.valueOf(replyItem.getFloor()),
						String.valueOf(replyItem.getUid()), String.valueOf(replyItem.getNickName()), String.valueOf(replyItem.getPostId()) });
	}
	/**
	 * 
	 * Description: 获取回复草稿
	 * 
	 */
	public ArrayList<ReplyItem> getReplyDrafts() {
		ArrayList<ReplyItem> replyDraftList = new ArrayList<ReplyItem>();
		// Newest reply drafts first, each carrying its _id for later update or delete.
		Cursor c = database.rawQuery("select * from REPLYDRAFTS  order by addTime desc", null);

		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				ReplyItem replyDraftItem = new ReplyItem();
				replyDraftItem.setReplyContent(c.getString(c.getColumnIndex("content")));
				replyDraftItem.setTo_content(c.getString(c.getColumnIndex("to_content")));
				replyDraftItem.setImgUrl(c.getString(c.getColumnIndex("imgUrl")));
				replyDraftItem.setAddTime(c.getString(c.getColumnIndex("addtime")));
				replyDraftItem.setTopicId(c.getInt(c.getColumnIndex("topicId")));
				replyDraftItem.setUri(c.getString(c.getColumnIndex("uri")));
				replyDraftItem.setId(c.getInt(c.getColumnIndex("_id")));
				replyDraftItem.setNickName(c.getString(c.getColumnIndex("nickName")));
				replyDraftItem.setFloor(c.getString(c.getColumnIndex("floor")));
				replyDraftItem.setUid(c.getInt(c.getColumnIndex("uid")));
				replyDraftItem.setPostId(c.getInt(c.getColumnIndex("postId")));
				replyDraftList.add(replyDraftItem);
			}
		}
		c.close();
		return replyDraftList;
	}
}
