/*
 * Shows a list of ExamInfo entries as single text rows holding each entry's name, reusing rows
 * through MajorViewHolder. setMajors only swaps the list reference; the list redraws when the
 * caller notifies it.
 */
package com.obdera.medfy.phone.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.course.entity.ExamInfo;

import java.util.List;

public class MajorGroupAdapter extends BaseAdapter {
	private List<ExamInfo> majors;
	private Context context;

	public MajorGroupAdapter(Context context, List<ExamInfo> majors) {
		this.majors = majors;
		this.context = context;
	}

	public void setMajors(List<ExamInfo> majors) {
		this.majors = majors;
	}

	public int getCount() {
		// Expects a non-null list; getView's null check comes after this count is used.
		return majors.size();
	}

	public Object getItem(int position) {
		return majors.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class MajorViewHolder {
		public TextView majorNameView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MajorViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.major_group_item, null);
			holder = new MajorViewHolder();
			holder.majorNameView = (TextView) convertView.findViewById(R.id.major_name);
			convertView.setTag(holder);
		} else {
			holder = (MajorViewHolder) convertView.getTag();
		}
		// A null entry or a null name leaves the text view untouched, so a recycled row keeps the
		// previous entry's name.
		if (majors != null) {
			if (majors.get(position) != null && majors.get(position).getName() != null) {
				holder.majorNameView.setText(majors.get(position).getName());
			}

		}
		return convertView;
	}

}
