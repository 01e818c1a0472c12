/*
 * Joins the course IDs of a list of cart items, in list order, into one comma-separated string.
 */
package com.obdera.medfy.phone.shopping.cart;

import java.util.List;

/**
 * 购物车工具类
 */
public class CartUtils {

    /**
     * 以逗号连接课程ID，如 "A,B"；空列表得到 ""
     */
    public static String joinCourseIds(List<CartItem> items) {
        StringBuilder ids = new StringBuilder();
        // A null list is treated like an empty one and gives an empty string.
        if (items != null) {
            for (CartItem item : items) {
                // A comma goes only before the second and later IDs, so there is no leading or
                // trailing separator.
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(item.getCourseId());
            }
        }
        return ids.toString();
    }
}
