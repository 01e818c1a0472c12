/*
 * Adds a shopping cart button with an item count to the title bar of BaseTitleActivity. The cart
 * is a LoginShoppingCart for the current user or an UnloginShoppingCart; it is chosen in onCreate
 * and chosen again when a login broadcast arrives. The count is refreshed in onResume and whenever
 * a "shopping_cart_change" broadcast arrives, each time through setCartCount and then the
 * onCartCountChanged hook. Both receivers are registered in onCreate and unregistered in
 * onDestroy.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.shopping.cart.LoginShoppingCart;
import com.obdera.medfy.phone.shopping.cart.ShoppingCart;
import com.obdera.medfy.phone.shopping.cart.UnloginShoppingCart;

/**
 * 含购物车显示的基础TitleActivity类 *
 */
public class BaseShoppingCartTitleActivity extends BaseTitleActivity {
    /**
     * Replaced by a new instance on each login broadcast, so a subclass holding an old reference
     * would still see the previous cart.
     */
    protected ShoppingCart cart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come after super.onCreate, which creates titleBar.
        titleBar.setRightBtnBackgroundRes(R.drawable.shop_car_bg);
        titleBar.setRightOnClickListener(new ShoppingCarClickListener(this));

        // 设置购物车类型
        if (PageExtra.isLogin()) {
            cart = new LoginShoppingCart(getApplicationContext(),
                    PageExtra.getUid());
        } else {
            cart = new UnloginShoppingCart(getApplicationContext());
        }

        // 注册购物车变化广播，更新标题栏中的购物车数量
        IntentFilter filter = new IntentFilter();
        filter.addAction("shopping_cart_change");
        // Registered here and removed in onDestroy; the two calls belong together, or the receiver
        // would outlive the activity.
        registerReceiver(cartChangeReceiver, filter);

        // 注册用户登录广播，更新购物车内容，转至相应用户的购物车
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("com.obdera.medfy.phone.Login");
        registerReceiver(loginReceiver, loginFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts the cart's items afresh each time the screen comes back to the front.
        if (cart != null) {
            setCartCount(cart.getItems().size());
            onCartCountChanged(cart.getItems().size());
        }
    }

    /**
     * 购物车广播接收机
     */
    private BroadcastReceiver cartChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (cart != null) {
                setCartCount(cart.getItems().size());
                onCartCountChanged(cart.getItems().size());
            }
        }
    };

    /**
     * 登录广播接收机
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Login state is read again, so the cart follows the user who just logged in, or falls
            // back to the guest cart.
            if (PageExtra.isLogin()) {
                cart = new LoginShoppingCart(getApplicationContext(),
                        PageExtra.getUid());
            } else {
                cart = new UnloginShoppingCart(getApplicationContext());
            }
            if (cart != null) {
                setCartCount(cart.getItems().size());
                onCartCountChanged(cart.getItems().size());
            }
            // Called after the new cart and count are in place, so overrides see the new cart.
            onLoginStateChanged();
        }
    };

    /**
     * 用户登录状态改变时回调该方法
     */
    protected void onLoginStateChanged() {
    }

    /**
     * 购物车商品数量改变时回调该方法
     */
    protected void onCartCountChanged(int count) {
    }

    /**
     * 设置购物车商品数量
     */
    protected void setCartCount(int count) {
        // Shown as the number on the title bar's cart button.
        titleBar.setNum(count);
    }

    /**
     * 销毁前注销广播接收机
     */
    @Override
    protected void onDestroy() {
        // Both receivers are unregistered before super.onDestroy runs.
        if (cartChangeReceiver != null) {
            unregisterReceiver(cartChangeReceiver);
        }
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        super.onDestroy();
    }
}
