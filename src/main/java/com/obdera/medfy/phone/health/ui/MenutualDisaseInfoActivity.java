/*
 * Lists the available health tests and opens one for answering. loadData runs on create and on
 * pull to refresh; when the network is up it shows the list's progress header and asks
 * MenstualDisaseLoader for the tests. Replies come through messageCallback: message 0 carries the
 * list, falling back to the one stored by HealthDBService when null, 2 uses the stored list
 * directly and 1 loads again. showEntities merges results into entities, stores them and refreshes
 * the adapter, and a row click opens MenustualDisaseExamActivity. A mostly horizontal rightward
 * swipe anywhere closes the screen.
 */
package com.obdera.medfy.phone.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.view.ToastView;
import com.obdera.medfy.phone.faq.view.xlistview.XListView;
import com.obdera.medfy.phone.health.adapter.MenstrualDiseaseAdapter;
import com.obdera.medfy.phone.health.entity.MenstualDisaseEntity;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.health.remote.MenstualDisaseLoader;
import com.obdera.medfy.phone.health.service.HealthDBService;

import java.util.ArrayList;
import java.util.List;

/**
 * 常见疾病检测列表
 * 
 */
public class MenutualDisaseInfoActivity extends BaseActivity {

	private XListView listView;

	/**
	 * Grows only through showEntities; the adapter is built on this same list in initViews.
	 */
	private List<MenstualDisaseEntity> entities = new ArrayList<MenstualDisaseEntity>();
	
	private HealthDBService healthDBService = new HealthDBService(this);
	private MenstrualDiseaseAdapter adapter;
	private Button backButton;
	private TextView actionButton;
	private TextView titleTextView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadData uses listView, so it must run after initViews has assigned it.
		loadData();
	}
	
	private void loadData() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// With no network only a toast appears and the progress header is not shown.
			listView.showProgressTitle();
			new MenstualDisaseLoader(this, messageCallback).requestTests();
		} else {
			new ToastView().toast(this, R.drawable.pop_btn_prompt, "你好，无网络连接！");
		}
	}

	protected void onResume() {
		super.onResume();
	}

	public String getUid() {
		String uid = PageExtra.getUid();
		if (!StringUtils.isNotEmpty(uid)) {
			uid = MedfyPreferences.getInstance().getServerUid();
			PageExtra.setUid(uid);
		}
		return uid;
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.nvren_menutual_disase_exam);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		listView = (XListView) findViewById(R.id.common_disase_period_listview);
		listView.setPullRefreshEnable(true);
		adapter = new MenstrualDiseaseAdapter(this, entities, getUid());
		listView.setAdapter(adapter);
		listView.setSelector(R.color.addnol);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		actionButton = (TextView) findViewById(R.id.actionButton);
		actionButton.setVisibility(View.GONE);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText("健康测试");
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MenutualDisaseInfoActivity.this.finish();
			}
		});

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadData();
			}

			@Override
			public void onLoadMore() {
			}
		}, 500);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of entities: position 1 maps to entities[0].
				MenstualDisaseEntity entity = entities.get(position - 1);
				String testid = entity.getTestid();
				String testname = entity.getTestname();
				String updatetime = entity.getUpdatetime();
				Bundle bundle = new Bundle();
				// These keys match the ones MenustualDisaseExamActivity.readIntentExtras reads.
				bundle.putString("testid", testid);
				bundle.putString("titleContentView", testname);
				bundle.putString("updateTime", updatetime);
				Intent indent = new Intent(MenutualDisaseInfoActivity.this, MenustualDisaseExamActivity.class);
				indent.putExtras(bundle);
				// The click is recorded before the refresh so the row can redraw, then the exam
				// screen opens.
				healthDBService.markTestClicked(entity, getUid());
				adapter.notifyDataSetChanged();
				startActivity(indent);
			}
		});
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void releaseResources() {

	}


	private MessageSink messageCallback = new MessageSink() {
		@SuppressWarnings("unchecked")
		public void sendMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				loadData();
				break;
			case 0:
				// This local list shadows the field; the field changes only through showEntities.
				List<MenstualDisaseEntity> entities = (List<MenstualDisaseEntity>) msg.obj;
				listView.hiddenProgressTitle();
				if (entities == null) {
					entities = healthDBService.getTestInfoList(getUid());
				}
				if (entities != null) {
					showEntities(entities);
				}
				break;
			case 2:
				List<MenstualDisaseEntity> storedEntities = healthDBService.getTestInfoList(getUid());
				listView.hiddenProgressTitle();
				if (storedEntities != null) {
					showEntities(storedEntities);
				}
				break;
			}

		}
	};

	/**
	 * Coordinates of the last down and up events, kept across calls to measure a swipe.
	 */
	float downX = 0;
	float upX = 0;
	float downY = 0;
	float upY = 0;

	private void showEntities(List<MenstualDisaseEntity> entities) {
		// Merges by equals, so an entity already present is kept and the incoming copy skipped.
		// Every entity in the merged list, not only new ones, is saved again: holding A and B with
		// B and C arriving gives A, B, C and three saves.
		for (MenstualDisaseEntity entity : entities) {
			if (!this.entities.contains(entity)) {
				this.entities.add(entity);
			}
		}
		int size = this.entities.size();
		for(int i=0;i<size;i++){
			healthDBService.saveTestInfo(getUid(), PageExtra.getDeviceToken(), this.entities.get(i));
		}
		// adapter is assigned in initViews, so the else branch runs only if it is still null.
		if (adapter != null) {
			adapter.setEntities(this.entities);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new MenstrualDiseaseAdapter(this, this.entities, getUid());
			listView.setAdapter(adapter);
		}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			upX = ev.getX();
			upY = ev.getY();
			// 左向右滑动（略向上） 关闭activity
			if (upX - downX > 150 && downY - upY < 100 && downY - upY >= 0) {
				this.finish();
				this.overridePendingTransition(R.anim.notchange, R.anim.push_right_out);
				return true;
				// 左向右滑动（略向下） 关闭activity
			} else if (upX - downX > 150 && upY - downY < 100 && upY - downY > 0) {
				this.finish();
				this.overridePendingTransition(R.anim.notchange, R.anim.push_right_out);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}
