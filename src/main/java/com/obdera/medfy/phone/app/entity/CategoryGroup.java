/*
 * Named bucket of TextItem entries with an order number, for list-style displays. toString returns
 * only the name, so anything that renders the group through toString shows that name.
 */
package com.obdera.medfy.phone.app.entity;

import java.util.ArrayList;
import java.util.List;

public class CategoryGroup {

    private int order;
    private String name = "";

    //条目集合
    private List<TextItem> items = new ArrayList<TextItem>();

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Returns the live list rather than a copy, so adding to it changes the group. It starts
     * empty, but setItems can replace it with any list, including null.
     */
    public List<TextItem> getItems() {
        return items;
    }

    public void setItems(List<TextItem> items) {
        this.items = items;
    }

    public String toString() {
        return name;
    }
}
