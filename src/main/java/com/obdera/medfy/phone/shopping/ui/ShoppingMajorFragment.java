/*
 * Lists majors from a local database through a cursor adapter and refreshes that data from the
 * network. refreshCursor requeries the table; when it is empty it calls requestMajors, which
 * fetches JSON on a background thread, imports it into the database, and calls refreshCursor again
 * on the UI thread. Pull-to-refresh also calls requestMajors. Item clicks requery and pass the
 * row's major id and name to the registered listener. The casts require the host activity to be a
 * BaseTitleActivity.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.XListView;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.shopping.adapter.MajorCursorAdapter;
import com.obdera.medfy.phone.shopping.data.ShoppingDbParsableHelper;
import com.obdera.medfy.phone.shopping.network.HttpFetcher;
import com.obdera.medfy.phone.shopping.network.RequestUtil;
import com.obdera.medfy.phone.shopping.util.ShoppingToast;

/**
 * 专业列表的展示Fragment
 * 
 */
public class ShoppingMajorFragment extends ListFragment {
	private XListView listView;
	private ShoppingDbParsableHelper dbHelper;
	private MajorCursorAdapter majorAdapter;
	private Cursor cursor;
	/**
	 * Never reset, so the automatic fetch on an empty table runs at most twice per fragment: the
	 * values 0 and 1 pass the check and 2 does not. Pull refreshes are not counted.
	 */
	int retryCount = 0;
	private OnMajorSelectListener majorSelectListener;

	private XListView.XListViewListener pullListener = new XListView.XListViewListener() {
		@Override
		public void onRefresh() {
			// 下拉刷新的时候回调
			requestMajors();
		}

		@Override
		public void onLoadMore() {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new ShoppingDbParsableHelper(getActivity());
		// Runs before the view exists, so the first query, and possibly the first fetch, start
		// during onCreate.
		refreshCursor();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list, null);
		listView = (XListView) rootView.findViewById(android.R.id.list);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setRefreshListener(pullListener, 0);
		return rootView;
	}

	@Override
	public void onDestroy() {
		if (majorAdapter != null) {
			// The adapter holds the latest cursor from refreshCursor; it is closed before the
			// helper.
			Cursor cursor = majorAdapter.getCursor();
			if (cursor != null)
				cursor.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}

	/**
	 * 刷新当前的Cursor对象，用于显示专业列表
	 */
	public void refreshCursor() {
		// Closes the previous query result before requerying, so only one cursor from
		// refreshCursor stays open.
		if (cursor != null)
			cursor.close();
		cursor = null;
		cursor = dbHelper.queryMajors();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (majorAdapter == null && getActivity() != null) {
					majorAdapter = new MajorCursorAdapter(getActivity(),
							cursor, true);
				} else if (majorAdapter != null) {
					majorAdapter.changeCursor(cursor);
				}
				setListAdapter(majorAdapter);
				if (majorAdapter != null)
					majorAdapter.notifyDataSetChanged();
			} else {
				// An empty result is closed and then triggers a fetch if retries remain.
				cursor.close();
				if (retryCount++ < 2) {
					// The progress indicator shown here is hidden again in onPostExecute or in the
					// offline branch of requestMajors.
					if (getActivity() != null) {
						((BaseTitleActivity) getActivity())
								.hideLoadingProgress();
						((BaseTitleActivity) getActivity())
								.showLoadingProgress();
					}
					requestMajors();
				}
			}
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Moves the list position down by one to get the cursor row: list position 3 reads row 2.
		id -= 1;
		position -= 1;
		// If the row cannot be read, the listener still fires, with -1 and null.
		int majorId = -1;
		String majorName = null;
		Cursor cursor = null;
		try {
			// Uses a fresh query rather than the adapter's cursor, and closes it in finally.
			cursor = dbHelper.queryMajors();// 数据库查询专业信息
			if (cursor != null && cursor.moveToPosition(position)) {
				majorId = cursor.getInt(cursor
						.getColumnIndex("major_id"));
				majorName = cursor.getString(cursor
						.getColumnIndex("major_name"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		if (majorSelectListener != null) {
			majorSelectListener.onMajorSelected(majorId, majorName);
		}
	}

	/**
	 * 设置专业选择回调接口
	 * 
	 */
	public void setOnMajorSelectListener(OnMajorSelectListener l) {
		majorSelectListener = l;
	}

	/**
	 * When connected, it fetches and imports in the background and then requeries. When offline,
	 * it hides the progress indicator, ends the pull refresh and shows a network warning.
	 */
	private void requestMajors() {
		if (NetworkUtils.isConnected(getActivity())) {
			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
				protected void onPreExecute() {
				};

				@Override
				protected Void doInBackground(Void... params) {
					String url = RequestUtil.buildMajorListUrl(getContext());
					Logger2.info("request", url);
					String json = HttpFetcher.fetch(url);
					if (StringUtils.isNotEmpty(json)) {
						// A fetch that returns no text imports nothing; onPostExecute still calls
						// refreshCursor, which may start another fetch while retries remain.
						dbHelper.importCatalog(json);
					}
					return null;
				}

				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if (listView != null)
						listView.finishRefresh();
					// Runs on the UI thread after the import, so the adapter is updated on the
					// thread that owns the list.
					refreshCursor();
					if (getActivity() != null) {
						((BaseTitleActivity) getActivity())
								.hideLoadingProgress();
					}
				};

			};
			asyncTask.execute();
		} else {
			if (getActivity() != null) {
				((BaseTitleActivity) getActivity()).hideLoadingProgress();
			}
			if (listView != null) {
				listView.finishRefresh();
			}
			if (getActivity() != null) {
				ShoppingToast.showWarning(getActivity(),
						ShoppingToast.WarningType.NET_WARN);
			}
		}
	}

	public interface OnMajorSelectListener {
		/**
		 * 选中专业时回调
		 * 
		 */
		void onMajorSelected(int majorId, String majorName);
	}
}
