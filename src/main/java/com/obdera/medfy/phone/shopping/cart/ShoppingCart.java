/*
 * Keeps each cart as a JSON string in private shared preferences, keyed by the cart's code. Every
 * read rebuilds the list from storage, so no in-memory copy can go stale. Writes run under one
 * static lock shared by all cart objects, and each save sends a change broadcast. After a local
 * change, add and remove start a new thread that reports to the server through the CartCallback.
 * refresh sends the local list and asks for current course data. It replaces the local list only
 * if no one changed it in the meantime, then passes the result to the callback.
 */
package com.obdera.medfy.phone.shopping.cart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车：课程保存在本机，每次读写都经过存储，所以同一用户的各个购物车对象看到的内容相同。
 * 内容变化时发出 "shopping_cart_change" 广播；与服务器的同步经过 CartCallback，在后台线程进行。
 */
public abstract class ShoppingCart {
    /**
     * Static, so the carts of all users and the guest cart run their read-modify-write cycles
     * under the same lock.
     */
    private static final Object LOCK = new Object();
    private final Context context;
    private final String ccode;
    private CartCallback callback;

    protected ShoppingCart(Context context, String ccode) {
        // Keeps the application context when there is one, so the cart does not hold on to the
        // caller's own context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.ccode = ccode;
    }

    public void setCallback(CartCallback callback) {
        this.callback = callback;
    }

    public List<CartItem> getItems() {
        List<CartItem> items = new ArrayList<>();
        try {
            // A missing key reads as an empty array.
            JSONArray array = new JSONArray(prefs().getString("cart_" + ccode, "[]"));
            for (int i = 0; i < array.length(); i++) {
                items.add(CartItem.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * 已选的课程，即购物车中的全部课程
     */
    public List<CartItem> getSelectedItems() {
        return getItems();
    }

    public boolean contains(String courseId) {
        // A probe item carrying only the ID, since that is all equals compares.
        CartItem item = new CartItem();
        item.setCourseId(courseId);
        return getItems().contains(item);
    }

    /**
     * 加入一门课程，已在购物车中的不重复加入
     */
    public void add(final CartItem item) {
        // The read, check and save stay under the lock, so two concurrent adds cannot both read
        // the old list and overwrite each other.
        synchronized (LOCK) {
            List<CartItem> items = getItems();
            if (items.contains(item)) {
                return;
            }
            items.add(item);
            save(items);
        }
        // The callback is read once into a local, so the background task uses the callback that
        // was set at the time of the change.
        final CartCallback cb = callback;
        if (cb != null) {
            background(new Runnable() {
                @Override
                public void run() {
                    cb.submitItem(ccode, item);
                    // Reports the stored list after the submit; it may already include changes
                    // made by other threads.
                    cb.onItemsChanged(getItems());
                }
            });
        }
    }

    public void addItem(CartItem item) {
        add(item);
    }

    public void remove(final CartItem item) {
        synchronized (LOCK) {
            List<CartItem> items = getItems();
            // Removes the first entry with the same course ID; the list is saved and the broadcast
            // sent even when nothing matched.
            items.remove(item);
            save(items);
        }
        final CartCallback cb = callback;
        if (cb != null) {
            background(new Runnable() {
                @Override
                public void run() {
                    cb.deleteCourse(ccode, item);
                    cb.onDeleted();
                }
            });
        }
    }

    /**
     * 重新读取购物车；有回调时向服务器取课程的当前信息替换本地条目（服务器可能合并课程），
     * 取不到时保留本地条目，然后通知回调。
     */
    public void refresh() {
        final CartCallback cb = callback;
        if (cb == null) {
            return;
        }
        background(new Runnable() {
            @Override
            public void run() {
                List<CartItem> items = getItems();
                // Runs on the worker thread outside the lock, so the network calls do not block
                // other cart writes.
                cb.submitItems(ccode, items);
                List<? extends CartItem> fetched = cb.fetchCourses(ccode, items);
                if (fetched != null && !fetched.isEmpty()) {
                    synchronized (LOCK) {
                        List<CartItem> current = getItems();
                        // An order-sensitive comparison of course IDs. The server result replaces
                        // storage only if the cart still holds the same IDs in the same order as
                        // when the request was sent; otherwise the newer local list wins.
                        if (current.equals(items)) {
                            items = new ArrayList<CartItem>(fetched);
                            save(items);
                        } else {
                            items = current;
                        }
                    }
                }
                // Called in every case: with the server data, with the newer local list, or with
                // the unchanged local list when the fetch returned nothing.
                cb.onCoursesLoaded(items);
            }
        });
    }

    /**
     * 另一个购物车对象改变了该课程后调用：内容已在存储中，只需通知回调。
     */
    public void refreshItem(CartItem item) {
        if (callback != null) {
            // Runs on the calling thread, not a worker thread, and reads the whole cart from
            // storage.
            callback.onItemsChanged(getItems());
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("shopping_cart", Context.MODE_PRIVATE);
    }

    private void save(List<CartItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (CartItem item : items) {
                array.put(item.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // commit writes synchronously before the broadcast, so receivers that reload the cart see
        // the new content; if an item fails to convert, the items before it are still saved.
        prefs().edit().putString("cart_" + ccode, array.toString()).commit();
        context.sendBroadcast(new Intent("shopping_cart_change"));
    }

    private static void background(Runnable task) {
        // Starts a new thread per task; tasks started by separate calls run in no fixed order.
        new Thread(task, "shopping-cart").start();
    }
}
