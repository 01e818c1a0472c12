/*
 * Plain holder for one subject's name and ID, with the cart items listed under it.
 */
package com.obdera.medfy.phone.shopping.bean;

import com.obdera.medfy.phone.shopping.cart.CartItem;

import java.util.List;

/**
 * 科目及其课程
 */
public class CartGroup {
    public String subjectName;
    public int subjectId;
    public List<CartItem> items;
}
