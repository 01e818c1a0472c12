/*
 * Plain mutable holder for a school's code, detail and name. Unlike the other entries here, it is
 * not Serializable.
 */
package com.obdera.medfy.phone.app.entity;

public class SchoolInfo  {

    private String code;
    private String detail;
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

}
