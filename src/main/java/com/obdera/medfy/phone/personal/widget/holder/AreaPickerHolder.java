/*
 * Reuses the date picker's wheels as a province and city picker: the year wheel lists provinces,
 * the day wheel lists the chosen province's cities and the month wheel is hidden. Provinces come
 * from a static cache or an asynchronous load, after which setupListeners fills both wheels and
 * wires them so any province change resets the city wheel to its first entry. Each update builds a
 * highlighting adapter and writes names and ids into a SelectedArea.
 */
package com.obdera.medfy.phone.personal.widget.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.frame.impl.Callback;
import com.obdera.medfy.phone.app.entity.CategoryGroup;
import com.obdera.medfy.phone.app.entity.TextItem;
import com.obdera.medfy.phone.app.util.AreaInfoLoader;
import com.obdera.medfy.phone.personal.widget.wheel.ListWheelAdapter;
import com.obdera.medfy.phone.personal.widget.wheel.OnWheelChangedListener2;
import com.obdera.medfy.phone.personal.widget.wheel.OnWheelScrollListener;
import com.obdera.medfy.phone.personal.widget.wheel.WheelView;

import java.util.List;

public class AreaPickerHolder extends DatePickerHolder {

	SelectedArea selection;
	List<TextItem> cities;

	/**
	 * The superclass constructor has already called the overridden initWheels by now, so only
	 * visibility and cycling are changed here.
	 */
	public AreaPickerHolder(Context context) {
		super(context);
		// 隐藏月份滚轮
		monthWheel.setVisibility(View.GONE);
		// 日期滚轮设为不循环
		dayWheel.setCyclic(false);
	}

	// 地区样式的滚轮
	class HighlightWheelAdapter<T> extends ListWheelAdapter<T> {

		/**
		 * Index of the row to draw in black; currentIndex is recorded in createItemView before
		 * delegating, so styleItemView can compare the two.
		 */
		int selectedIndex;
		int currentIndex;

		public HighlightWheelAdapter(Context context, List<T> list,
				int selectedIndex) {
			super(context, list);
			this.selectedIndex = selectedIndex;
			setTextColor(0xFFACACAC);
			setGravity(Gravity.CENTER);
		}

		@Override
		protected void styleItemView(TextView view) {
			super.styleItemView(view);
			if (currentIndex == selectedIndex) {
				view.setTextColor(0xFF000000);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View createItemView(int index, View view, ViewGroup parent) {
			currentIndex = index;
			return super.createItemView(index, view, parent);
		}
	}

	// 更新省份滚轮
	private void updateProvinceWheel(int index) {
		if (provinces == null || provinces.isEmpty()) {
			return;
		}
		try {
			// A new adapter per update is how the highlighted row follows the selection.
			HighlightWheelAdapter<CategoryGroup> adapter = new HighlightWheelAdapter<CategoryGroup>(
					context, provinces, index);
			yearWheel.setViewAdapter(adapter);
			yearWheel.setCurrentItem(index, true);
			if (selection == null) {
				selection = new SelectedArea();
			}
			selection.provinceName = adapter.getItem(index).toString();
			selection.provinceId = provinces.get(index).getOrder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 更新城市滚轮
	private void updateCityWheel(List<TextItem> model, int index) {
		if (model == null || model.isEmpty()) {
			return;
		}
		try {
			// Kept so the day wheel's listeners can rebuild from the current province's cities
			// without looking the province up again.
			cities = model;
			HighlightWheelAdapter<TextItem> adapter = new HighlightWheelAdapter<TextItem>(
					context, model, index);
			dayWheel.setViewAdapter(adapter);
			dayWheel.setCurrentItem(index, true);
			if (selection == null) {
				selection = new SelectedArea();
			}
			selection.cityName = adapter.getItem(index).toString();
			selection.cityId = model.get(index).getCount();
			selection.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 监听实现省滚轮选择改变之后 更新城市滚轮
	private void setupListeners() {
		// 更新省份 默认第一项
		updateProvinceWheel(0);
		// A change and a finished scroll both refresh the province and reset the city wheel to
		// index 0 of the newly chosen province.
		yearWheel.addChangingListener(new OnWheelChangedListener2() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateProvinceWheel(yearWheel.getCurrentItem());
				updateCityWheel(
						provinces.get(yearWheel.getCurrentItem()).getItems(), 0);
			}
		});
		yearWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingFinished(WheelView wheel, int index) {
				updateProvinceWheel(index);
				updateCityWheel(provinces.get(index).getItems(), 0);
			}
		});

		// 更新城市 默认第一项
		updateCityWheel(provinces.get(0).getItems(), 0);
		dayWheel.addChangingListener(new OnWheelChangedListener2() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateCityWheel(cities, dayWheel.getCurrentItem());
			}
		});
		dayWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingFinished(WheelView wheel, int index) {
				updateCityWheel(cities, index);
			}
		});
	}

	@Override
	protected void initWheels(Context context) {
		provinces = AreaInfoLoader.areaInfoCache;
		if (provinces == null || provinces.isEmpty()) {
			// Until onSuccess delivers a non-empty list, neither wheel gets an adapter and
			// getSelectedArea returns null; errors are ignored.
			AreaInfoLoader.loadAreaInfo(context,
					new Callback<List<CategoryGroup>>() {
						@Override
						public void onError(String errorMsg) {
						}

						@Override
						public void onSuccess(List<CategoryGroup> data) {
							if (data != null && !data.isEmpty()) {
								provinces = data;
								setupListeners();
							}
						}

						@Override
						public void onStart() {
						}
					});
		} else {
			setupListeners();
		}
	}

	/**
	 * Static, so it is shared by all instances and overwritten by each initWheels call and each
	 * successful load.
	 */
	private static List<CategoryGroup> provinces;

	/**
	 * Null until the first province or city update has run.
	 */
	public SelectedArea getSelectedArea() {
		return selection;
	}

	/**
	 * Names start as empty strings, so toString yields only the parts already set, such as the
	 * province name alone before a city is chosen.
	 */
	public static class SelectedArea {
		/** 省份id */
		public int provinceId;
		/** 城市id */
		public int cityId;
		/** 省份 **/
		public String provinceName = "";
		/** 城市 **/
		public String cityName = "";

		@Override
		public String toString() {
			return provinceName + cityName;
		}
	}
}
