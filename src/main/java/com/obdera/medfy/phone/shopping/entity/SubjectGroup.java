/*
 * Extends the course bean with data for a subject row: a lowest unit price string, whether the row
 * expands, whether all of its courses are selected, and the course list. The flags are only
 * stored; nothing here keeps allSelected in step with the selection state of the courses.
 */
package com.obdera.medfy.phone.shopping.entity;

import java.util.List;

/**
 * 单科选课中的一个科目，可展开时包含课程
 */
public class SubjectGroup extends CourseItem {
    private String lowestUnitPrice;
    private boolean expandable;
    private boolean allSelected;
    private List<CourseItem> courses;

    public String getLowestUnitPrice() {
        return lowestUnitPrice;
    }

    public void setLowestUnitPrice(String lowestUnitPrice) {
        this.lowestUnitPrice = lowestUnitPrice;
    }

    public boolean isExpandable() {
        return expandable;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public List<CourseItem> getCourses() {
        // Null until setCourses is called.
        return courses;
    }

    public void setCourses(List<CourseItem> courses) {
        this.courses = courses;
    }
}
