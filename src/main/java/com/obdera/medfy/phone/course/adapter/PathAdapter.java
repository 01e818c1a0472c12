/*
 * Shows folder path strings for PathActivity, each row with a checkbox, reusing rows through
 * PathViewHolder. Which paths are checked lives in checkedPaths, keyed by path text, not in the
 * row views. Each check or uncheck updates that set and is then passed to the activity.
 */
package com.obdera.medfy.phone.course.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.course.ui.PathActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 路径选择Activity相关的Adapter类
 * 
 */
public class PathAdapter extends BaseAdapter {

	private List<String> paths;
	private PathActivity activity;
	/**
	 * Keyed by the path text, so two entries with the same path share one checked state, and a
	 * path stays checked after its row scrolls away.
	 */
	private final Set<String> checkedPaths = new HashSet<String>();

	public PathAdapter(PathActivity activity, List<String> paths) {
		this.paths = paths;
		this.activity = activity;
	}

	public int getCount() {
		// Assumes the paths list is non-null.
		return paths.size();
	}

	public Object getItem(int position) {
		return paths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class PathViewHolder {
		public CheckBox checkBox;
		public TextView folderNameView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PathViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.path_item, null);
			holder = new PathViewHolder();
			holder.folderNameView = (TextView) convertView.findViewById(R.id.folderItemTextView);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.pathcheckbox);
			holder.checkBox.setTag(this);
			convertView.setTag(holder);
		} else {
			holder = (PathViewHolder) convertView.getTag();
		}
		holder.folderNameView.setText(paths.get(position));
		// Replaced on every bind so the path is this row's. Any change, checking or unchecking,
		// calls selectPath. The checked state is restored for this row's path when a row is reused.
		holder.checkBox.setOnCheckedChangeListener(null);
		// Clearing the old listener first keeps this restoring setChecked from firing the previous
		// row's handler, which would change that row's path in the set and call selectPath for it.
		holder.checkBox.setChecked(checkedPaths.contains(paths.get(position)));
		holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// The set is updated before selectPath runs, so the activity sees the new
					// checked state.
					checkedPaths.add(paths.get(position));
				} else {
					checkedPaths.remove(paths.get(position));
				}
				activity.selectPath(paths.get(position));
			}
		});

		return convertView;
	}

}
