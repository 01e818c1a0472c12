/*
 * Binds a list of cart entries to ListView rows, one row per entry in list order, and reports
 * delete taps through a listener the caller sets. getView fills a recycled or newly inflated row
 * from the entry at its position. It then attaches a click handler that passes that entry to the
 * listener. The adapter itself never removes anything from the list.
 */
package com.obdera.medfy.phone.shopping.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.shopping.cart.CartItem;

import java.util.List;

public class CartAdapter extends BaseAdapter {
    private List<CartItem> items;
    private CartDeleteListener deleteListener;

    @Override
    public Object getItem(int position) {
        return getCartItem(position);
    }

    /**
     * The list is kept by reference, so entries the caller adds or removes show up once
     * notifyDataSetChanged is called on this adapter.
     */
    public CartAdapter(List<CartItem> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public CartItem getCartItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are positions, so they shift when an earlier entry is removed.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CartItem item = items.get(position);
        // Only a null convertView is inflated; every text and the click handler below are set on
        // each call, so nothing from a previously bound entry remains.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.shopping_select_item, null);
        }
        final TextView className = (TextView) convertView.findViewById(R.id.class_name);
        TextView price = (TextView) convertView.findViewById(R.id.price);
        Button delete = (Button) convertView.findViewById(R.id.delete);
        TextView major = (TextView) convertView.findViewById(R.id.major_topic_name);
        // TextUtils.concat keeps the Spanned from Html.fromHtml, so the markup's styling survives.
        className.setText(TextUtils.concat(Html.fromHtml(item.getTitle().trim()),
                StringUtils.isNotEmpty(item.getRemark()) ? "—(" + item.getRemark() + ")" : ""));
        price.setText(String.valueOf(item.getPrice()));
        major.setText(item.getMajorName() + "——" + item.getCourseName());
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after the rows were drawn still
                // receives taps; with none set the tap does nothing.
                if (deleteListener != null) {
                    deleteListener.onDelete(item);
                }
            }

        });
        return convertView;
    }

    public void setDeleteListener(CartDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface CartDeleteListener {
        public void onDelete(CartItem item);
    }
}
