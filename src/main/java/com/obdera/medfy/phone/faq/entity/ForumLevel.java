/*
 * Serializable level entry of a forum, holding an index, an id and a name. AnswerForum keeps a
 * list of these.
 */
package com.obdera.medfy.phone.faq.entity;

import java.io.Serializable;

public class ForumLevel implements Serializable{
	private int tindex;
    private int ttid;
    private String levelname;

    public ForumLevel(int tindex, int ttid, String levelname) {
        this.tindex = tindex;
        this.ttid = ttid;
        this.levelname = levelname;
    }

    /**
     * Leaves tindex and ttid at 0 and levelname null until the setters run.
     */
    public ForumLevel() {
    }

    public int getTindex() {
        return tindex;
    }

    public void setTindex(int tindex) {
        this.tindex = tindex;
    }

    public int getTtid() {
        return ttid;
    }

    public void setTtid(int ttid) {
        this.ttid = ttid;
    }

    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }
}
