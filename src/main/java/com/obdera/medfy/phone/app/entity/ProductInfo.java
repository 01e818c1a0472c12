package com.obdera.medfy.phone.app.entity;

import java.io.Serializable;

/**
 * Read-only holder of a product's title, count and description. Being Serializable, it can be
 * passed whole through Java serialization.
 */
public class ProductInfo implements Serializable {
    private String title;
    private int count;
    private String description;

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

}
