/*
 * Backs a list view with a list of AccountInfo entries, one row per entry, showing each entry's
 * value as the row's name text. A row is inflated only when no recycled view is offered; its child
 * views are then cached in a holder kept in the view's tag, so later binds look the holder up and
 * set the name.
 */
package com.obdera.medfy.phone.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表的适配器
 */
public class DeviceAdapter extends BaseAdapter {
    private Context context;
    private List<AccountInfo> devices = new ArrayList<AccountInfo>();

    /**
     * Keeps the caller's list reference in place of the initial empty list, so later changes to
     * that list show up the next time rows are built.
     */
    public DeviceAdapter(Context context, List<AccountInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no recycled row to reuse. Otherwise the tag set when
        // that row was first inflated returns the same child views without new lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.his_device_list_item,
                    null);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_first_sb_name);
            holder.infoView = (TextView) convertView
                    .findViewById(R.id.tv_first_sb_info);
            holder.selfView = (TextView) convertView.findViewById(R.id.tv_self);
            holder.lineView = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AccountInfo entity = devices.get(position);
        // Only the name view receives data; the other cached views are never set here, so they
        // keep what the layout defines.
        holder.nameView.setText(entity.getValue());
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView infoView;
        TextView selfView;
        View lineView;
    }
}
