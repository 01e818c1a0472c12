/*
 * Default step implementations that ShoppingCart calls during add, remove and refresh; by default
 * the submit and delete steps report success with true. Three defaults pass the call on to another
 * method, so a subclass may override either name: fetchCourses calls queryItems, onCoursesLoaded
 * calls onItemsChanged, and onDeleted calls onComplete.
 */
package com.obdera.medfy.phone.shopping.cart;

import java.util.List;

/**
 * 购物车与服务器同步的各个步骤，由购物车在后台线程调用。界面只实现它参与的步骤，其余步骤什么也不做。
 * ccode 是购物车所属用户的ID。
 */
public abstract class CartCallback {

    /** 刷新前把本地购物车提交给服务器 */
    public boolean submitItems(String ccode, List<CartItem> items) {
        return true;
    }

    /** 加入一门课程时提交给服务器 */
    public boolean submitItem(String ccode, CartItem item) {
        return true;
    }

    /** 向服务器查询这些课程的当前信息，失败时返回空列表 */
    public List<? extends CartItem> fetchCourses(String ccode, List<CartItem> items) {
        return queryItems(ccode, items);
    }

    public List<? extends CartItem> queryItems(String ccode, List<CartItem> items) {
        // Null by default; ShoppingCart.refresh treats null like an empty list and keeps the local
        // items.
        return null;
    }

    /** 刷新后的购物车课程 */
    public void onCoursesLoaded(List<CartItem> items) {
        onItemsChanged(items);
    }

    public void onItemsChanged(List<CartItem> items) {
    }

    /** 从服务器删除一门课程 */
    public boolean deleteCourse(String ccode, CartItem item) {
        return true;
    }

    /** 从服务器删除几门课程 */
    public boolean deleteCourses(String ccode, List<CartItem> items) {
        return true;
    }

    /** 删除完成 */
    public void onDeleted() {
        onComplete();
    }

    public void onComplete() {
    }
}
