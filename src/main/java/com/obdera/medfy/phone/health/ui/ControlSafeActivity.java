/*
 * Edits which items sit in a shown grid and which in a hidden grid, and saves each move through
 * SafeControlService. initData loads the two lists with query codes 2 and 3, and initViews binds
 * them to a SafeOrderAdapter and a SafeGridAdapter. The show_tv and hide_tv tabs pick which grid
 * is visible and set the isshow_tv label. That label text decides which adapter's checked-position
 * map an item click toggles and which list the isshow_tv action moves. Checked positions index the
 * list of the same grid, so the maps are cleared whenever that list changes.
 */
package com.obdera.medfy.phone.health.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.adapter.SafeGridAdapter;
import com.obdera.medfy.phone.health.adapter.SafeOrderAdapter;
import com.obdera.medfy.phone.health.entity.SafeData;
import com.obdera.medfy.phone.health.service.SafeControlService;
import com.obdera.medfy.phone.health.view.DragGridView;
import com.obdera.medfy.phone.health.view.MyGridView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 分类布局的显示和隐藏的编辑界面
 * 
 */
@SuppressLint("ResourceAsColor")
public class ControlSafeActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private DragGridView controlShowGrid; // 显示布局的显示或拖动布局的所有项
	private MyGridView controlHideGrid; // 显示隐藏布局的一些项
	/**
	 * Replaced in initData and on each tab switch by a freshly queried list, so the adapter has to
	 * be handed the new list each time.
	 */
	private ArrayList<SafeData> showData = new ArrayList<SafeData>();
	private ArrayList<SafeData> hideData = new ArrayList<SafeData>();
	private TextView showTextView, hideTextView, isShowTextView;
	private TextView finishButton;

	private SafeOrderAdapter showAdapter;
	private SafeGridAdapter hideAdapter;
	private SafeControlService safeControlService;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.nvren_control_safe_layout);
	}

	@Override
	protected void initData() {
		safeControlService = new SafeControlService(this);
		showData = safeControlService.querySafeData(2);
		hideData = safeControlService.querySafeData(3);
	}

	@Override
	protected void initViews() {
		controlShowGrid = (DragGridView) findViewById(R.id.controlshow_gridview);
		controlHideGrid = (MyGridView) findViewById(R.id.controlhide_gridview);
		controlShowGrid.setSelector(R.color.white);
		controlHideGrid.setSelector(R.color.white);
		showTextView = (TextView) findViewById(R.id.show_tv);
		hideTextView = (TextView) findViewById(R.id.hide_tv);
		isShowTextView = (TextView) findViewById(R.id.isshow_tv);
		finishButton = (TextView) findViewById(R.id.finishButton);
		// The adapters are built on the lists assigned in initData, so those lists must already be
		// set when this runs.
		showAdapter = new SafeOrderAdapter(this, showData, 2);
		controlShowGrid.setAdapter(showAdapter);
		hideAdapter = new SafeGridAdapter(this, hideData, 3);
		controlHideGrid.setAdapter(hideAdapter);
	}

	@Override
	protected void initListeners() {
		showTextView.setOnClickListener(this);
		hideTextView.setOnClickListener(this);
		isShowTextView.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		controlShowGrid.setOnItemClickListener(this);
		controlHideGrid.setOnItemClickListener(this);
		controlShowGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.isshow_tv:
			ArrayList<SafeData> dataTempList = new ArrayList<SafeData>();
			dataTempList.clear();
			// The label text selects the mode: with 隐藏选中 the checked shown items are moved out
			// with updateShow(item, 0), and with 显示选中 the checked hidden items are moved out with
			// updateShow(item, 1).
			if ("隐藏选中".equals(isShowTextView.getText())) {
				int key;
				for (Map.Entry<Integer, Boolean> entry : showAdapter.checkedPositionsMode2
						.entrySet()) {
					key = entry.getKey();
					// Unchecked positions stay in the map as false, so only true entries are
					// moved; each key is a position in showData, read before anything is removed.
					if (entry.getValue()) {
						dataTempList.add(showData.get(key));
						safeControlService.updateShow(showData.get(key), 0);
					}
				}
				// Removal waits until the loop ends because removing inside it would shift
				// indexes: with positions 1 and 3 checked in a five-item list, deleting index 1
				// first would make key 3 point at the old fifth item.
				showData.removeAll(dataTempList);
				showAdapter.notifyDataSetChanged();
				// The remaining items now have new positions, so the old checked keys would mark
				// the wrong items.
				showAdapter.checkedPositionsMode2.clear();
			} else if ("显示选中".equals(isShowTextView.getText())) {
				int key;
				for (Map.Entry<Integer, Boolean> entry : hideAdapter.checkedPositions
						.entrySet()) {
					key = entry.getKey();
					if (entry.getValue()) {
						dataTempList.add(hideData.get(key));
						safeControlService.updateShow(hideData.get(key), 1);
					}
				}
				hideData.removeAll(dataTempList);
				hideAdapter.notifyDataSetChanged();
				hideAdapter.checkedPositions.clear();
			}
			break;
		case R.id.show_tv:
			// Both maps are cleared on a tab switch so no stale positions carry over into the
			// other grid.
			showAdapter.checkedPositionsMode2.clear();
			hideAdapter.checkedPositions.clear();
			controlHideGrid.setVisibility(View.GONE);
			controlShowGrid.setVisibility(View.VISIBLE);
			showTextView
					.setBackgroundResource(R.drawable.nvren_title_tab_left_xianshi_normal);
			hideTextView
					.setBackgroundResource(R.drawable.nvren_title_tab_right__yincang_selected);
			isShowTextView.setText("隐藏选中");
			// showData is reassigned to a newly queried list, so that list is handed to the
			// adapter with setSafeDataList before the refresh.
			showData.clear();
			showData = safeControlService.querySafeData(2);
			showAdapter.setSafeDataList(showData);
			showAdapter.notifyDataSetChanged();
			break;
		case R.id.hide_tv:
			showAdapter.checkedPositionsMode2.clear();
			hideAdapter.checkedPositions.clear();
			controlHideGrid.setVisibility(View.VISIBLE);
			controlShowGrid.setVisibility(View.GONE);
			showTextView
					.setBackgroundResource(R.drawable.nvren_title_tab_left_xianshi_selected);
			hideTextView
					.setBackgroundResource(R.drawable.nvren_title_tab_right_yincang_normal);
			isShowTextView.setText("显示选中");
			hideData.clear();
			// As on the other tab, hideData now refers to the new query result and is passed to
			// the adapter with setItems.
			hideData = safeControlService.querySafeData(3);
			hideAdapter.setItems(hideData);
			hideAdapter.notifyDataSetChanged();
			break;
		case R.id.finishButton:
			// Leaving the screen drops any pending selection without moving items.
			showAdapter.checkedPositionsMode2.clear();
			hideAdapter.checkedPositions.clear();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void releaseResources() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The parent argument is not consulted; the label alone picks which map is toggled.
		// Example: position 2 with no entry or false becomes true, and a second click sets it back
		// to false.
		if ("显示选中".equals(isShowTextView.getText())) {
			if (hideAdapter.checkedPositions.get(position) != null
					&& hideAdapter.checkedPositions.get(position)) {
				hideAdapter.checkedPositions.put(position, false);
				hideAdapter.notifyDataSetChanged();
			} else {
				hideAdapter.checkedPositions.put(position, true);
				hideAdapter.notifyDataSetChanged();
			}
		} else if ("隐藏选中".equals(isShowTextView.getText())) {
			if (showAdapter.checkedPositionsMode2.get(position) != null
					&& showAdapter.checkedPositionsMode2.get(position)) {
				showAdapter.checkedPositionsMode2.put(position, false);
				showAdapter.notifyDataSetChanged();
			} else {
				showAdapter.checkedPositionsMode2.put(position, true);
				showAdapter.notifyDataSetChanged();
			}
		}
	}
}
