/*
 * Holds one stored book purchase as strings, one field per column of USER_BUY_BOOK_INFO in
 * DatabaseHelper. The class has no getters, so its fields can only be filled, through these
 * setters.
 */
package com.obdera.analysis.bean;

/**
 * 购书记录: one row of USER_BUY_BOOK_INFO, read back for the upload.
 */
public class BookPurchaseRecord {
	private String dataType;
	private String userId;
	private String bookId;
	private String payDate;
	private String operDate;
	private String website;
	private String latitude;
	private String appKey;
	private String deviceId;
	private String unguid;
	private String _id;

	public void setDataType(String dataType) { this.dataType = dataType; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setBookId(String bookId) { this.bookId = bookId; }
	public void setPayDate(String payDate) { this.payDate = payDate; }
	public void setOperDate(String operDate) { this.operDate = operDate; }
	public void setWebsite(String website) { this.website = website; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public void setAppKey(String appKey) { this.appKey = appKey; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

	/**
	 * Sets unguid and the row's _id in one call; _id is the table's autoincrement key, the value
	 * DatabaseHelper.delete matches when it removes rows that were read.
	 */
	public void setUnguidAndId(String unguid, String _id) {
		this.unguid = unguid;
		this._id = _id;
	}
}
