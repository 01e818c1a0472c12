/*
 * Wraps the list of teaching points that Gson reads from the selectMajor key.
 */
package com.obdera.acc.classroom.sdk.gson;

import java.util.List;

/**
 * 教学点列表（Gson 解析）
 */
public class GsonMajorAreaResult {
    public List<GsonMajorAreaItem> selectMajor;
}
