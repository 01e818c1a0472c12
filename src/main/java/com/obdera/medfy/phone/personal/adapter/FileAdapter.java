/*
 * Shows a list of FileEntry items, each row holding an icon and the entry's name. Directories get
 * a folder icon, and other entries get one of four platform drawables chosen by their type code.
 * The list arrives through setItems and is read directly by getCount and getView, so it must be
 * set before the list view asks for rows.
 */
package com.obdera.medfy.phone.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.personal.entity.FileEntry;

import java.util.ArrayList;

/**
 * 文件列表适配器
 */
public class FileAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FileEntry> items;

    /**
     * Stores the caller's list as is; later changes to it appear the next time rows are built.
     */
    public void setItems(ArrayList<FileEntry> items) {
        this.items = items;
    }

    public FileAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row and looks up its views again.
        View v = LayoutInflater.from(context).inflate(R.layout.flie_item_layout, null);
        TextView tv_desc = (TextView) v.findViewById(R.id.tv_desc);
        TextView tv_content = (TextView) v.findViewById(R.id.tv_content);

        // Guards against an empty list. With at least one entry, position is expected to lie
        // within the range that getCount reported.
        if (items.size() > 0) {
            FileEntry entry = items.get(position);
            if (entry.isDirectory()) {
                setIconBackground(tv_desc, R.drawable.folder);
            } else {
                // Type codes 0 to 3 each pick one platform icon. Any other code, for example 5,
                // sets no background, so the icon view keeps whatever the layout gives it.
                if (entry.getType() == 0) {
                    setIconBackground(tv_desc, android.R.drawable.ic_menu_slideshow);
                } else if(entry.getType()==1){
                    setIconBackground(tv_desc, android.R.drawable.ic_menu_save);
                } else if(entry.getType()==2){
                    setIconBackground(tv_desc, android.R.drawable.ic_menu_sort_alphabetically);
                } else if(entry.getType()==3){
                    setIconBackground(tv_desc, android.R.drawable.ic_media_play);
                }
            }
            tv_content.setText(entry.getName());
        }

        return v;
    }

    private void setIconBackground(TextView text, int imgSrc) {
        text.setBackgroundResource(imgSrc);
    }
}
