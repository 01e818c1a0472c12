/*
 * Renders PrencyDateItem day numbers as rows and highlights one selected row with red text and a
 * visible marker view. It uses the same row layout and binding steps as PrencyDataAdapter. Storing
 * a new selection does not redraw, so notifyDataSetChanged must follow it.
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
public class SlideCalendarAdapter extends BaseAdapter {
    private int selectedPosition;// 选中的位置
    private Context context;
    private LayoutInflater inflater;
    private List<PrencyDateItem> items;

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Only the context is assigned here; getCount and getView need the list and inflater set by
     * the three-argument constructor.
     */
    public SlideCalendarAdapter(Context context) {
        this.context = context;
    }

    public SlideCalendarAdapter(Context context, List<PrencyDateItem> data, int selectedPosition) {
        this.context = context;
        this.items = data;
        this.selectedPosition = selectedPosition;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned, so callers look up entries in their own list by position.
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
        // The two text views are inflated and cached only when no recycled row is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nvren_prency_textview, null);
            holder = new ViewHolder();
            holder.dayText = (TextView) convertView.findViewById(R.id.prency_textview);
            holder.showView = (TextView) convertView.findViewById(R.id.day_show);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder != null && holder.dayText != null) {
            // The empty-string prefix makes the day text, so setText does not treat the number as
            // a resource id.
            holder.dayText.setText(items.get(position).getDay() + "");
        }

        // showView is set visible for the selected row and hidden for the others.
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
