/*
 * Lists the push messages saved for one uid, with unread ones prefixed by a dot. After the
 * activity is created, it first loads the stored rows through JpushMsgDao. It then requests up to
 * PAGE_SIZE recent messages from the server and inserts those whose pushID is not yet stored. The
 * list itself changes only when refresh runs again. Tapping a row marks it read and shows its text
 * in a dialog, fetched from the server when the message has a pushID. Both requests are added
 * under TAG so that onDestroy can cancel them.
 */
package com.obdera.frame.jpush.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.jpush.core.JpushMsgDao;
import com.obdera.frame.jpush.entity.JpushMsg;
import com.obdera.frame.jpush.model.JpushDetail;
import com.obdera.frame.jpush.util.JpushDetailRequest;
import com.obdera.frame.jpush.util.JpushListRequest;
import com.obdera.frame.log.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息列表：显示该用户保存的推送历史，创建时从服务器取最近的消息并保存新的一条条消息，
 * 历史变化时由宿主调用refresh。点击一条消息标记为已读并显示详情。
 */
public class JPushMsgFragment extends Fragment {
	private static final String TAG = "JPushMsgFragment";
	/** 每次从服务器取的条数 */
	private static final int PAGE_SIZE = 20;

	private Activity activity;
	private String uid;
	private ListView listView;
	private TextView emptyView;
	private ArrayAdapter<JpushMsg> adapter;
	/**
	 * Backing list of the adapter. refresh changes it in place, so it must not be replaced by
	 * another list object.
	 */
	private List<JpushMsg> messages = new ArrayList<JpushMsg>();

	public JPushMsgFragment() {
	}

	/**
	 * uid is also stored as an argument so that onAttach can restore it.
	 */
	public JPushMsgFragment(Activity activity, String uid) {
		this.activity = activity;
		this.uid = uid;
		Bundle args = new Bundle();
		args.putString("uid", uid);
		setArguments(args);
	}

	/** 系统重建时由空构造创建，从参数取回用户 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Requires arguments that hold "uid". For a fragment created with the empty constructor
		// and no arguments, getArguments() is null here.
		this.uid = getArguments().getString("uid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		android.widget.FrameLayout layout = new android.widget.FrameLayout(activity);
		listView = new ListView(activity);
		emptyView = new TextView(activity);
		emptyView.setText("暂无消息");
		emptyView.setGravity(android.view.Gravity.CENTER);
		layout.addView(listView);
		layout.addView(emptyView);
		listView.setEmptyView(emptyView);
		adapter = new ArrayAdapter<JpushMsg>(activity, android.R.layout.simple_list_item_2,
				android.R.id.text1, messages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				JpushMsg msg = getItem(position);
				TextView title = (TextView) view.findViewById(android.R.id.text1);
				TextView date = (TextView) view.findViewById(android.R.id.text2);
				// A row's read flag is only updated by refresh, so a tapped row keeps its dot
				// until the next refresh.
				title.setText(msg.isRead() ? msg.title : "● " + msg.title);
				date.setText(msg.pushDate);
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes messages directly, which holds as long as the list has no
				// header views.
				showMessage(messages.get(position));
			}
		});
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Stored messages show at once. Server results are saved when the response arrives and
		// appear only after the next refresh.
		refresh();
		syncFromServer();
	}

	/**
	 * 重新读取保存的推送历史
	 */
	public void refresh() {
		messages.clear();
		messages.addAll(JpushMsgDao.queryByUid(activity, uid));
		adapter.notifyDataSetChanged();
	}

	/**
	 * 取服务器上最近的消息，保存尚未保存的（保存后历史变化，宿主随之刷新）
	 */
	private void syncFromServer() {
		JpushListRequest request = new JpushListRequest(activity, uid, null, 0, PAGE_SIZE,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger2.error(TAG, "获取推送消息失败" + error.toString());
					}
				}, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						JSONArray list = json.optJSONArray("msgList");
						if (list == null || activity == null) {
							return;
						}
						for (int i = 0; i < list.length(); i++) {
							JSONObject item = list.optJSONObject(i);
							if (item == null) {
								continue;
							}
							JpushMsg msg = new JpushMsg();
							// The server's content field is stored as message, and a missing key
							// becomes an empty string.
							msg.pushId = item.optString("pushID", "");
							msg.title = item.optString("title", "");
							msg.message = item.optString("content", "");
							msg.url = item.optString("url", "");
							msg.pushDate = item.optString("pushDate", "");
							// Duplicates are skipped by pushID. An item without a pushID gets "",
							// so once one such row is stored, later items without a pushID are
							// skipped too.
							if (!JpushMsgDao.exists(activity, msg.pushId)) {
								JpushMsgDao.insert(activity, uid, msg);
							}
						}
					}
				});
		BaseApplication.getInstance().addRequest(request, TAG);
	}

	/**
	 * 标记为已读，有pushID时从服务器取详情后显示
	 */
	private void showMessage(final JpushMsg msg) {
		// The row is marked read in the provider before any network call, so it stays read even if
		// the detail request fails.
		JpushMsgDao.markRead(activity, msg.id);
		if (TextUtils.isEmpty(msg.pushId)) {
			showDialog(msg.title, msg.message);
			return;
		}
		JpushDetailRequest request = new JpushDetailRequest(activity, msg.pushId,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the stored title and text are shown instead.
						showDialog(msg.title, msg.message);
					}
				}, new Response.Listener<JpushDetail>() {
					@Override
					public void onResponse(JpushDetail detail) {
						showDialog(detail.getTitle(), detail.getContent());
					}
				});
		BaseApplication.getInstance().addRequest(request, TAG);
	}

	private void showDialog(String title, String message) {
		// No dialog is shown once the activity is finishing.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	@Override
	public void onDestroy() {
		// Cancels the list and detail requests added under TAG before the fragment is torn down.
		BaseApplication.getInstance().cancelRequests(TAG);
		super.onDestroy();
	}
}
