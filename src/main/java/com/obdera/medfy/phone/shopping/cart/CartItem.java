/*
 * Stores one cart course as a mutable bean and converts it to and from the JSON object that
 * ShoppingCart keeps in storage. Identity rests only on courseId: equals and hashCode ignore every
 * other field. As a result, a list treats two items with the same ID as one entry even when their
 * names or prices differ.
 */
package com.obdera.medfy.phone.shopping.cart;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车中的一门课程。两个条目的课程ID相同即为同一条目。
 */
public class CartItem {
    private String courseId;
    private String courseName;
    private String title;
    private int subjectId;
    private String subjectName;
    private String eduName;
    private String remark;
    private String extra;
    private int status;
    private double price;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * 课程标题，服务器未给出时为课程名称
     */
    public String getTitle() {
        return title != null ? title : courseName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    /**
     * Returns eduName, the value set through setEduName.
     */
    public String getMajorName() {
        return eduName;
    }

    public void setEduName(String eduName) {
        this.eduName = eduName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    @Override
    public boolean equals(Object o) {
        // An item whose courseId is null equals nothing, not even itself, so list contains and
        // remove never find it.
        return o instanceof CartItem && courseId != null && courseId.equals(((CartItem) o).courseId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal IDs give equal hashes, and a null ID hashes to 0.
        return courseId == null ? 0 : courseId.hashCode();
    }

    JSONObject toJson() throws JSONException {
        // In org.json, putting a null value removes the key, so null fields are left out of the
        // stored object.
        return new JSONObject().put("courseId", courseId).put("courseName", courseName)
                .put("title", title).put("subjectId", subjectId).put("subjectName", subjectName)
                .put("eduName", eduName).put("remark", remark).put("extra", extra)
                .put("status", status).put("price", price);
    }

    /**
     * Reverses toJson: missing string keys come back as null through the null fallback and missing
     * numbers as 0. A round trip therefore restores each field, including a null title, which
     * getTitle then replaces with the course name.
     */
    static CartItem fromJson(JSONObject json) {
        CartItem item = new CartItem();
        item.courseId = json.optString("courseId", null);
        item.courseName = json.optString("courseName", null);
        item.title = json.optString("title", null);
        item.subjectId = json.optInt("subjectId");
        item.subjectName = json.optString("subjectName", null);
        item.eduName = json.optString("eduName", null);
        item.remark = json.optString("remark", null);
        item.extra = json.optString("extra", null);
        item.status = json.optInt("status");
        item.price = json.optDouble("price", 0);
        return item;
    }
}
