/*
 * Feeds a fixed set of share targets to an adapter view, one row per entry in ICONS, with the
 * label at the same index in LABELS. getItem returns null and getItemId returns 0 for every row,
 * so callers can tell rows apart only by position.
 */
package com.obdera.medfy.phone.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.medfy.phone.R;

/**
 * 分享列表适配器
 */
public class ShareAdapter extends BaseAdapter {

    private static final int[] ICONS = new int[]{
            R.drawable.ic_wechat_normal,
            R.drawable.ic_qq_normal,
            R.drawable.ic_qqzone_normal,
            R.drawable.ic_friend_normal};
    /**
     * Must match ICONS in length and order, because getCount uses ICONS.length and getView indexes
     * both arrays with the same position.
     */
    private static final String[] LABELS = new String[]{"微信好友", "QQ好友", "QQ空间", "朋友圈"};
    private Context context;

    public ShareAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ICONS.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View v = View.inflate(context, R.layout.item_pop_share, null);
        ImageView image = (ImageView) v.findViewById(R.id.icon);
        TextView textView = (TextView) v.findViewById(R.id.tv_share_name);
        image.setImageResource(ICONS[position]);
        textView.setText(LABELS[position]);
        return v;
    }
}
