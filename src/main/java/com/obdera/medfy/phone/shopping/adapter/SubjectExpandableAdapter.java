/*
 * Drives an expandable subject list for picking courses. A subject that is not expandable is drawn
 * as one purchasable row whose button reports the subject through onSubjectAdd. An expandable
 * subject shows its lowest unit price and an arrow, and a tap on it goes to onGroupClick, which
 * decides whether to expand. The children of a subject are a select-all header at position 0
 * followed by its courses, so a course's index is its child position minus one. Purchased state
 * comes from each item's pay flag, and check marks come from purchasedIds.
 */
package com.obdera.medfy.phone.shopping.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.shopping.entity.CourseItem;
import com.obdera.medfy.phone.shopping.entity.SubjectGroup;

import java.util.List;

public class SubjectExpandableAdapter extends BaseExpandableListAdapter {

    private String tag = "ShoppingEAdapter";
    /** 数据 */
    private List<SubjectGroup> subjects;
    /** 布局填充器 */
    private LayoutInflater inflater;
    /**
     * Set through setListener; every click handler reads it at tap time, not at bind time.
     */
    protected ChildActionListener listener;

    /**
     * Checked by containment: in subject rows it picks the add drawable, in course rows the
     * checked box.
     */
    public List<String> purchasedIds;

    public SubjectExpandableAdapter(Activity mActivity, List<SubjectGroup> subjects,
                                    List<String> purchasedIds) {
        inflater = mActivity.getLayoutInflater();
        this.subjects = subjects;
        this.purchasedIds = purchasedIds;
    }

    /**
     * Neither setter redraws, so the caller calls notifyDataSetChanged after replacing either
     * list.
     */
    public void setSubjects(List<SubjectGroup> subjects) {
        this.subjects = subjects;
    }

    public void setPurchasedIds(List<String> purchasedIds) {
        this.purchasedIds = purchasedIds;
    }

