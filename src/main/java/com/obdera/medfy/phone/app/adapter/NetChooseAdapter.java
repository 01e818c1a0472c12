/*
 * Lists the available network lines in a ListView, one ProductInfo per row, and reuses row views
 * through a tag holder. Each row's icon, speed text and choose marker are chosen from the item's
 * title, description, count and position in the list. Any exception while building a row is
 * swallowed, and whatever view was obtained is returned.
 */
package com.obdera.medfy.phone.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.ProductInfo;

import java.util.List;

public class NetChooseAdapter extends BaseAdapter {
    private LayoutInflater inflater;// 界面容器
    private List<ProductInfo> netItems;// 线路列表


    public NetChooseAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows until one is supplied.
        return netItems == null ? 0 : netItems.size();
    }

    @Override
    public Object getItem(int position) {
        return netItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        NetViewHolder holder = null;
        try {
            // Views are inflated only when there is no view to reuse. Their holder is stored as
            // the tag, so a recycled view skips the findViewById lookups.
            if (convertView == null) {
                view = inflater.inflate(R.layout.net_choose_item, null);
                holder = new NetViewHolder();
                holder.netName = (TextView) view.findViewById(R.id.net_name);
                holder.netIcon = (ImageView) view.findViewById(R.id.net_icon);
                holder.netSpeed = (TextView) view.findViewById(R.id.net_speed);
                holder.netChoose = (TextView) view.findViewById(R.id.net_choose);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (NetViewHolder) view.getTag();
            }
            // 当前线路
            ProductInfo model = netItems.get(position);
            if (model != null) {
                // An empty title hides the icon, speed and choose views. The branch below makes
                // the icon and speed visible again, so a recycled row that was hidden shows them
                // once more.
                if (!model.getTitle().equals("")) {
                    holder.netName.setText(model.getTitle());
                    holder.netIcon.setVisibility(View.VISIBLE);
                    holder.netSpeed.setVisibility(View.VISIBLE);
                    // With no description, the label comes from count and position. For 3 lines,
                    // all with nonzero count, rows 0, 1 and 2 show fast, average and unreachable,
                    // and only row 0 shows the choose marker.
                    if (model.getDescription().equals("")) {
                        // A zero count is checked first, so even the first line shows as
                        // unreachable when its count is 0.
                        if (model.getCount() == 0) {
                            holder.netIcon.setBackgroundResource(R.drawable.speed_slow);
                            holder.netSpeed.setText("线路不通");
                            holder.netChoose.setVisibility(View.GONE);
                        } else if (position == 0) {
                            holder.netIcon.setBackgroundResource(R.drawable.speed_hight);
                            holder.netSpeed.setText("速度快");
                            holder.netChoose.setVisibility(View.VISIBLE);
                        } else if (position == netItems.size() - 1) {
                            holder.netIcon.setBackgroundResource(R.drawable.speed_slow);
                            holder.netSpeed.setText("线路不通");
                            holder.netChoose.setVisibility(View.GONE);
                        } else {
                            holder.netIcon.setBackgroundResource(R.drawable.speed_middle);
                            holder.netSpeed.setText("速度一般");
                            holder.netChoose.setVisibility(View.GONE);
                        }
                    } else {
                        // A description takes the place of the speed label. The icon is made
                        // INVISIBLE rather than GONE, so the text keeps its position.
                        holder.netIcon.setVisibility(View.INVISIBLE);
                        holder.netSpeed.setText(model.getDescription());
                        holder.netChoose.setVisibility(View.GONE);
                    }
                } else {
                    holder.netIcon.setVisibility(View.GONE);
                    holder.netSpeed.setVisibility(View.GONE);
                    holder.netChoose.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // 出错时返回当前已有的view
        }

        return view;
    }


    /**
     * Cached in the row view's tag, so each row view looks up its children only once.
     */
    class NetViewHolder {
        public TextView netName;
        public ImageView netIcon;
        public TextView netSpeed;
        public TextView netChoose;
    }
}
