/*
 * Opens a user's cart and, on construction, moves each guest-cart course into it.
 */
package com.obdera.medfy.phone.shopping.cart;

import android.content.Context;

/**
 * 登录用户的购物车，按用户ID保存；未登录时加入的课程在登录后并入其中，未登录购物车随之清空
 */
public class LoginShoppingCart extends ShoppingCart {

    public LoginShoppingCart(Context context, String uid) {
        super(context, uid);
        UnloginShoppingCart guest = new UnloginShoppingCart(context);
        // getItems returns a fresh list, so removing from the guest cart inside the loop does not
        // disturb the iteration. add skips courses already in the cart. No callback is set yet, so
        // this move only changes local storage.
        for (CartItem item : guest.getItems()) {
            add(item);
            guest.remove(item);
        }
    }
}
