/*
 * A teaching point under a major, filled by Gson from matching field names.
 */
package com.obdera.acc.classroom.sdk.gson;

/**
 * 专业下的教学点（Gson 解析）
 */
public class GsonMajorAreaItem {
    public int courseEduID;
    public String courseEduName;
}
