/*
 * Serializable holder for one account entry, made of a key and value pair with a unit, plus a
 * code, a detail and a remark. Only value and unit have getters here. The other four fields are
 * write-only through this class.
 */
package com.obdera.medfy.phone.app.entity;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    private String code;
    private String detail;
    private String key;
    private String value;
    private String unit;
    private String remark;

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
