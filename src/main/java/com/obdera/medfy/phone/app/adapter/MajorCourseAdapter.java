/*
 * Lists majors as expandable groups, with their courses as child rows, on top of
 * ExpandableRecyclerAdapter. Type-1000 items get a group holder that shows the title and arrow and
 * toggles the group when tapped. Every other type gets a course holder that loads an image with
 * Glide and fills two text fields. Taps on course rows are passed to an OnItemClickListener, set
 * through the setExpandListener overload at the end of the class.
 */
package com.obdera.medfy.phone.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.ExpandableItem;
import com.obdera.medfy.phone.app.entity.ChildItem;
import com.obdera.medfy.phone.app.entity.GroupItem;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

public class MajorCourseAdapter extends ExpandableRecyclerAdapter {


    /**
     * Handed to every group holder so it can turn its adapter position into a visibleItems index
     * when toggling.
     */
    private LRecyclerView recyclerView;

    /**
     * The raw superclass type makes these overrides take RecyclerView.ViewHolder, so they cast to
     * the base holder type and pass the work on.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ExpandableRecyclerAdapter.BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MajorCourseAdapter(Context context, LRecyclerView recyclerView) {
        super(context);
        this.recyclerView = recyclerView;
    }

    public ExpandableRecyclerAdapter.BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        ExpandableRecyclerAdapter.BaseViewHolder viewHolder;
        switch (viewType) {
            // Type 1000 marks a group header, the same marker the superclass uses to split groups
            // from children. Every other type is drawn as a course row.
            case 1000:
                viewHolder = new MajorViewHolder(inflateView(R.layout.major_group_item, parent), recyclerView);
                break;
            default:
                viewHolder = new CourseViewHolder(inflateView(R.layout.cware_item, parent));
                break;
        }
        return viewHolder;
    }

    public void bindViewHolder(ExpandableRecyclerAdapter.BaseViewHolder holder, final int position) {
        // The item is final so the click handler below can capture it and report the exact item
        // shown when the row was bound.
        final ExpandableItem info = (ExpandableItem) visibleItems.get(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1000:
                ((MajorViewHolder) holder).updateArrow(position);
                break;
            default:
                ((CourseViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(info);
                    }
                });
                ((CourseViewHolder) holder).bind(position);
                break;
        }
    }

    public class MajorViewHolder extends ExpandableRecyclerAdapter.GroupViewHolder {
        TextView nameText;
        ImageView groupIcon;

        public MajorViewHolder(View itemView, LRecyclerView recyclerView) {
            // The group_icon view is passed as the arrow that the base holder rotates. It is also
            // kept locally as groupIcon.
            super(itemView, (ImageView) itemView.findViewById(R.id.group_icon), recyclerView);
            nameText = (TextView) itemView.findViewById(R.id.major_name);
            groupIcon = (ImageView) itemView.findViewById(R.id.group_icon);
        }

        @Override
        public void updateArrow(int pos) {
            super.updateArrow(pos);
            // The cast relies on every type-1000 item in the list being a GroupItem.
            GroupItem majorInfo = (GroupItem) visibleItems.get(pos);
            nameText.setText(majorInfo.getTitle());
        }

    }

    public class CourseViewHolder extends ExpandableRecyclerAdapter.BaseViewHolder {

        TextView teacherName, titleText;
        ImageView teacherImg, openIcon, newIcon, downButton, arrow;
        TextView progressText;
        ProgressBar progressBar;
        LinearLayout barContainer;

        public CourseViewHolder(View itemView) {
            super(itemView);
            teacherImg = (ImageView) itemView.findViewById(R.id.teacher_img);

            openIcon = (ImageView) itemView.findViewById(R.id.main_class_open);
            newIcon = (ImageView) itemView.findViewById(R.id.main_class_new);
            downButton = (ImageView) itemView.findViewById(R.id.downButton);
            arrow = (ImageView) itemView.findViewById(R.id.arrow);

            titleText = (TextView) itemView.findViewById(R.id.course_listview_title);
            teacherName = (TextView) itemView.findViewById(R.id.teachername);
            progressText = (TextView) itemView.findViewById(R.id.tv_progress);

            barContainer = (LinearLayout) itemView.findViewById(R.id.bar_container);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

            // These parts of the shared course layout are hidden once, when the holder is created.
            // bind never changes them, so a recycled holder keeps them hidden.
            progressBar.setVisibility(View.GONE);
            downButton.setVisibility(View.GONE);
            openIcon.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
        }

        public void bind(final int pos) {
            // The ChildItem fields are used as they stand: the name is loaded by Glide as the
            // teacher image source, the note becomes the teacher name and the detail becomes the
            // title.
            ChildItem courseItem = (ChildItem) visibleItems.get(pos);
            Glide.with(context).load(courseItem.getName()).into(teacherImg);
            teacherName.setText(courseItem.getNote());
            titleText.setText(courseItem.getDetail());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ExpandableItem item);
    }

    private MajorCourseAdapter.OnItemClickListener listener;

    /**
     * This overloads the superclass's setExpandListener(CategoryAdapter2) and sets the listener
     * that course-row clicks report to.
     */
    public void setExpandListener(MajorCourseAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
