/*
 * Display entry with text, an order and a count. toString returns the text, which starts as "", so
 * list widgets that render through toString show it directly.
 */
package com.obdera.medfy.phone.app.entity;

public class TextItem {

    private String text = "";

    private int order;

    private int count;

    public void setText(String text) {
        this.text = text;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String toString() {
        return text;
    }
}
