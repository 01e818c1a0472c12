/*
 * Backs a draggable grid of SafeData modules and implements CalendarListener, which delivers moves
 * through onItemMoved and the dragged position through onHiddenPositionChanged. Every getView
 * inflates a new cell, binds title, thumbnail and checkbox, and draws the cell at hiddenPosition
 * invisible. A move exchanges the orderth values of the two end items, in the database through
 * SafeControlService and on the objects, then shifts the list so the dragged item lands at the new
 * position. In modes 2 and 3 check changes go to two separate maps keyed by position and are
 * restored on each bind.
 */
package com.obdera.medfy.phone.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.entity.SafeData;
import com.obdera.medfy.phone.health.service.SafeControlService;
import com.obdera.medfy.phone.utils.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 可拖动排序的模块适配器
 */
public class SafeOrderAdapter extends BaseAdapter implements CalendarListener {


    boolean enabled = true;
    /**
     * Keys are list positions, not items. onItemMoved reorders the list without touching these
     * maps, so each entry stays on its position number.
     */
    public HashMap<Integer, Boolean> checkedPositionsMode2 = new HashMap<Integer, Boolean>();
    /**
     * Same keying as the mode 2 map; written only when mode is 3.
     */
    public HashMap<Integer, Boolean> checkedPositionsMode3 = new HashMap<Integer, Boolean>();

    private ArrayList<SafeData> safeDataList = new ArrayList<SafeData>();

    class SafeGridViewHolder {
        ImageView thumbnail;
        TextView title;
        CheckBox checkBox;
        LinearLayout container;
    }

    @Override
    public Object getItem(int position) {
        return getSafeDataAt(position);
    }

    public int selectedPosition = -1;// 选中的位置
    /**
     * Position drawn INVISIBLE by getView. -1 matches no row, since positions start at 0. Set
     * through onHiddenPositionChanged.
     */
    private int hiddenPosition = -1;
    private DisplayImageOptions displayOptions;
    private LayoutInflater inflater;
    private ViewHelper.FadeInImageListener loadListener;
    private int mode;// 模式：2、3 分别记录到不同的勾选表
    /**
     * Stores new orderth values on each move.
     */
    private SafeControlService safeControlService;

    /**
     * The list is kept by reference. onItemMoved reorders this same list in place, so the
     * caller sees the new order.
     */
    public SafeOrderAdapter(Context context, ArrayList<SafeData> datas, int mode) {
        this.inflater = LayoutInflater.from(context);
        this.safeDataList = datas;
        this.mode = mode;
        safeControlService = new SafeControlService(context);
        // Shows the loading icon until a remote thumbnail arrives.
        displayOptions = ViewHelper.createDisplayOptions(R.drawable.nvren_jkws_icon_loading_normal);
        loadListener = new ViewHelper.FadeInImageListener();
    }

    public int getCount() {
        return safeDataList.size();
    }

    public SafeData getSafeDataAt(int i) {
        return this.safeDataList.get(i);
    }

    public long getItemId(int position) {
        return position;
    }


