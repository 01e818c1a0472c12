/*
 * Binds a list of Category items to ListView rows, each showing a name, a left icon and a check
 * mark. Rows alternate their icon and text colour by position parity. getView reuses recycled row
 * views through a ViewHolder stored as the view's tag. The list is kept by reference, so changes
 * to it appear after notifyDataSetChanged.
 */
package com.obdera.medfy.phone.health.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.entity.Category;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<Category> categories; // 经期列表

	@Override
	public Object getItem(int position) {
		// Returns the Category itself, unlike getItemId, which returns a position.
		return getCategory(position);
	}

	/* 分类对应列表 */
	public CategoryAdapter(Context context, List<Category> categories) {
		inflater = LayoutInflater.from(context);
		this.categories = categories;
	}

	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();

	}

	@Override
	public int getCount() {

		return categories.size();
	}

	public Category getCategory(int position) {

		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {

		// A position past the end maps to id 0 instead of throwing.
		return position < categories.size() ? position : 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; a recycled row carries its
		// holder in the tag.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.nvren_period_category_item, null);

			holder.nameView = (TextView) convertView
					.findViewById(R.id.teseinfo_item_textview);
			holder.checkView = (ImageView) convertView
					.findViewById(R.id.imageview);
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.leftimg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category category = categories.get(position);
		if (holder != null && holder != null) {
			if (holder.nameView != null) {
				
					// Even positions get the yellow sign and the textcolor colour, odd positions
					// the red sign and the text colour. For example, row 0 is yellow and row 1 is
					// red.
					if (position  % 2 == 0) {
						holder.leftIcon.setImageResource(R.drawable.nvren_list_leftyellowsign);
						holder.nameView.setTextColor(convertView.getResources().getColor(R.color.textcolor));
						holder.nameView.setText(category.getClassname());
					} else {
						holder.leftIcon.setImageResource(R.drawable.nvren_list_leftred);
						holder.nameView.setTextColor(convertView.getResources().getColor(R.color.text));
						holder.nameView.setText(category.getClassname());
					}
			}

		}
		if (holder != null && holder.checkView != null) {
			// The checked image is set again on every bind because a recycled row may have been
			// hidden. GONE on unchecked rows removes the check image's space entirely.
			if (category.isChecked()) {
				holder.checkView.setImageResource(R.drawable.nvren_checkbox_yes);
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				
				holder.checkView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Caches a row's three child views so that rebinding a recycled row needs no findViewById
	 * calls.
	 */
	class ViewHolder {

		private TextView nameView; // 名字控件

		private ImageView checkView; // 选择标识图片控件
		
		private ImageView leftIcon; // 左侧图标控件
	}

}
