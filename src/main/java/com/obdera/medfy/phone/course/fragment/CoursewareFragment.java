/*
 * Shows the course's coursewares as groups in an expandable list, loading first from the local
 * store and then from the network. onCreateView starts a background thread that reads the store,
 * then posts message 21 to a main-thread Handler; that shows the list and calls
 * checkNetworkAndLoad, which issues a Volley request whose result replaces the list only when it
 * is non-empty. Clicking a video child records its group/child position and cware id. The next
 * onResume uses them to fetch that item's progress, patch the in-memory list, persist it and clear
 * the selection. cwareType, fixed from PageExtra.isBuy(), selects both the store query and the
 * request URL.
 */
package com.obdera.medfy.phone.course.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.frame.widget.EListView;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.widget.ButtomDialog;
import com.obdera.medfy.phone.app.ui.widget.LoadErrLayout;
import com.obdera.medfy.phone.app.ui.widget.LoadingLayout;
import com.obdera.medfy.phone.app.util.MobclickListener;
import com.obdera.medfy.phone.course.entity.CourseGroup;
import com.obdera.medfy.phone.course.entity.CourseWare;
import com.obdera.medfy.phone.course.adapter.CourseCwareListAdapter;
import com.obdera.medfy.phone.course.db.CourseWareStore;
import com.obdera.medfy.phone.course.task.CourseListRequest;
import com.obdera.medfy.phone.course.task.ProgressRequest;
import com.obdera.medfy.phone.course.task.UrlBuilder;
import com.obdera.medfy.phone.course.ui.VideoActivity;

import java.util.List;

/**
 * 课件列表
 * 
 */
public class CoursewareFragment extends Fragment {

	private CourseCwareListAdapter adapter;
	private List<CourseGroup> courses;
	private View rootView;
	private EListView listView;
	private LoadingLayout loadingLayout;
	private LoadErrLayout errLayout;
	private String cwareType;

