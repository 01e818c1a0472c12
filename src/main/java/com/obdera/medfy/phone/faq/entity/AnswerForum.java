/*
 * Serializable forum entry that carries an id, a display position, a title, an image URL and the
 * ForumLevel items under it. Every field is set and read through plain accessors.
 */
package com.obdera.medfy.phone.faq.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnswerForum implements Serializable {
    private int forumid;
    private int index;
    private String forumtitle;
    private String forumimgurl;

    /**
     * Starts as an empty list, so getLevels returns a usable list before any setLevels call.
     * setLevels replaces the reference and does not copy the list.
     */
    private List<ForumLevel> levels = new ArrayList<ForumLevel>();

    public AnswerForum() {
    }

    /**
     * Leaves index at 0 and levels empty.
     */
    public AnswerForum(int forumid, String forumtitle, String forumimgurl) {
        this.forumid = forumid;
        this.forumtitle = forumtitle;
        this.forumimgurl = forumimgurl;
    }

    public int getForumid() {
        return forumid;
    }

    public void setForumid(int forumid) {
        this.forumid = forumid;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getForumtitle() {
        return forumtitle;
    }

    public void setForumtitle(String forumtitle) {
        this.forumtitle = forumtitle;
    }

    public String getForumimgurl() {
        return forumimgurl;
    }

    public void setForumimgurl(String forumimgurl) {
        this.forumimgurl = forumimgurl;
    }

    public List<ForumLevel> getLevels() {
        return levels;
    }

    public void setLevels(List<ForumLevel> levels) {
        this.levels = levels;
    }

}