    public void setSafeDataList(ArrayList<SafeData> safeDataList) {
        this.safeDataList = safeDataList;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new cell is inflated each time, so the INVISIBLE state set
        // for a dragged cell never carries over to another position.
        SafeGridViewHolder holder = new SafeGridViewHolder();
        View v = inflater.inflate(R.layout.nvren_gridview_item, null);
        holder.thumbnail = (ImageView) v.findViewById(R.id.item_ImageView);
        holder.container = (LinearLayout) v.findViewById(R.id.safe_item);
        holder.title = (TextView) v.findViewById(R.id.itemImageBackground);
        holder.checkBox = (CheckBox) v.findViewById(R.id.safe_isshow);
        v.setTag(holder);
        SafeData data = safeDataList.get(position);
        if (data != null) {
            // Installed before the restore below, so the restoring setChecked calls also run it
            // and write the restored value back into the same map.
            holder.checkBox.setOnCheckedChangeListener(new CheckBox
                    .OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (mode == 2) {
                        if (isChecked) {
                            checkedPositionsMode2.put(position, true);
                        } else if (!isChecked) {
                            checkedPositionsMode2.put(position, false);
                        }
                    } else if (mode == 3) {
                        if (isChecked) {
                            checkedPositionsMode3.put(position, true);
                        } else if (!isChecked) {
                            checkedPositionsMode3.put(position, false);
                        }
                    }
                }
            });
            // Mode 2 and mode 3 restore a stored state. A position with no entry is shown unchecked.
            if (mode == 2) {
                if (checkedPositionsMode2.get(position) != null) {
                    holder.checkBox.setChecked(checkedPositionsMode2.get(position));
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else if (mode == 3) {
                if (checkedPositionsMode3.get(position) != null) {
                    holder.checkBox.setChecked(checkedPositionsMode3.get(position));
                } else {
                    holder.checkBox.setChecked(false);
                }
            }

            holder.title.setText(data.getTitle());
            // Items with isLocal 1 load their thumbnail from logourl; all others use a bundled
            // drawable picked by exact title.
            if (data.getIsLocal() == 1) {
                String logourl = data.getLogourl().trim();
                ImageLoader.getInstance().displayImage(logourl,
                        holder.thumbnail, displayOptions, loadListener);
            } else {
                // The cell is newly inflated, so no earlier image load targets it and no cancel is
                // needed; a title outside this list leaves the thumbnail without a background.
                String title = data.getTitle();
                if (title.equals("健康测试")) {
                    holder.thumbnail
                            .setBackgroundResource(R.drawable.nvren_jkws_icon_normal1);
                } else if (title.equals("经期健康")) {
                    holder.thumbnail
                            .setBackgroundResource(R.drawable.nvren_jkws_icon_normal2);
                } else if (title.equals("美肤攻略")) {
                    holder.thumbnail
                            .setBackgroundResource(R.drawable.nvren_jkws_icon_normal3);
                } else if (title.equals("避孕常识")) {
                    holder.thumbnail
                            .setBackgroundResource(R.drawable.nvren_jkws_icon_normal5);
                } else if (title.equals("受孕常识")) {
                    holder.thumbnail
                            .setBackgroundResource(R.drawable.nvren_jkws_icon_normal6);
                } else if (title.equals("饮食调理")) {
                    holder.thumbnail
                            .setBackgroundResource(R.drawable.nvren_jkws_icon_normal7);
                } else if (title.equals("孕期提醒")) {
                    holder.thumbnail
                            .setBackgroundResource(R.drawable.nvren_jkws_icon_normal8);
                } else if (title.equals("预产期计算器")) {
                    holder.thumbnail
                            .setBackgroundResource(R.drawable.nvren_jkws_icon_normal9);
                } else if (title.equals("减重计划")) {
                    holder.thumbnail
                            .setBackgroundResource(R.drawable.nvren_jkws_icon_normal4);
                } else if (title.equals("体温统计")) {
                    holder.thumbnail
                            .setBackgroundResource(R.drawable.nvren_jkws_icon_normal10);
                } else if (title.equals("魔鬼身材")) {
                    holder.thumbnail
                            .setBackgroundResource(R.drawable.nvren_jkws_icon12);
                } else if (title.equals("宝宝相册")) {
                    holder.thumbnail
                            .setBackgroundResource(R.drawable.nvren_jkws_icon11);
                }

            }

        }

        if (position == hiddenPosition) {
            v.setVisibility(View.INVISIBLE);
        }
        return v;
    }


    @Override
    public void onItemMoved(int oldPosition, int newPosition) {
        // Both positions must lie inside the list. oldD is the dragged item and newD the one at
        // the target position.
        SafeData oldD = safeDataList.get(oldPosition);
        SafeData newD = safeDataList.get(newPosition);
        int oldOrderth = oldD.getOrderth();// 旧的位置数字
        // 更新数据库
        safeControlService.updateOrderth(oldD, newD.getOrderth());
        safeControlService.updateOrderth(newD, oldOrderth);
        // Only the two end items exchange orderth; items in between keep theirs.
        oldD.setOrderth(newD.getOrderth());
        newD.setOrderth(oldOrderth);
        // 更新适配器的数据
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(safeDataList, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(safeDataList, i, i - 1);
            }
        }
        // After either loop oldD already sits at newPosition, so this keeps the list unchanged;
        // equal positions skip both loops and change nothing.
        safeDataList.set(newPosition, oldD);
    }

    @Override
    public void onHiddenPositionChanged(int position) {
        // Redraws so the chosen position is hidden. The grid passes -1 on drop, which hides no row.
        this.hiddenPosition = position;
        // Redraws every cell, which places the hidden cell at the new position because each
        // getView builds a new view.
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