	/**
	 * 选中的小节位置 -1 代表没有选中
	 */
	ExpandPosition selection = new ExpandPosition(-1, -1);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = View.inflate(getActivity(), R.layout.fragment_courseware,
				null);
		initType();
		// Cleared so that a recreated view gets a new adapter bound to its new list view, and its
		// first group is expanded again.
		adapter = null;
		initViews(rootView);
		bindListeners();
		// The Handler must exist before loadData starts the thread that posts to it.
		initHandler();
		loadData();
		return rootView;
	}

	/**
	 * 免费课程 cwareType为 Free_Cware 收费课程 cwareType为 Cware
	 */
	private void initType() {
		// Bought courses use "Cware", which reads store groups by subject and year; others use
		// "Free_Cware", which reads groups by subject only.
		cwareType = PageExtra.isBuy() ? "Cware" : "Free_Cware";
	}

	private void initViews(View view) {
		this.listView = (EListView) view
				.findViewById(R.id.expand_listview_courseware);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setGroupIndicator(null);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		this.errLayout = (LoadErrLayout) view.findViewById(R.id.load_err_layout);
		this.loadingLayout = (LoadingLayout) view
				.findViewById(R.id.loading_layout);
	}

	/**
	 * Must equal the literal 21 matched in handleMessage.
	 */
	private int LOADING_SUCCESS = 21;

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread in onCreateView, so handleMessage can touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 21:// LOADING_SUCCESS
					hideLoading();
					updateList();
					// Runs after the stored data is shown, so cached rows appear before the
					// network refresh.
					checkNetworkAndLoad();
					break;

				default:
					break;
				}
			}

		};
	}

	/**
	 * The adapter is built once per view, and the first group is expanded only then; later calls just swap
	 * the data.
	 */
	private void updateList() {
		// An empty or missing list shows a "no data" error instead of the list.
		if (courses == null || courses.size() == 0) {
			errLayout.setVisibility(View.VISIBLE);
			errLayout.setErrText("暂无数据！");
		} else {
			if (adapter == null) {
				adapter = new CourseCwareListAdapter(getActivity());
				adapter.setGroups(courses);
				listView.setAdapter(adapter);
				// Safe because courses is non-empty here.
				listView.expandGroup(0);
			} else {
				adapter.setGroups(courses);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 第一次加载
	 */
	private void loadData() {
		// Store reads run off the main thread, and courses is written here before the message is
		// sent that makes the main thread read it.
		new Thread() {
			public void run() {
				if ("Cware".equals(cwareType))
					courses = CourseWareStore.getCwareGroupsByYear(
							PageExtra.getSubjectId(), PageExtra.getYear());
				else if ("Free_Cware".equals(cwareType)) { // 免费课程
					courses = CourseWareStore.getGroupsForCourse(PageExtra
							.getSubjectId());
				}
				handler.sendEmptyMessage(LOADING_SUCCESS);
			};
		}.start();

	}

	/**
	 * With nothing cached, the network is required, and an offline device gets an error message.
	 * With cached data, a refresh is attempted only when connected, and offline use silently keeps
	 * the cache.
	 */
	private void checkNetworkAndLoad() {
		if (courses == null || courses.isEmpty()) {// 加载网路
			if (NetworkUtils.isConnected(getActivity())) {
				requestCwares();
			} else {
				hideLoading();
				errLayout.setVisibility(View.VISIBLE);
				errLayout.setErrText("网络断开,请连接后重试");
			}
		} else {
			// 重新加载
			if (NetworkUtils.isConnected(getActivity())) {
				requestCwares();
			}
		}
	}

	private void requestCwares() {
		String url = UrlBuilder.buildRequestUrl(cwareType, getActivity());
		BaseApplication.getInstance().addToRequestQueue(
				new CourseListRequest(getActivity(), url, cwareType,
						new Response.Listener() {
							@SuppressWarnings("unchecked")
							@Override
							public void onResponse(Object response) {
								handleCourses((List<CourseGroup>) response);
							}

							private void handleCourses(
									List<CourseGroup> courseGroups) {
								// An empty or null response keeps the current list, so a blank
								// reply does not wipe cached rows.
								if (courseGroups != null
										&& courseGroups.size() != 0) {// 避免courseGroups为空时刷新列表
									courses = courseGroups;
								}
								hideLoading();
								updateList();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								hideLoading();
								// The failure message is shown only when there is nothing to
								// display; otherwise the existing rows stay visible.
								if (courses == null || courses.isEmpty()) {
									errLayout.setVisibility(View.VISIBLE);
									errLayout.setErrText("数据加载失败,请稍后重试");
								}
							}
						}), "");
	}

	private Handler handler;

	/**
	 * Each view is null-checked because this can run from network callbacks.
	 */
	private void hideLoading() {
		if (listView != null) {
			listView.stopRefresh();
		}
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		if (errLayout != null) {
			errLayout.setVisibility(View.GONE);
		}
	}

	private void bindListeners() {
		listView.setOnChildClickListener(new MobclickListener(getActivity(),
				"tabclassroomSubjectSourse") {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Index or null failures from a stale position, such as a null media type, are
				// only logged.
				try {
					if (courses != null && !courses.isEmpty()) {
						CourseWare cware = courses.get(groupPosition)
								.getCwares().get(childPosition);
						if (cware != null) {
							// Media type "1" opens the video player; any other type shows the
							// item's opening explanation in a bottom dialog with only a confirm
							// button.
							if (cware.getMediaType().equals("1")) {// 打开视频播放
								// Saved for onResume, which requests this item's progress on
								// return from the player.
								cwareId = cware.getCwareId();
								selection.groupIndex = groupPosition;
								selection.childIndex = childPosition;
								Intent intent = new Intent(getActivity(),
										VideoActivity.class);
								intent.putExtra("cware_extra", cware);
								startActivity(intent);
							} else {// 打开讲义
								final ButtomDialog dialog = new ButtomDialog(
										getActivity());
								dialog.show();
								dialog.getTitleView().setVisibility(
										View.GONE);
								dialog.getMessageView()
										.setText(cware.getCourseOpenExplain());
								dialog.getMessageView()
										.setGravity(Gravity.LEFT);
								dialog.getMessageView()
										.setPadding(ViewUtils.dip2px(15),
												ViewUtils.dip2px(20),
												ViewUtils.dip2px(15),
												ViewUtils.dip2px(40));
								dialog.getCancelButton().setVisibility(
										View.GONE);
								dialog.getConfirmButton()
										.setOnClickListener(
												new View.OnClickListener() {

													@Override
													public void onClick(
															View arg0) {
														dialog.dismiss();
													}
												});
								dialog.getTitleView().setVisibility(
										View.GONE);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return super.onChildClick(parent, v, groupPosition,
						childPosition, id);
			}
		});
		listView.setRefreshListener(new EListView.EListViewListener() {
			@Override
			public void onRefresh() {
				if (NetworkUtils.isConnected(getActivity())) {
					requestCwares();
				} else {
					Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT)
							.show();
					hideLoading();
				}
			}

			@Override
			public void onLoadMore() {

			}
		}, 90768);
		errLayout.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isConnected(getActivity())) {
					// The loading view is shown again, and hideLoading clears it once the request
					// succeeds or fails.
					loadingLayout.setVisibility(View.VISIBLE);
					requestCwares();
				} else if (getActivity() != null) {
					Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

	}

	/**
	 * Id of the last video opened from this list, sent with the progress request in onResume.
	 */
	String cwareId;

	/**
	 * 播放更新后 记载 小节的进度
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Guards against running after the fragment has been detached, when getActivity() is null.
		if (getActivity() == null) {
			return;
		}
		// 页面处于视频观看 重新进入
		if (PageExtra.isBuy() && selection.groupIndex >= 0
				&& selection.childIndex >= 0) {

			// 获取最新的数据
			String url = UrlBuilder.buildActionUrl("Get_CwareProgress",
					getActivity(), cwareId, "");
			BaseApplication.getInstance().addToRequestQueue(
					new ProgressRequest(getActivity(), url, new Response.Listener() {
								@Override
								public void onResponse(Object response) {
									updateProgress((Double) response);
								}

								private void updateProgress(
										Double returnProgress) {
									try {
										int childIndex = selection.childIndex;
										int groupIndex = selection.groupIndex;
										CourseGroup group = courses
												.get(groupIndex);
										List<CourseWare> entity = group
												.getCwares();
										CourseWare courseWare = entity.get(childIndex);
										courseWare.setProgress(returnProgress.doubleValue());
										// Removing and re-adding at the same index, for both the
										// child and the group, leaves each list in its original
										// order with the updated item in place.
										entity.remove(childIndex);
										entity.add(childIndex, courseWare);
										group.setCwares(entity);
										courses.remove(groupIndex);
										courses.add(groupIndex, group);
										hideLoading();
										// 更新进度
										CoursewareFragment.this.updateList();
										// Clearing the selection stops later resumes from
										// repeating the request until another video is opened.
										selection.childIndex = -1;
										selection.groupIndex = -1;
										// The progress is also written to the local store, keyed
										// by cware id, so the next load from the store shows it.
										CourseWareStore.updateProgress(returnProgress+"",cwareId);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
								}
							}), "");
		}
	}

	/**
	 * 
	 * @ClassName ExpandPosition
	 * @Description 展开位置
	 */
	private class ExpandPosition {
		public int childIndex = 0;
		public int groupIndex = 0;

		/**
		 * Arguments are in group-then-child order, the reverse of the field order.
		 */
		public ExpandPosition(int groupIndex, int childIndex) {
			this.groupIndex = groupIndex;
			this.childIndex = childIndex;
		}
	}
}