    @Override
    public int getGroupCount() {
        return subjects.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (subjects == null || subjects.isEmpty()) {
            return 0;
        }
        // One extra child for the select-all header: a subject with 3 courses has 4 children, and
        // one with a null or empty course list still has 1.
        int count = 0;
        if (subjects.get(groupPosition).getCourses() != null && !subjects.get(groupPosition).getCourses().isEmpty()) {
            count = subjects.get(groupPosition).getCourses().size();
        }
        return count + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return subjects == null ? null : subjects.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child 0 is the select-all header and has no course. Courses start at child 1, with the
        // same offset that getChildView applies (childPosition - 1).
        if (subjects == null || childPosition == 0) {
            return null;
        }
        List<?> courses = subjects.get(groupPosition).getCourses();
        return courses == null ? null : courses.get(childPosition - 1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder holder;
        // Rows are recycled through GroupViewHolder, so each branch below sets the visibilities
        // and listeners it needs, overwriting what an earlier subject left on the view.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.item_subject_and_course_child, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.class_name);
            holder.expandIcon = (ImageView) convertView.findViewById(R.id.iv_expand_state);
            holder.priceText = (TextView) convertView.findViewById(R.id.price);
            holder.yuanText = (TextView) convertView.findViewById(R.id.yuan);
            holder.buyText = (TextView) convertView.findViewById(R.id.bug_it);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // With no subjects the row is returned without binding.
        if(subjects==null || subjects.size()<=0){
            return convertView;
        }

        if (!subjects.get(groupPosition).isExpandable()) {
            SubjectGroup subjectGroup = subjects.get(groupPosition);
            final String id;
            final String name;
            String price;
            if (subjectGroup != null) {
                id = subjectGroup.getId();
                name = subjectGroup.getName();
                price = subjectGroup.getPayFlag();
            }else{
                id = null;
                name = null;
                price = null;
            }

            // All four visibilities are set because a recycled row may last have shown an
            // expandable subject.
            holder.yuanText.setVisibility(View.VISIBLE);
            holder.priceText.setVisibility(View.VISIBLE);
            holder.buyText.setVisibility(View.VISIBLE);
            holder.expandIcon.setVisibility(View.GONE);
            holder.priceText.setText(subjectGroup.getPrice());
            holder.yuanText.setText("元");
            holder.nameText.setText(Html.fromHtml(name.trim()));

            // The variable price holds the pay flag, not an amount; "1" shows the subject as
            // bought with fixed text and a button that ignores taps.
            if ("1".equals(price)) {
                holder.buyText.setText("已购买");
                holder.buyText.setBackgroundColor(Color.WHITE);
                holder.buyText.setClickable(false);
            } else {
                // Both drawables lead to the same onSubjectAdd call; only the look depends on
                // whether the id is in purchasedIds.
                if (purchasedIds.contains(id)) {
                    holder.buyText.setText("");
                    holder.buyText.setBackgroundResource(R.drawable.selector_xuanke_add);
                    holder.buyText.setClickable(true);
                    holder.buyText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onSubjectAdd(subjectGroup);
                            }
                        }
                    });
                } else {
                    holder.buyText.setText("");
                    holder.buyText.setBackgroundResource(R.drawable.selector_xuanke_shopping);
                    holder.buyText.setClickable(true);
                    holder.buyText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onSubjectAdd(subjectGroup);
                            }
                        }
                    });
                }
            }
            // Clears a row listener an expandable subject may have left on this recycled view, so
            // only the button reacts here.
            convertView.setOnClickListener(null);
        } else {
            // 有二级分类，显示展开图标
            // 属性：科目名、二级目录展开、收合一级目录、显示/隐藏二级目录
            SubjectGroup subjectGroup = subjects.get(groupPosition);

            holder.yuanText.setVisibility(View.VISIBLE);
            holder.priceText.setVisibility(View.VISIBLE);
            // INVISIBLE hides the button but keeps its space in the layout.
            holder.buyText.setVisibility(View.INVISIBLE);
            holder.expandIcon.setVisibility(View.VISIBLE);
            holder.nameText.setText(Html.fromHtml(subjectGroup.getName().trim()));
            holder.priceText.setText(subjectGroup.getLowestUnitPrice());
            holder.yuanText.setText("元");

            // The arrow follows isExpanded, which the list passes in from its own state on each
            // redraw.
            if (isExpanded) {
                holder.expandIcon.setBackgroundResource(R.drawable.xuanke_shopping_nomal_zhankai);
            } else {
                holder.expandIcon.setBackgroundResource(R.drawable.xuanke_shopping_nomal);
            }

            // The whole row takes the tap and passes on only the position; expanding or collapsing
            // is left to onGroupClick.
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChildActionListener listener = SubjectExpandableAdapter.this.listener;
                    // 通知选课界面进入科目的二级分类
                    // 打开分组
                    listener.onGroupClick(groupPosition);
                }
            };

            // 绑定监听器
            convertView.setOnClickListener(listener);
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        SingleItemHolder holder;
        // One layout holds both a header part and a course part; each bind shows one and hides the
        // other, since a recycled view may have shown either.
        if (convertView == null) {
            holder = new SingleItemHolder();
            convertView = inflater.inflate(R.layout.item_shopping_single, null);
            holder.header = (LinearLayout) convertView.findViewById(R.id.ll_single_header);
            holder.classRow = (RelativeLayout) convertView.findViewById(R.id.ll_single_class);
            holder.selectAllRow = (LinearLayout) convertView.findViewById(R.id.ll_select_all);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_shopping_select);
            holder.selectAllIcon = (ImageView) convertView.findViewById(R.id.iv_shopping_select_all);
            holder.tipText = (TextView) convertView.findViewById(R.id.tv_single_tip);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_single_price);
            holder.allText = (TextView) convertView.findViewById(R.id.tv_single_all);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_single_name);
            convertView.setTag(holder);
        } else {
            holder = (SingleItemHolder) convertView.getTag();
        }
        try {
            SubjectGroup subjectGroup = subjects.get(groupPosition);
            if (childPosition == 0) {
                // 显示头部:全选

                holder.header.setVisibility(View.VISIBLE);
                holder.classRow.setVisibility(View.GONE);
                // 绑定全选的点击事件
                holder.selectAllRow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSelectAll(groupPosition);
                    }
                });
                // The header's check box mirrors isAllSelected at bind time; a tap only calls
                // onSelectAll, so the icon changes on the next bind.
                if (subjectGroup.isAllSelected()) {
                    // 已全选
                    holder.selectAllIcon
                            .setBackgroundResource(R.drawable.delete_checkbox_selected);
                } else {
                    // 未全选
                    holder.selectAllIcon
                            .setBackgroundResource(R.drawable.delete_checkbox_unselected);
                }
            } else {
                holder.classRow.setVisibility(View.VISIBLE);
                holder.header.setVisibility(View.GONE);

                // The element is read as a CourseItem, so a course list holding other types fails
                // here and is caught below.
                CourseItem item = subjectGroup.getCourses().get(childPosition - 1);
                holder.nameText.setText(item.getName());

                String buy = item.getPayFlag();
                // A pay flag of "1" shows the course as bought, with a checked box and grey text,
                // and makes the row unclickable so a listener left from an earlier bind does not
                // fire.
                if ("1".equals(buy)) {
                    holder.selectIcon.setBackgroundResource(R.drawable.delete_checkbox_selected);
                    holder.classRow.setClickable(false);
                    holder.priceText.setText("已购买");
                    holder.priceText.setTextColor(Color.parseColor("#666666"));
                } else {
                    holder.priceText.setText(item.getPrice() + "元");
                    holder.priceText.setTextColor(Color.parseColor("#ff6600"));
                    // The listener gets the course index, child position minus one, the same
                    // offset getChild uses.
                    holder.classRow.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onChildClick(groupPosition, childPosition - 1);
                        }
                    });
                    // For unbought courses the check box shows whether the course id is in
                    // purchasedIds.
                    if (purchasedIds.contains(item.getId())) {
                        holder.selectIcon.setBackgroundResource(R.drawable.delete_checkbox_selected);
                    } else {
                        holder.selectIcon
                                .setBackgroundResource(R.drawable.delete_checkbox_unselected);
                    }
                }
            }
        } catch (Exception e) {
            // A failure while binding is printed and the view is returned showing whatever it held
            // before.
            e.printStackTrace();
        }
        return convertView;
    }

    public void setListener(ChildActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the four taps this adapter handles; the adapter only reports them and changes
     * no data itself.
     */
    public interface ChildActionListener {
        public void onGroupClick(int groupPosition);

        public void onChildClick(int groupPosition, int childPosition);

        public void onSubjectAdd(SubjectGroup subjectGroup);

        public void onSelectAll(int groupPosition);
    }

    /**
     * Kept on the row's tag so a recycled group row skips the findViewById lookups.
     */
    public class GroupViewHolder {
        public TextView nameText;
        public ImageView expandIcon;
        public TextView priceText;
        public TextView yuanText;
        public TextView buyText;
    }

    /**
     * Kept on the child row's tag for the same reason.
     */
    public class SingleItemHolder {

        public LinearLayout header;
        public RelativeLayout classRow;
        public LinearLayout selectAllRow;
        public ImageView selectAllIcon;
        public ImageView selectIcon;
        public TextView tipText;
        public TextView priceText;
        public TextView allText;
        public TextView nameText;
    }
}
