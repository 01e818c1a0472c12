/*
 * Shows a fixed row of four shortcut cells, each with a title and icon chosen by its position, and
 * reports taps to an optional listener. RecyclerView calls onCreateViewHolder before binding, so
 * context is captured there and then used in bindCategory to size each cell to a quarter of the
 * screen width.
 */
package com.obdera.medfy.phone.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.util.ScreenUtil;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * Set from the parent in createCategoryHolder. It is needed in bindCategory for the screen
     * width, so a holder must be created before any binding.
     */
    private Context context;

    private OnCategoryClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
        // Taking the context from the parent also makes it available to bindCategory for measuring
        // the screen.
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.course_category_layout, parent, false);
        return new CategoryViewHolder(view);
    }

    public void bindCategory(CategoryViewHolder holder, final int index) {
        // getItemCount() returns 4, so only indices 0 to 3 occur. Any other index would keep the recycled
        // text and icon.
        switch (index) {
            case 0:
                holder.titleText.setText("选课中心");
                holder.icon.setImageResource(R.drawable.select_course_icon);
                break;
            case 1:
                holder.titleText.setText("招生方案");
                holder.icon.setImageResource(R.drawable.enrollment_plan_icon);
                break;
            case 2:
                holder.titleText.setText("免费试听");
                holder.icon.setImageResource(R.drawable.free_listen_icon);
                break;
            case 3:
                holder.titleText.setText("联系客服");
                holder.icon.setImageResource(R.drawable.connect_service_icon);
                break;
        }
        // Each cell gets a quarter of the screen width, so all four fit across. For example, a
        // 1080-pixel screen gives 270-pixel cells; integer division drops any remainder.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ScreenUtil.getScreenWidth(context) / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(layoutParams);
        // The captured index is passed to the listener, and a tap does nothing while no listener
        // is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return 4;//显示四个
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView titleText;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.category_icon);
            titleText = (TextView) itemView.findViewById(R.id.category_name);
        }
    }

    public interface OnCategoryClickListener {

        void onCategoryClick(int index);
    }

    /**
     * Can be called at any time, because the click handler reads the field when the tap happens,
     * not when the cell is bound.
     */
    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }
}
