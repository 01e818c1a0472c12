/*
 * Plain data record for a reply that can be parcelled: server fields such as topic, parent post,
 * floor, author, text and times, plus attached server images, local images still to upload, and a
 * draft's image paths and uris held as single strings. writeToParcel and CREATOR move every field
 * in one fixed order, as ints, strings and two typed lists, so a field added later must go into
 * both at the same position.
 */
package com.obdera.medfy.phone.faq.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复: one post (floor) of a topic, a reply to me, or a reply draft.
 */
public class ReplyItem implements Parcelable {
	/** row id of a draft in REPLYDRAFTS */
	private int id;
	private int topicId;
	/** forum id */
	private int formId;
	/** 300 marks a draft */
	private int postId;
	private int parentId;
	private int parentPostId;
	private String floor;
	private int uid;
	private String nickName;
	private String replyContent;
	/** text replied to */
	private String to_content;
	/**
	 * Carried as an int beside to_content; nothing in this class reads it.
	 */
	private int to_type;
	private String addTime;
	private String updateTime;
	/**
	 * Server images; unlike images this list starts as null, and parcelling keeps a null list
	 * null.
	 */
	private List<ImgUrl> aList;
	/** local images not yet uploaded */
	private List<AddUploadImage> images = new ArrayList<AddUploadImage>();
	/** draft image paths */
	private String imgUrl;
	/** draft image uris */
	private String uri;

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

	public int getFormId() {
		return formId;
	}

	public void setFormId(int formId) {
		this.formId = formId;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getParentPostId() {
		return parentPostId;
	}

	public void setParentPostId(int parentPostId) {
		this.parentPostId = parentPostId;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getTo_content() {
		return to_content;
	}

	public void setTo_content(String to_content) {
		this.to_content = to_content;
	}

	public int getTo_type() {
		return to_type;
	}

	public void setTo_type(int to_type) {
		this.to_type = to_type;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public List<ImgUrl> getaList() {
		return aList;
	}

	public void setaList(List<ImgUrl> aList) {
		this.aList = aList;
	}

	public List<AddUploadImage> getImages() {
		return images;
	}

	public void setImages(List<AddUploadImage> images) {
		this.images = images;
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// This order is the parcel format, and createFromParcel reads id, topicId, formId, postId,
		// parentId, parentPostId, floor, uid, nickName, replyContent, to_content, to_type,
		// addTime, updateTime, aList, images, imgUrl and uri in exactly this sequence.
		out.writeInt(id);
		out.writeInt(topicId);
		out.writeInt(formId);
		out.writeInt(postId);
		out.writeInt(parentId);
		out.writeInt(parentPostId);
		out.writeString(floor);
		out.writeInt(uid);
		out.writeString(nickName);
		out.writeString(replyContent);
		out.writeString(to_content);
		out.writeInt(to_type);
		out.writeString(addTime);
		out.writeString(updateTime);
		// Each element of the typed lists writes itself through its own writeToParcel, which is
		// why ImgUrl and AddUploadImage must be Parcelable.
		out.writeTypedList(aList);
		out.writeTypedList(images);
		out.writeString(imgUrl);
		out.writeString(uri);
	}

	public static final Parcelable.Creator<ReplyItem> CREATOR = new Parcelable.Creator<ReplyItem>() {
		public ReplyItem createFromParcel(Parcel in) {
			// Fields are filled directly on a default-constructed item, bypassing the setters.
			ReplyItem item = new ReplyItem();
			item.id = in.readInt();
			item.topicId = in.readInt();
			item.formId = in.readInt();
			item.postId = in.readInt();
			item.parentId = in.readInt();
			item.parentPostId = in.readInt();
			item.floor = in.readString();
			item.uid = in.readInt();
			item.nickName = in.readString();
			item.replyContent = in.readString();
			item.to_content = in.readString();
			item.to_type = in.readInt();
			item.addTime = in.readString();
			item.updateTime = in.readString();
			// createTypedArrayList builds fresh lists through each element's CREATOR: an empty
			// images list comes back as a new empty list, and a null one comes back null instead
			// of the field's default empty list.
			item.aList = in.createTypedArrayList(ImgUrl.CREATOR);
			item.images = in.createTypedArrayList(AddUploadImage.CREATOR);
			item.imgUrl = in.readString();
			item.uri = in.readString();
			return item;
		}

		public ReplyItem[] newArray(int size) {
			return new ReplyItem[size];
		}
	};
}
