/*
 * Shows cart entries grouped in an expandable list: each group header renders the first entry of
 * its group, and each child renders the entry at its own position, both with title, price and a
 * buy button. The button's look and action come from the purchase status CartManager returns for
 * the entry's course id. "Y" shows fixed text and is not clickable, "N" removes the course from
 * the cart on tap, and any other value adds it. After a tap the adapter redraws, which queries
 * every status again, and sends a shopping_cart_change broadcast.
 */
package com.obdera.medfy.phone.shopping.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.shopping.cart.CartItem;
import com.obdera.medfy.phone.shopping.cart.ShoppingCart;
import com.obdera.medfy.phone.shopping.data.ShoppingDbParsableHelper;
import com.obdera.medfy.phone.shopping.bean.CartGroup;
import com.obdera.medfy.phone.shopping.util.CartManager;

import java.util.List;

// 根据groups的长度来创建
public class CartExpandableAdapter extends BaseExpandableListAdapter {

    private List<CartGroup> groups;
    private Context context;
    private LayoutInflater inflater;
    private ShoppingDbParsableHelper dbHelper;
    private CartManager cartStore;
    private ShoppingCart shoppingCart; //添加刷新购物车数据

    private int displayMode;

    /**
     * The CartManager is built once here for the user id PageExtra returns at construction, so an
     * existing adapter keeps using that id.
     */
    public CartExpandableAdapter(Context context, List<CartGroup> groups,
            int displayMode, ShoppingCart shoppingCart) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.displayMode = displayMode;
        dbHelper = new ShoppingDbParsableHelper(context);

        String uid = PageExtra.getUid();
        cartStore = new CartManager(context, uid);
        this.shoppingCart = shoppingCart;
    }

    /**
     * The list is replaced without a redraw; call notifyDataSetChanged afterwards.
     */
    public void setGroups(List<CartGroup> groups) {
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
            View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no listener or
        // clickable state carries over from another row.
        convertView = inflater.inflate(R.layout.item_subject_and_course_child, null);
        TextView titleText = (TextView) convertView.findViewById(R.id.class_name);
        TextView priceText = (TextView) convertView.findViewById(R.id.price);
        TextView buyText = (TextView) convertView.findViewById(R.id.bug_it);

        List<CartItem> cartItems = groups.get(groupPosition).items;
        // A null or empty item list leaves the row with its layout defaults and no click handler.
        if (cartItems != null && cartItems.size() > 0) {
            final CartItem cartItem = cartItems.get(0);
            float price = 0;
            final String cid;
            String cname;
            if (cartItem != null) {
                cid = cartItem.getCourseId();
                cname = cartItem.getCourseName();
                // The price goes through its text form into a float, and concatenating a float
                // prints a decimal point, so a price of 12 is shown as 12.0.
                price = Float.valueOf(String.valueOf(cartItem.getPrice()));
            } else {
                cid = null;
                cname = null;
            }

            titleText.setText(Html.fromHtml(cname.trim()));
            priceText.setText(price + "");
            // The status is read on every bind, so after notifyDataSetChanged the button reflects
            // what the last tap wrote to the store.
            String purchasedStatus = cartStore.getPurchaseStatus(cid);
            if ("Y".equals(purchasedStatus)) {
                buyText.setText("已购买");
                buyText.setBackgroundColor(Color.WHITE);
                buyText.setClickable(false);
            } else if ("N".equals(purchasedStatus)) {

                buyText.setText("");
                buyText.setBackgroundResource(R.drawable.selector_xuanke_add);
                buyText.setClickable(true);
                OnClickListener buyClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// 删除购物车记录
                        cartStore.removeFromCart(cid);
                     // 添加刷新购物车数据
                        CartItem cartItem = cartStore.loadCartItem(cid);
    					// The reload comes after removeFromCart, so refreshItem receives the entry
    					// as the store returns it once the removal is done.
    					shoppingCart.refreshItem(cartItem);
                        // Redrawing runs getGroupView and getChildView again, and they re-read the
                        // purchase status for each visible row.
                        notifyDataSetChanged();

                        // 发出改变购物车的广播
                        Intent intent = new Intent("shopping_cart_change");
                        context.sendBroadcast(intent);
                    }
                };
                buyText.setOnClickListener(buyClickListener);
            } else {

                buyText.setText("");
                buyText.setBackgroundResource(R.drawable.selector_xuanke_shopping);
                buyText.setClickable(true);
                OnClickListener buyClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This path only changes the store; the ShoppingCart is not refreshed
                        // before the redraw and broadcast.
                        cartStore.addToCart(cid);
                        notifyDataSetChanged();

                        // 发出改变购物车的广播
                        Intent intent = new Intent("shopping_cart_change");
                        context.sendBroadcast(intent);
                    }
                };
                buyText.setOnClickListener(buyClickListener);
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows use the same layout and status logic as the group header, but bind the entry
        // at childPosition rather than the first entry.
        convertView = inflater.inflate(R.layout.item_subject_and_course_child,
                null);
        TextView titleText = (TextView) convertView
                .findViewById(R.id.class_name);
        TextView priceText = (TextView) convertView.findViewById(R.id.price);
        TextView buyText = (TextView) convertView.findViewById(R.id.bug_it);

        List<CartItem> cartItems = groups.get(groupPosition).items;
        if (cartItems != null && cartItems.size() > 0) {
            final CartItem cartItem = cartItems.get(childPosition);
            float price = 0;
            final String cid;
            String cname;
            if (cartItem != null) {
                cid = cartItem.getCourseId();
                cname = cartItem.getCourseName();
                price = Float.valueOf(String.valueOf(cartItem.getPrice()));
            } else {
                cid = null;
                cname = null;
            }

            titleText.setText(Html.fromHtml(cname.trim()));
            priceText.setText(price + "");
            String purchasedStatus = cartStore.getPurchaseStatus(cid);
            if ("Y".equals(purchasedStatus)) {
                buyText.setText("已购买");
                buyText.setBackgroundColor(Color.WHITE);
                buyText.setClickable(false);
            } else if ("N".equals(purchasedStatus)) {

                buyText.setText("");
                buyText.setBackgroundResource(R.drawable.selector_xuanke_add);
                buyText.setClickable(true);
                OnClickListener buyClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	// 删除购物车记录
                        cartStore.removeFromCart(cid);
                     // 添加刷新购物车数据
                        CartItem cartItem = cartStore.loadCartItem(cid);
    					shoppingCart.refreshItem(cartItem);
                        notifyDataSetChanged();

                        // 发出改变购物车的广播
                        Intent intent = new Intent("shopping_cart_change");
                        context.sendBroadcast(intent);
                    }
                };
                buyText.setOnClickListener(buyClickListener);
            } else {

                buyText.setText("");
                buyText.setBackgroundResource(R.drawable.selector_xuanke_shopping);
                buyText.setClickable(true);
                OnClickListener buyClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cartStore.addToCart(cid);
                        notifyDataSetChanged();

                        // 发出改变购物车的广播
                        Intent intent = new Intent("shopping_cart_change");
                        context.sendBroadcast(intent);
                    }
                };
                buyText.setOnClickListener(buyClickListener);
            }
        }
        return convertView;
    }
}
