/*
 * Maps server field names onto CartItem: each setter forwards to the matching CartItem setter, so
 * a parser that fills these names produces an ordinary cart item.
 */
package com.obdera.medfy.phone.shopping.bean;

import com.obdera.medfy.phone.shopping.cart.CartItem;

/**
 * 服务器返回的已选课程
 */
public class ShoppingCourse extends CartItem {

    public void setCourseTitle(String courseTitle) {
        setTitle(courseTitle);
    }

    /** selEduSubjectName: 课程名称 */
    @Override
    public void setSubjectName(String courseName) {
        // Overrides the inherited setter, so on this class the value goes to courseName and
        // subjectName is left untouched.
        setCourseName(courseName);
    }

    public void setCourseEduName(String courseEduName) {
        setEduName(courseEduName);
    }

    public void setCardDescription(String cardDescription) {
        setRemark(cardDescription);
    }
}
