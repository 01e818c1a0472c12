/*
 * A plain holder for the update data parsed from the server: download location, update URL,
 * version name and code, description text and the ignore-days value, all kept as strings.
 */
package com.obdera.frame.update;

public class UpdateInfo {

	private String downloadPath;
	private String updateUrl;
	private String versionName;
	/**
	 * Stays "0" until set; UpdateInfoParser replaces it with an empty string when the vercode key
	 * is absent.
	 */
	private String versionCode = "0";
	private String info;
	private String ignoreDay;

	public String getIgnoreDay() {
		return ignoreDay;
	}

	public void setIgnoreDay(String ignoreDay) {
		this.ignoreDay = ignoreDay;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
