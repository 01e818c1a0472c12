/*
 * Serializable carrier for one upload: the user id, online flag, record guid, record type and the
 * payload string that the upload tasks send and sign.
 */
package com.obdera.cdel.datamanager.store;

import java.io.Serializable;

public class UploadInfo implements Serializable {
	private String uid;
	private String online;
	private String guid;
	private String type;
	/**
	 * Sent as guidList in batch uploads, and as studyKcjyTime or studyVideoJson in single uploads
	 * depending on type.
	 */
	private String data;

	public String getUid() {
		return uid;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
