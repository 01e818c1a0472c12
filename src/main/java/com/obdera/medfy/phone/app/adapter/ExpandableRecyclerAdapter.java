/*
 * Keeps a flat list in which items of type 1000 are group headers and the items after each header,
 * up to the next header, are its children. setItems makes only the headers visible. expandGroup
 * inserts a header's children after it, and collapseGroup removes them, updating visibleItems and
 * itemIndexes in step. Expanded state is stored by index in allItems, not by visible position, so
 * it stays correct when rows shift. In mode 1, expanding one group collapses all others.
 */
package com.obdera.medfy.phone.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.util.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableRecyclerAdapter<T extends ExpandableRecyclerAdapter.ExpandableItem> extends RecyclerView.Adapter<ExpandableRecyclerAdapter.BaseViewHolder> {

    /**
     * 对应所有的数据
     */
    protected List<T> allItems = new ArrayList<>();

    /**
     * 对应列表当前处于可见状态的Items
     */
    protected List<T> visibleItems = new ArrayList<>();

    /**
     * 和visibleItems顺序对应 ，代表的是item在allItems中的index
     */
    private List<Integer> itemIndexes = new ArrayList<>();
    /**
     * 保存每个Group的展开状态,对应所有数据的index
     */
    private SparseIntArray expandedStates = new SparseIntArray();
    protected Context context;
    private CategoryAdapter2 expandListener;

    public void setExpandListener(CategoryAdapter2 listener) {
        this.expandListener = listener;
    }

    public ExpandableRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        // Positions are used as ids, so an id follows the row's place in the list rather than the
        // item.
        return position;
    }

    @Override
    public int getItemCount() {
        return visibleItems == null ? 0 : visibleItems.size();
    }

    protected View inflateView(int resId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(resId, parent, false);
    }

    /**
     * 切换group的展开/折叠状态,展开时返回true
     */
    public boolean toggleGroup(int groupPosition, boolean showToast) {
        if (isExpanded(groupPosition)) {
            collapseGroup(groupPosition, showToast);
            return false;
        } else {
            // The group is expanded before the others are collapsed. collapseOthers skips the
            // given position, so the newly opened group stays open.
            expandGroup(groupPosition, showToast);
            /**代表折叠展开的模式*/
            if (expandMode == 1) {
                //关闭其他已展开的Group
                collapseOthers(groupPosition);
            }
            return true;
        }
    }

    /**
     * 展开group
     */
    public void expandGroup(int groupPosition, boolean showToast) {
        //查找到 groupPosition 在allItem中对应的 groupPosittion的下一个groupPosittion
        //显示这两个 groupPosittion之间的child
        int startPosition = (itemIndexes.get(groupPosition)) + 1;
        int addCount = 0;
        for (int i = startPosition; i < allItems.size(); i++) {
            if (allItems.get(i).type != 1000) {
                addCount++;
                visibleItems.add(groupPosition + addCount, allItems.get(i));
                itemIndexes.add(groupPosition + addCount, i);
            } else {
                //这是章节对应的类型
                break;
            }
        }
        // The change is reported as one inserted range directly after the header, so RecyclerView
        // can animate it.
        notifyItemRangeInserted(groupPosition + 1, addCount);
        // 保存展开的状态
        int idx = itemIndexes.get(groupPosition);
        expandedStates.put(idx, 1);

        if (showToast)
            notifyItemChanged(groupPosition);
    }

    /**
     * 折叠group
     */
    public void collapseGroup(int groupPosition, boolean showToast) {
        //查找到 groupPosition 在allItem中对应的 groupPosittion的下一个groupPosittion的前一位
        //循环移除 groupPosition  groupPosittion之间的child
        int startPosition = (itemIndexes.get(groupPosition)) + 1;
        int removeCount = 0;
        for (int i = startPosition; i < allItems.size(); i++) {
            if (allItems.get(i).type != 1000) {
                removeCount++;
                visibleItems.remove(groupPosition + 1);
                itemIndexes.remove(groupPosition + 1);
            } else {
                break;
            }
        }
        // The state is cleared only after the removal. By then the header is still at
        // groupPosition in itemIndexes, so idx is its allItems index.
        notifyItemRangeRemoved(groupPosition + 1, removeCount);
        // 清除展开状态
        int idx = itemIndexes.get(groupPosition);
        expandedStates.delete(idx);

        if (showToast)
            notifyItemChanged(groupPosition);
    }

    /**
     * 根据位置获取item是否为展开状态
     */
    protected boolean isExpanded(int groupPosition) {
        int idx = itemIndexes.get(groupPosition);
        return expandedStates.get(idx, -1) >= 0;
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems.get(position).type;
    }

    /**
     * The given list is stored by reference, not copied. All expanded states and index mappings
     * are reset, so every group starts collapsed.
     */
    public void setItems(List<T> items) {
        this.allItems = items;
        List<T> infos = new ArrayList<>();
        expandedStates.clear();
        itemIndexes.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == 1000) {
                //这是章节对应的类型
                itemIndexes.add(i);
                infos.add(items.get(i));
            }
        }
        visibleItems = infos;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return this.allItems;
    }

    public void collapseOthers(int pos) {
        // The loop walks from the bottom up. Collapsing a group removes rows only below that
        // group, so the rows not yet visited keep their positions.
        for (int i = visibleItems.size() - 1; i >= 0; i--) {
            int groupType = getItemViewType(i);
            if (i != pos && groupType == 1000 && isExpanded(i)) {
                collapseGroup(i, true);
            }
        }
    }

    public static void rotateOpen(View view) {
        // Animates the arrow to 90 degrees over 150 ms to show an open group. rotateClosed returns
        // it to 0.
        view.animate().setDuration(150).rotation(90);
    }

    public static void rotateClosed(View view) {
        view.animate().setDuration(150).rotation(0);
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class GroupViewHolder extends BaseViewHolder {

        LRecyclerView recyclerView;
        ImageView icon;

        public GroupViewHolder(View itemView, ImageView icon, LRecyclerView recyclerView) {
            super(itemView);
            this.icon = icon;
            this.recyclerView = recyclerView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpand();
                }
            });
        }

        protected void toggleExpand() {
            // One is subtracted so the position reported through the LRecyclerView lines up with
            // the index in visibleItems.
            int pos = RecyclerViewUtils.getAdapterPosition(recyclerView, this) - 1;
            boolean expand = toggleGroup(pos, false);
            if (expand) {
                rotateOpen(icon);
            } else {
                rotateClosed(icon);
            }
        }

        public void updateArrow(int pos) {
            // The angle is set without animation, so a rebound header shows its current state at
            // once.
            icon.setRotation(isExpanded(pos) ? 90f : 0f);
        }
    }

    /**
     * 代表折叠展开的模式 ，0 代表默认  1代表全局只能有一个展开
     */
    private int expandMode;

    public void setExpandMode(int expandMode) {
        this.expandMode = expandMode;
    }

    public static class ExpandableItem {
        public int type;//类型，区分不同的 View，相同的 Adapter 可以有多个 View 类型
        public ExpandableItem(int type) {
            this.type = type;
        }
    }
}
