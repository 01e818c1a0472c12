/*
 * List child entry for the expandable adapter, carrying a name, note, detail, code and a rank.
 * Sorting a list of these orders them by rank, lowest first.
 */
package com.obdera.medfy.phone.app.entity;

public class ChildItem extends ExpandableItem implements Comparable {

    private String name;

    private int rank;


    private String note;

    private String detail;

    private String code;

    /**
     * The cast throws ClassCastException if the other object is not a ChildItem, so only lists of
     * ChildItem should be sorted through this.
     */
    @Override
    public int compareTo(Object o) {
        ChildItem e = (ChildItem) o;
        return compareRank(e);
    }

    public void setRank(int rank) {
        this.rank = rank;
    }


    public ChildItem(int position) {
        super(position);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Uses explicit comparisons instead of subtracting ranks, so extreme values cannot overflow.
     * For example, Integer.MIN_VALUE against 1 still gives -1. Equal ranks give 0, and
     * Collections.sort keeps equal items in their existing order.
     */
    public int compareRank(ChildItem p) {
        return this.rank == p.rank ? 0 : (this.rank > p.rank ? 1 : -1);
    }
}
