/*
 * Holds one entry with an order, a title, a logo URL, a target URL, int flags isShow and isLocal,
 * and a logoId. It is Serializable with serialVersionUID 1. HealthSharePopupWindow copies only
 * title, logourl and url into a new instance, so orderth, isShow, isLocal and logoId stay 0 in
 * that copy.
 */
package com.obdera.medfy.phone.health.entity;

import java.io.Serializable;

public class SafeData implements Serializable {
	private static final long serialVersionUID = 1L;
	private int orderth;
	private String title;
	private String logourl;
	private String url;
	private int isShow;
	private int isLocal;
	private int logoId;

	public int getOrderth() {
		return orderth;
	}

	public void setOrderth(int orderth) {
		this.orderth = orderth;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogourl() {
		return logourl;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public int getIsLocal() {
		return isLocal;
	}

	public void setIsLocal(int isLocal) {
		this.isLocal = isLocal;
	}

	public int getLogoId() {
		return logoId;
	}

	public void setLogoId(int logoId) {
		this.logoId = logoId;
	}
}
