package com.obdera.medfy.phone.shopping.cart;

import android.content.Context;

/**
 * 登录用户的购物车，按用户ID保存
 */
public class LoginShoppingCart extends ShoppingCart {

    public LoginShoppingCart(Context context, String uid) {
        super(context, uid);
    }
}
