/*
 * Bean for one selectable course in single-subject course selection. Price, purchase flag and
 * selection state are kept as given, with no logic.
 */
package com.obdera.medfy.phone.shopping.entity;

/**
 * 单科选课中的一门课程
 */
public class CourseItem {
    private String courseEduId;
    private String subjectName;
    private String mobileTitle;
    private String courseId;
    private String price;
    private String eduSubjectId;
    private String payFlag;
    private boolean selected;

    public void setCourseEduId(String courseEduId) {
        this.courseEduId = courseEduId;
    }

    /** 课程名称 */
    public String getName() {
        // Returns subjectName, so the value passed to setSubjectName is the course's display name.
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setMobileTitle(String mobileTitle) {
        this.mobileTitle = mobileTitle;
    }

    /** 课程ID */
    public String getId() {
        // Returns courseId, which is distinct from the value set through setCourseEduId.
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getPrice() {
        // A string as received; callers parse it.
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setEduSubjectId(String eduSubjectId) {
        this.eduSubjectId = eduSubjectId;
    }

    /** "1" 已购买 */
    public String getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(String payFlag) {
        this.payFlag = payFlag;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
