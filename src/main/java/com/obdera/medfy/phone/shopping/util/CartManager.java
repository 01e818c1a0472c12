/*
 * Tells whether a course is bought or in the cart, and adds courses to or removes them from the
 * cart, using course and subject rows from the local shopping database. The constructor picks a
 * guest cart for an empty or null user id and a user cart otherwise, and that choice is fixed for
 * the life of the object. Adding and removing first build a CartItem from the database through
 * loadCartItem and do nothing when no item can be built.
 */
package com.obdera.medfy.phone.shopping.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.obdera.medfy.phone.shopping.cart.CartItem;
import com.obdera.medfy.phone.shopping.cart.LoginShoppingCart;
import com.obdera.medfy.phone.shopping.cart.ShoppingCart;
import com.obdera.medfy.phone.shopping.cart.UnloginShoppingCart;
import com.obdera.medfy.phone.shopping.data.ShoppingDbParsableHelper;

/**
 * 购物车管理类 *
 */
public class CartManager {
    private ShoppingCart cart;
    private ShoppingDbParsableHelper dbHelper;
    /**
     * Empty or null means no user is logged in; getPurchaseStatus then skips the database check.
     */
    private String userId;

    public CartManager(Context context, String userId) {
        this.userId = userId;
        dbHelper = new ShoppingDbParsableHelper(context);
        // 设置用户购物车类型
        if (TextUtils.isEmpty(userId)) {
            cart = new UnloginShoppingCart(context);
        } else {
            cart = new LoginShoppingCart(context, userId);
        }
    }

    /**
     * 查询数据库中是否有该用户的课程记录
     */
    public boolean isBoughtInDb(String courseId, String userId) {
        return dbHelper.hasUserCourse(userId, courseId);
    }

    /**
     * 获取课程的购买状态（是否在购物车中）
     */
    public String getPurchaseStatus(String courseId) {
        // Returns "Y" when the database holds this user's course, "N" when the course is only in
        // the cart, and "" otherwise. courseId must not be null because it is trimmed. For
        // example, a guest with the course in the cart gets "N".
        boolean inDb = false;
        if (!TextUtils.isEmpty(userId)) {
            inDb = isBoughtInDb(courseId.trim(), userId);
        }
        // The bought check comes before the cart check, so a course found in both gives "Y".
        if (inDb ? true : false) {
            return "Y";
        } else if (cart.contains(courseId.trim())) {
            return "N";
        } else {
            return "";
        }
    }

    /**
     * 把课程放入购物车中
     */
    public void addToCart(String courseId) {
        // item is null when the course or its subject isn't in the database; the cart then stays
        // unchanged.
        CartItem item = loadCartItem(courseId);
        if (item != null) {
            cart.add(item);
        }
    }

    /**
     * 从购物车中删除课程
     */
    public void removeFromCart(String courseId) {
        // Also does nothing when the course row is missing from the database.
        CartItem item = loadCartItem(courseId);
        if (item != null) {
            cart.remove(item);
        }
    }

    /**
     * 加载课程条目
     */
    public CartItem loadCartItem(String courseId) {
        if (!TextUtils.isEmpty(courseId)) {
            // 获取课程信息
            Cursor courseToBuy = dbHelper.queryCourseById(courseId);
            // moveToFirst is false for an empty result; the cursor is then closed in the else
            // branch below.
            if (courseToBuy != null && courseToBuy.moveToFirst()) {
                int subjectId = courseToBuy.getInt(courseToBuy
                        .getColumnIndex("subject_id"));
                String courseTitle = courseToBuy.getString(courseToBuy
                        .getColumnIndex("course_name"));
                double coursePrice = courseToBuy.getDouble(courseToBuy
                        .getColumnIndex("price"));
                // Closed before the subject query, so only one cursor is open at a time.
                courseToBuy.close();

                // 获取课程所属学科信息
                Cursor subjectToBuy = dbHelper.querySubjectById(subjectId);
                if (subjectToBuy != null && subjectToBuy.moveToFirst()) {
                    String subjectName = subjectToBuy
                            .getString(subjectToBuy
                                    .getColumnIndex("subject_name"));
                    subjectToBuy.close();

                    // 生成课程条目
                    CartItem item = new CartItem();
                    // Fields the database doesn't supply get fixed values: an empty remark and
                    // extra, and status -1.
                    item.setRemark("");
                    item.setCourseId(String.valueOf(courseId).trim());
                    item.setStatus(-1);
                    item.setExtra("");
                    item.setPrice(coursePrice);
                    // The subject name fills both eduName and subjectName.
                    item.setEduName(subjectName);
                    item.setSubjectId(subjectId);
                    item.setSubjectName(subjectName);
                    item.setCourseName(courseTitle);
                    return item;
                } else if (subjectToBuy != null) {
                    subjectToBuy.close();
                }
            } else if (courseToBuy != null) {
                courseToBuy.close();
            }
        }
        // Reached for an empty id, a missing course row or a missing subject row.
        return null;
    }
}
