/*
 * Guest cart, stored on this device under an empty user code.
 */
package com.obdera.medfy.phone.shopping.cart;

import android.content.Context;

/**
 * 未登录时的购物车，保存在本机
 */
public class UnloginShoppingCart extends ShoppingCart {

    public UnloginShoppingCart(Context context) {
        super(context, "");
    }
}
