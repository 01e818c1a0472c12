/*
 * Shows a list of day numbers from PrencyDateItem entries and marks one selected row with red text
 * and its marker view shown. The selection lives in selectedPosition. setSelectedPosition only
 * stores it, so the caller must call notifyDataSetChanged to redraw.
 */
package com.obdera.medfy.phone.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.entity.PrencyDateItem;

import java.util.List;

/**
 * 类说明: 日期选择的adapter
 */
public class PrencyDataAdapter extends BaseAdapter {
    private int selectedPosition;// 选中的位置
    private Context context;
    private LayoutInflater inflater;
    private List<PrencyDateItem> items;

    /**
     * Sets only the context; the list and inflater come from the other constructor, and getCount
     * and getView use them.
     */
    public PrencyDataAdapter(Context context) {
        this.context = context;
    }

    public PrencyDataAdapter(Context context, List<PrencyDateItem> data, int selectedPosition) {
        this.context = context;
        this.items = data;
        this.inflater = LayoutInflater.from(context);
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned, so callers read entries from their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        private TextView dayText;
        private TextView showView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Views are found once per inflated row and cached in its tag for recycled rows.
            convertView = inflater.inflate(R.layout.nvren_prency_textview, null);
            holder = new ViewHolder();
            holder.dayText = (TextView) convertView.findViewById(R.id.prency_textview);
            holder.showView = (TextView) convertView.findViewById(R.id.day_show);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder != null && holder.dayText != null) {
            // Appending an empty string turns the day into text, so setText does not read it as a
            // resource id.
            holder.dayText.setText(items.get(position).getDay() + "");
        }

        // Only the selected row makes showView visible; other rows hide it.
        if (selectedPosition != -1) {
            if (selectedPosition == position) {
                holder.dayText.setTextColor(context.getResources().getColor(R.color.color_red));
                holder.showView.setVisibility(View.VISIBLE);
            } else {
                holder.dayText.setTextColor(context.getResources().getColor(R.color.unselected));
                holder.showView.setVisibility(View.INVISIBLE);
            }

        }

        return convertView;
    }

}
