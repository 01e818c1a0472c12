/*
 * Holds one body record keyed by uid and type, with height, body weight, standard weight and the
 * chest, waist, hip, ham and shank measures. Every field is a String with no checks, so code that
 * compares or computes with them must parse them itself.
 */
package com.obdera.medfy.phone.health.entity;

public class MyBodyInfo {
	private String uid;
	private String type;
	/**
	 * An empty or non-numeric value is stored exactly as given; nothing here turns it into a
	 * number.
	 */
	private String height;
	private String bodyweight;
	private String standardweight;
	private String chest;
	private String waist;
	private String hip;
	private String ham;
	private String shank;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getBodyweight() {
		return bodyweight;
	}

	public void setBodyweight(String bodyweight) {
		this.bodyweight = bodyweight;
	}

	public String getStandardweight() {
		return standardweight;
	}

	public void setStandardweight(String standardweight) {
		this.standardweight = standardweight;
	}

	public String getChest() {
		return chest;
	}

	public void setChest(String chest) {
		this.chest = chest;
	}

	public String getWaist() {
		return waist;
	}

	public void setWaist(String waist) {
		this.waist = waist;
	}

	public String getHip() {
		return hip;
	}

	public void setHip(String hip) {
		this.hip = hip;
	}

	public String getHam() {
		return ham;
	}

	public void setHam(String ham) {
		this.ham = ham;
	}

	public String getShank() {
		return shank;
	}

	public void setShank(String shank) {
		this.shank = shank;
	}
}
