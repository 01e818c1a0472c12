/*
 * Carries one forum topic between components as a Parcelable: its ids, author and reply fields,
 * counts, flags, image list and draft image paths. A Parcel is read back by position, not by name,
 * so writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order with
 * the same types. Setters store references as given, so aList stays shared with the caller that
 * set it until the item goes through a Parcel.
 */
package com.obdera.medfy.phone.health.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdera.medfy.phone.faq.entity.ImgUrl;

import java.util.List;

/**
 * 帖子: one forum topic as the topic lists, TOPICS cache and DRAFTS table hold it.
 */
public class TopicItem implements Parcelable {
	/** row id of a draft in DRAFTS */
	private int id;
	/** 200 marks a draft */
	private int topicId;
	private int forumId;
	private int uid;
	/** 1 when the topic has pictures */
	private int isImage;
	private String nickName;
	private String topicTitle;
	private String content;
	private String addTime;
	private int lastUid;
	private String lastNickName;
	private String lastTime;
	private int views;
	private int replies;
	private int top;
	private int imgnum;
	private int istui;
	/** 1 for a digest (banner) topic */
	private int digest;
	/** request tag of the list that loaded it */
	private int tag;
	/**
	 * Written with writeTypedList and read with createTypedArrayList(ImgUrl.CREATOR), so each
	 * element must be an ImgUrl.
	 */
	private List<ImgUrl> aList;
	/** draft image paths */
	private String imgUrl;
	/** draft image uris */
	private String uri;
	private int ttid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	public int getForumId() {
		return forumId;
	}

	public void setForumId(int forumId) {
		this.forumId = forumId;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getIsImage() {
		return isImage;
	}

	public void setIsImage(int isImage) {
		this.isImage = isImage;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public int getLastUid() {
		return lastUid;
	}

	public void setLastUid(int lastUid) {
		this.lastUid = lastUid;
	}

	public String getLastNickName() {
		return lastNickName;
	}

	public void setLastNickName(String lastNickName) {
		this.lastNickName = lastNickName;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public int getReplies() {
		return replies;
	}

	public void setReplies(int replies) {
		this.replies = replies;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getImgnum() {
		return imgnum;
	}

	public void setImgnum(int imgnum) {
		this.imgnum = imgnum;
	}

	public int getIstui() {
		return istui;
	}

	public void setIstui(int istui) {
		this.istui = istui;
	}

	public int getDigest() {
		return digest;
	}

	public void setDigest(int digest) {
		this.digest = digest;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public List<ImgUrl> getaList() {
		return aList;
	}

	public void setaList(List<ImgUrl> aList) {
		this.aList = aList;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getTtid() {
		return ttid;
	}

	public void setTtid(int ttid) {
		this.ttid = ttid;
	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Each write here has a matching read at the same position in createFromParcel. For
		// example, if a new int were written after tag but read after ttid, the list read would
		// take that int as its length, and every later value would be shifted.
		out.writeInt(id);
		out.writeInt(topicId);
		out.writeInt(forumId);
		out.writeInt(uid);
		out.writeInt(isImage);
		// writeString accepts null and readString returns null for it, so unset strings survive
		// the round trip.
		out.writeString(nickName);
		out.writeString(topicTitle);
		out.writeString(content);
		out.writeString(addTime);
		out.writeInt(lastUid);
		out.writeString(lastNickName);
		out.writeString(lastTime);
		out.writeInt(views);
		out.writeInt(replies);
		out.writeInt(top);
		out.writeInt(imgnum);
		out.writeInt(istui);
		out.writeInt(digest);
		out.writeInt(tag);
		// A null aList is written as a length of -1 and read back as null, not as an empty list.
		out.writeTypedList(aList);
		out.writeString(imgUrl);
		out.writeString(uri);
		out.writeInt(ttid);
	}

	/**
	 * Must stay a public static field named CREATOR, because the platform looks it up by that name
	 * to rebuild the item from a Parcel.
	 */
	public static final Parcelable.Creator<TopicItem> CREATOR = new Parcelable.Creator<TopicItem>() {
		public TopicItem createFromParcel(Parcel in) {
			// Fields are assigned directly in write order; the no-argument constructor leaves
			// every field at its default until its read.
			TopicItem item = new TopicItem();
			item.id = in.readInt();
			item.topicId = in.readInt();
			item.forumId = in.readInt();
			item.uid = in.readInt();
			item.isImage = in.readInt();
			item.nickName = in.readString();
			item.topicTitle = in.readString();
			item.content = in.readString();
			item.addTime = in.readString();
			item.lastUid = in.readInt();
			item.lastNickName = in.readString();
			item.lastTime = in.readString();
			item.views = in.readInt();
			item.replies = in.readInt();
			item.top = in.readInt();
			item.imgnum = in.readInt();
			item.istui = in.readInt();
			item.digest = in.readInt();
			item.tag = in.readInt();
			// Builds a new ArrayList with each element rebuilt by ImgUrl.CREATOR, so the received
			// item does not share the sender's list.
			item.aList = in.createTypedArrayList(ImgUrl.CREATOR);
			item.imgUrl = in.readString();
			item.uri = in.readString();
			item.ttid = in.readInt();
			return item;
		}

		// Makes arrays of this type when they are unparcelled; the slots start null.
		public TopicItem[] newArray(int size) {
			return new TopicItem[size];
		}
	};
}
