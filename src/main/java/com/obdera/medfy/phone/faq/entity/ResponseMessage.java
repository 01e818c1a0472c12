/*
 * Result of one interface call: the parsed status and message, a status code fixed at
 * construction, and optional extras such as a news list, a count and an arbitrary payload object.
 */
package com.obdera.medfy.phone.faq.entity;

import com.obdera.medfy.phone.health.entity.News;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口返回的结果信息
 */
public class ResponseMessage {
    /**
     * Stays at -1 until a parsed status is stored, so an untouched result can be told apart from a
     * parsed 0.
     */
    private int status = -1;

    private long uid = 0;

    private String did = null;

    private String sid = null;

    private String message = "";

    /**
     * Also uses -1 as its unset marker.
     */
    private int mycallnum = -1;

    private List<News> newsList = new ArrayList<News>();

    private int nums;
    // 该结果返回的状态码
    private int statusCode = 0;

    /**
     * Untyped payload. Readers must cast it to whatever type was passed to setObj.
     */
    private Object obj = null;

    /**
     * statusCode has no setter, so the value given here is the only one it ever holds.
     */
    public ResponseMessage(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public List<News> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<News> newsList) {
        this.newsList = newsList;
    }

    public void setStatus(int status) {
        this.status = status;

    }

    public long getUid() {
        return uid;
    }

    public String getDid() {
        return did;
    }

    public String getSid() {
        return sid;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public int getMycallnum() {
        return mycallnum;
    }

    public void setMycallnum(int mycallnum) {
        this.mycallnum = mycallnum;
    }

}
