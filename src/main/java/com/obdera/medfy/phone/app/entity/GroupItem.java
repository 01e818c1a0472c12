/*
 * Expandable-list group entry with a title, name, rank and a list of ChildItem children. Groups
 * sort by rank, smallest first, through compareTo, the same way ChildItem does.
 */
package com.obdera.medfy.phone.app.entity;

import java.util.List;

@SuppressWarnings("rawtypes")
public class GroupItem extends ExpandableItem implements Comparable {

    private String title;

    /**
     * Starts null until setChildren is called, so callers of getChildren must handle a group with
     * no list set.
     */
    private List<ChildItem> children;

    public void setName(String name) {
        this.name = name;
    }

    private String name;

    @Override
    public int compareTo(Object another) {
        GroupItem plist = (GroupItem) another;
        return this.compareRank(plist);
    }

    private int rank;

    public void setRank(int rank) {
        this.rank = rank;
    }


    public GroupItem(int position) {
        super(position);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ChildItem> getChildren() {
        return children;
    }

    public void setChildren(List<ChildItem> children) {
        this.children = children;
    }


    /**
     * Returns -1, 0 or 1 from direct comparisons rather than subtraction, so a rank of
     * Integer.MIN_VALUE compared with 1 still gives -1 instead of overflowing.
     */
    public int compareRank(GroupItem p) {
        return this.rank == p.rank ? 0 : (this.rank > p.rank ? 1 : -1);
    }


}
