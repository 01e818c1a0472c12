/*
 * Fills a grid of SafeData modules, each cell showing a title, a thumbnail and a checkbox. Items
 * with isLocal 1 load their thumbnail from logourl through the shared ImageLoader, and any other
 * item cancels pending loads and takes a bundled drawable chosen by its exact title. The mode
 * given at construction hides the checkbox in mode 1 and, in mode 3, records each check change in
 * checkedPositions keyed by position and restores it on every bind. Cells are reused through a
 * holder in the view tag, so each bind overwrites the state a recycled cell carried.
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
import com.obdera.medfy.phone.utils.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class SafeGridAdapter extends BaseAdapter {

	/**
	 * While false, getView marks the last cell selected and enabled.
	 */
	boolean loadComplete = true;

	/**
	 * Caches one cell's child views so reuse skips findViewById.
	 */
	class SafeGridCachedHolder {
		ImageView thumbnail;
		TextView title;
		CheckBox checkBox;
		LinearLayout container;
	}

	@Override
	public Object getItem(int position) {
		return getSafeDataAt(position);
	}

	public SafeData getSafeDataAt(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private boolean highlightPending = false;
	private int highlightPosition;
	private boolean suppressHighlight = false;
	/**
	 * Keyed by position, not by item; written only by the mode 3 checkbox listener. A missing key
	 * shows as unchecked.
	 */
	public HashMap<Integer, Boolean> checkedPositions = new HashMap<Integer, Boolean>();

	public void setItems(ArrayList<SafeData> items) {
		this.items = items;
	}

	private ArrayList<SafeData> items = new ArrayList<SafeData>();
	public int selectedPosition = -1;// 选中的位置
	private DisplayImageOptions displayOptions;
	private LayoutInflater inflater;
	private ViewHelper.FadeInImageListener loadingListener;
	private boolean ignoreHighlight = false;
	private int mode;// 模式：1 时隐藏勾选框，3 时记录勾选状态

	public SafeGridAdapter(Context context, ArrayList<SafeData> items, int mode) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.mode = mode;
		// Shows the loading icon until a remote thumbnail arrives.
		displayOptions = ViewHelper
				.createDisplayOptions(R.drawable.nvren_jkws_icon_loading_normal);
		loadingListener = new ViewHelper.FadeInImageListener();
	}

	public int getCount() {
		return items.size();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		SafeGridCachedHolder holder = null;
		if (convertView == null) {
			holder = new SafeGridCachedHolder();
			convertView = inflater.inflate(R.layout.nvren_gridview_item, null);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.item_ImageView);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.safe_item);
			holder.title = (TextView) convertView
					.findViewById(R.id.itemImageBackground);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.safe_isshow);

			convertView.setTag(holder);
		} else {
			holder = (SafeGridCachedHolder) convertView.getTag();
		}
		SafeData data = items.get(position);
		// highlightPending is cleared on the first match, so the highlight is applied on one bind
		// only, unless ignoreHighlight blocks it.
		if (highlightPending && position == highlightPosition
				&& !ignoreHighlight) {
			holder.container.setSelected(true);
			holder.container.setEnabled(true);
			highlightPending = false;
		}
		if (!loadComplete) {
			// 未完成时选中最后一项
			if (position == items.size() - 1) {
				holder.container.setSelected(true);
				holder.container.setEnabled(true);
			}
		}
		if (selectedPosition == position) {
		}

		if (data != null) {
			// Only mode 1 hides the box; every other mode shows it.
			if (mode == 1) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
			}
			// The listener is replaced before the restore below, so a recycled box reports to this
			// position, not the old one, and the restoring setChecked calls run it too. Example in
			// mode 3: a box checked for position 2 and recycled for position 5 with no entry is
			// set false, which stores 5 to false.
			holder.checkBox
					.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (mode == 2) {

							} else if (mode == 3) {
								if (isChecked) {
									checkedPositions.put(position, true);
								} else if (!isChecked) {
									checkedPositions.put(position, false);
								}
							}
						}
					});
			if (mode == 2) {

			} else if (mode == 3) {
				// The null check is needed because a missing key yields null and unboxing it into
				// setChecked would throw.
				if (checkedPositions.get(position) != null) {
					holder.checkBox.setChecked(checkedPositions.get(position));
				} else {
					holder.checkBox.setChecked(false);
				}
			}
			holder.title.setText(data.getTitle());

			if (data.getIsLocal() == 1) {
				// Clears any bundled icon a recycled cell had as background, so only the loaded
				// image shows.
				holder.thumbnail.setBackgroundResource(0);
				// Trimmed because spaces around the URL would make it a different address.
				String logourl = data.getLogourl().trim();
				ImageLoader.getInstance().displayImage(logourl,
						holder.thumbnail, displayOptions, loadingListener);
			} else {
				// Cancels any download still aimed at this recycled view, so a late image cannot
				// cover the bundled icon, and clears the old foreground image.
				ImageLoader.getInstance().cancelDisplayTask(holder.thumbnail);
				holder.thumbnail.setImageDrawable(null);
				String title = data.getTitle();
				// Matching is exact on the title text; a title outside these leaves the background
				// as it was.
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

		return convertView;
	}

}
