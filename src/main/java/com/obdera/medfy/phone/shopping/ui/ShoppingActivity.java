/*
 * Shows subject groups that expand into purchasable courses, lets the user pick courses, and
 * submits the picks. At startup loadSubjectList fills courseGroups. Tapping a collapsed group sets
 * currentGroupPosition and calls loadSubjectCourses, and both loaders end in refreshList, which
 * binds the adapter and toggles expansion. Selected IDs live in the static
 * ModelApplication.cachedStrings collection, which the adapter, the "已选课程(n)" counter, onResume
 * and the submit path all read. Submitting joins the IDs with commas, requests a prompt URL, and
 * opens PromptActivty or OrderWebActivity depending on the returned code.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.LoadingDialogHelper;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.ScreenUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.shopping.adapter.SubjectExpandableAdapter;
import com.obdera.medfy.phone.shopping.entity.CourseItem;
import com.obdera.medfy.phone.shopping.entity.SubjectGroup;
import com.obdera.medfy.phone.shopping.network.RequestUtil;
import com.obdera.medfy.phone.shopping.parser.ShopResponseParser;
import com.obdera.medfy.phone.shopping.util.ShoppingToast;
import com.obdera.medfy.phone.single.request.GroupCourseRequest;
import com.obdera.medfy.phone.single.request.SubjectCourseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单科各选项以及包含的课程
 *
 */
public class ShoppingActivity extends BaseActivity {

	/**
	 * The same list instance is cleared and refilled, and it is handed to the adapter, so an index
	 * here equals a group position in the expandable list.
	 */
	private List<SubjectGroup> courseGroups = new ArrayList<SubjectGroup>();

	private SubjectExpandableAdapter courseAdapter;
	private TextView shoppingButton;
	private TextView selectedCountView;
	private EListView courseListView;
	private TextView titleView, leftButton, rightButton;
	private String selectedCourses;

	private static final String TAG = ShoppingActivity.class.getSimpleName();
	
	/**
	 * Starts at 0; refreshList collapses the group at this index when another group opens, so only
	 * one group stays expanded.
	 */
	private int lastExpandedPosition = 0; //记录上个展开的group项position
	/**
	 * Set only by onGroupClick and read by loadSubjectCourses, refreshList and isAllGroupSelected;
	 * while it is 0, refreshList changes no expansion state.
	 */
	private int currentGroupPosition = 0;

	@Override
	protected void initContentView() {
		setContentView(R.layout.shopping_layout);
	}

	@Override
	protected void initData() {
	}

	/**
	 * Requests the group list for this device's uid with the refresh indicator showing. Only a
	 * response with code 1 and a non-empty courseList replaces courseGroups; any other response
	 * keeps the old groups. The indicator is stopped on success, on parse failure and on network
	 * error.
	 */
	private void loadSubjectList() {
		courseListView.startRefresh();
		final String myUid = DeviceUtils2.getUid(activity);
		
		SubjectCourseRequest request = new SubjectCourseRequest(myUid, "90178", new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// A code other than 1 just stops the refresh and shows no message.
					if (response.optInt("code") == 1) {
						JSONArray courseListJSONArray = response.getJSONArray("courseList");
						if (courseListJSONArray != null
								&& courseListJSONArray != null) {
							if (courseListJSONArray.length() > 0) {
								courseGroups.clear();
								for (int i = 0; i < courseListJSONArray.length(); i++) {
									JSONObject c;
									c = (JSONObject) courseListJSONArray.get(i);
									if (c != null) {
										// The two branches copy the same fields; the only
										// difference is that the entry with this courseid is
										// marked not expandable and every other entry is
										// expandable.
										if(c.optString("courseid", "").equals("med10500000")) {
											SubjectGroup subject = new SubjectGroup();
											subject.setCourseEduId(c.optString("CourseEduID", ""));
											subject.setSubjectName(c.optString("SelEduSubjectName", ""));
											subject.setMobileTitle(c.optString("mobileTitle",""));
											subject.setCourseId(c.optString("courseid",""));
											subject.setPrice(c.optString("price", ""));
											subject.setEduSubjectId(c.optString("eduSubjectID", ""));
											subject.setPayFlag(c.optString("payFlag",""));
											subject.setLowestUnitPrice(c.optString("lowestUnitPrice", ""));
											subject.setExpandable(false);
											courseGroups.add(subject);
										} else {
											SubjectGroup subject = new SubjectGroup();
											subject.setCourseEduId(c.optString("CourseEduID", ""));
											subject.setSubjectName(c.optString("SelEduSubjectName", ""));
											subject.setMobileTitle(c.optString("mobileTitle",""));
											subject.setCourseId(c.optString("courseid",""));
											subject.setPrice(c.optString("price", ""));
											subject.setEduSubjectId(c.optString("eduSubjectID", ""));
											subject.setPayFlag(c.optString("payFlag",""));
											subject.setLowestUnitPrice(c.optString("lowestUnitPrice", ""));
											subject.setExpandable(true);
											courseGroups.add(subject);
										} 
									}
								}

								// Reached only when at least one entry was parsed, so an empty
								// array leaves both the list and the adapter unchanged.
								refreshList();
							}
						}
					}
				} catch (JSONException e) {
					// getJSONArray throws when courseList is absent, so a code-1 response without
					// that key ends here.
					e.printStackTrace();
					ToastUtils.showCenteredShort(activity, "数据获取失败，请尝试退出重新启动应用！");
				}
				// Sits outside the try block, so it also runs after the JSONException handler.
				courseListView.stopRefresh();
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				courseListView.stopRefresh();
				ToastUtils.showCenteredShort(activity, "数据获取失败");
			}
		});
		BaseApplication.getInstance().addToRequestQueue(request,TAG);
	}

	/**
	 * 请求科目列表中科目下课程信息
	 */

	private void loadSubjectCourses() {
		// Skips the request, and the loading dialog with it, when currentGroupPosition is beyond
		// the list, for example when no groups have loaded yet.
		if (courseGroups != null && courseGroups.size() > currentGroupPosition) {
			LoadingDialogHelper.showDialog(ShoppingActivity.this, "加载中…");
			final String myUid = DeviceUtils2.getUid(activity);
			// The courses requested belong to the group whose getId() value sits at
			// currentGroupPosition when this is called.
			GroupCourseRequest request = new GroupCourseRequest(myUid,
					courseGroups.get(currentGroupPosition).getId(), new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Dismissed before parsing so the dialog closes whatever the outcome.
							LoadingDialogHelper.dismissDialog(activity);

							try {
								if (response.optInt("code") == 1) {
									JSONArray courseListJSONArray = response.getJSONArray("courseList");
									if (courseListJSONArray != null
											&& courseListJSONArray != null) {
										if (courseListJSONArray.length() > 0) {
											List<CourseItem> list = new ArrayList<CourseItem>();
											for (int i = 0; i < courseListJSONArray.length(); i++) {
												JSONObject c;
												c = (JSONObject) courseListJSONArray.get(i);
												if (c != null) {
													CourseItem course = new CourseItem();
													course.setCourseEduId(c.optString("CourseEduID", ""));			//课程id
													course.setSubjectName(c.optString("SelEduSubjectName", ""));		//课程名称
													course.setMobileTitle(c.optString("mobileTitle",""));			//课程简介
													course.setCourseId(c.optString("courseid",""));				//课程courseID
													course.setPrice(c.optString("price", ""));					//课程价格
													course.setEduSubjectId(c.optString("eduSubjectID", ""));			//级连id
													course.setPayFlag(c.optString("payFlag",""));				//是否购买
													list.add(course);	
												}
											}
											// Replaces that group's courses wholesale; an empty
											// courseList keeps the previous courses and skips
											// refreshList.
											courseGroups.get(currentGroupPosition).setCourses(list);

											refreshList();
										}
									}
								} else {
									// Only a code other than 1 shows this message; an empty list
									// with code 1 shows nothing.
									ToastUtils.showCenteredShort(activity, "暂无单科选项");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.showCenteredShort(activity, "单科课程加载失败");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							LoadingDialogHelper.dismissDialog(activity);
							ToastUtils.showCenteredShort(activity, "单科课程加载失败");
						}
					});
			
			BaseApplication.getInstance().addToRequestQueue(request,TAG);
		}
	}
	
	/**
	 * Adapter callbacks; each one updates cachedStrings, the matching selected flags and the
	 * counter text, then notifies the adapter.
	 */
	private SubjectExpandableAdapter.ChildActionListener groupListener = new SubjectExpandableAdapter.ChildActionListener() {

		@Override
		public void onGroupClick(int groupPosition) {
			currentGroupPosition = groupPosition;
			
			// A collapsed group first fetches its courses, and refreshList expands it when the
			// response arrives; an expanded group goes straight to refreshList, which collapses
			// it.
			if (!courseListView.isGroupExpanded(groupPosition)) {
				loadSubjectCourses();
			} else {
				refreshList();
			}
		}

		@Override
		public void onChildClick(int groupPosition, int childPosition) {

			List<CourseItem> list = courseGroups.get(groupPosition).getCourses();
			// Toggles this course's ID in the shared collection and mirrors the change on the
			// CourseItem's selected flag.
			if (ModelApplication.cachedStrings.contains(list
					.get(childPosition).getId())) {
				
				ModelApplication.cachedStrings.remove(list
						.get(childPosition).getId());
				courseGroups.get(groupPosition).getCourses().get(childPosition).setSelected(false);
			} else {

				ModelApplication.cachedStrings.add(list.get(childPosition)
						.getId());
				courseGroups.get(groupPosition).getCourses().get(childPosition).setSelected(true);
			}
			// isAllGroupSelected inspects the group at currentGroupPosition, and its result is
			// written to the group that was clicked.
			if(isAllGroupSelected()) {
				courseGroups.get(groupPosition).setAllSelected(true);
			} else {
				courseGroups.get(groupPosition).setAllSelected(false);
			}
			
			courseAdapter.notifyDataSetChanged();
			
			// The count is the size of the whole shared collection, so it covers picks from every
			// group and from group IDs added by onSubjectAdd.
			selectedCountView.setText("已选课程("
					+ ModelApplication.cachedStrings
							.size() + ")");
		}

		@Override
		public void onSelectAll(int groupPosition) {
			SubjectGroup subjectGroup = courseGroups
					.get(groupPosition);
			List<CourseItem> list = subjectGroup.getCourses();
			// The group's allSelected flag decides the direction. Courses whose payFlag is "1" are
			// skipped either way: in a group of three courses with one payFlag "1", select-all
			// adds two IDs and deselect-all removes only those two.
			if(subjectGroup.isAllSelected()) {
				courseGroups.get(groupPosition).setAllSelected(
						false);	
				for (int i = 0; i < list.size(); i++) {
					if(!list.get(i).getPayFlag().equals("1")) {
						courseGroups.get(groupPosition).getCourses().get(i).setSelected(false);
						if (ModelApplication.cachedStrings.contains(list.get(i).getId()))
							ModelApplication.cachedStrings.remove(list.get(i).getId());
					}
				}
			} else {
				courseGroups.get(groupPosition).setAllSelected(
						true);
				for (int i = 0; i < list.size(); i++) {
					if(!list.get(i).getPayFlag().equals("1")) {
						courseGroups.get(groupPosition).getCourses().get(i).setSelected(true);
						// The contains check stops an ID that is already present from being added
						// a second time.
						if (!ModelApplication.cachedStrings.contains(list.get(i)
								.getId()))
							ModelApplication.cachedStrings.add(list.get(i)
									.getId());
					}
				}
			}
			courseAdapter.notifyDataSetChanged();
			selectedCountView.setText("已选课程("
					+ ModelApplication.cachedStrings
							.size() + ")");
		}
		

		@Override
		public void onSubjectAdd(SubjectGroup subject) {

			// Toggles the group's own ID rather than its courses' IDs, and leaves the courses'
			// selected flags untouched.
			if (ModelApplication.cachedStrings.contains(subject.getId())) {
				
				ModelApplication.cachedStrings.remove(subject.getId());
			} else {
				ModelApplication.cachedStrings.add(subject.getId());
			}
			courseAdapter.notifyDataSetChanged();
			selectedCountView.setText("已选课程("
					+ ModelApplication.cachedStrings
							.size() + ")");
		}
	};

	/**
	 * The first call creates the adapter on courseGroups and cachedStrings and attaches the
	 * listener; later calls hand the same objects to the adapter again. The expansion step,
	 * allSelected update and counter refresh run only when currentGroupPosition is not 0.
	 */
	private void refreshList() {
		if (courseAdapter == null) {
			courseAdapter = new SubjectExpandableAdapter(activity,
					courseGroups, ModelApplication.cachedStrings);
			courseAdapter.setListener(groupListener);
			courseListView.setAdapter(courseAdapter);
		} else {
			courseAdapter.setSubjects(courseGroups);
			courseAdapter.setPurchasedIds(ModelApplication.cachedStrings);
	
		}
		
		
		if (currentGroupPosition != 0) {
			
			// Toggles the current group: collapsed becomes expanded, expanded becomes collapsed.
			if(!courseListView.isGroupExpanded(currentGroupPosition)) {
				courseListView.expandGroup(currentGroupPosition);	
				
			} else {
				
				courseListView.collapseGroup(currentGroupPosition);
			}
			// Closes the group opened before, so tapping group 2 after group 1 collapses group 1.
			if (lastExpandedPosition != currentGroupPosition) {
				courseListView.collapseGroup(lastExpandedPosition);
				
			}
			
			
			if(isAllGroupSelected()) {
				courseGroups.get(currentGroupPosition).setAllSelected(true);
			} else {
				courseGroups.get(currentGroupPosition).setAllSelected(false);
			}
			
			
			// Recorded after the collapse step, so the next call collapses this group if another
			// one is opened.
			lastExpandedPosition = currentGroupPosition;
			courseAdapter.notifyDataSetChanged();
			selectedCountView.setText("已选课程("
					+ ModelApplication.cachedStrings.size() + ")");
		}

	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.bar_title);
		leftButton = (TextView) findViewById(R.id.bar_left);
		rightButton = (TextView) findViewById(R.id.bar_right);
		// Enlarges the back button's touch area by 80 on each side without changing its drawn
		// size.
		ViewUtils.expandTouchArea(leftButton, 80, 80, 80, 80);
		selectedCountView = (TextView) findViewById(R.id.numTextView);
		shoppingButton = (TextView) findViewById(R.id.shoppingButton);
		courseListView = (EListView) findViewById(R.id.shoppingListView);
		// 开启上下拉限制
		courseListView.setPullRefreshEnable(true);
		// ExpicList上拉刷新暂不生效
		courseListView.setPullLoadEnable(false);
		// 分组图标
		courseListView.setGroupIndicator(null);
		// Turns off the fade drawn at the list's edges.
		courseListView.setFadingEdgeLength(0);
		// 拖动背景为透明
		courseListView.setCacheColorHint(Color.parseColor("#00000000"));
		titleView.setText("选课中心");
	}

	@Override
	protected void initListeners() {

		shoppingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order: fast-click guard, network, empty selection, and only
				// then a submit.
				if (ScreenUtils.isFastClick(2000)) {
					return;
				}
				
				if (!NetworkUtils.isConnected(activity)) {
					ShoppingToast.showWarning(activity,
							ShoppingToast.WarningType.NET_WARN);
					return;
				}
				
				// The button is blocked when nothing is selected, so submitSelectedCourses always
				// receives at least one ID from this path.
				if (ModelApplication.cachedStrings == null
						|| ModelApplication.cachedStrings.size() == 0) {
					ShoppingToast.showWarning(activity,
							ShoppingToast.WarningType.NO_SELECT_COURSE);
					return;
				}
				submitSelectedCourses();
			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// A pull refresh reloads the group list and the current group's courses in parallel; the
		// course request uses courseGroups as it stands before the new list arrives.
		courseListView.setRefreshListener(new EListView.EListViewListener() {

			@Override
			public void onRefresh() {
				if (!NetworkUtils.isConnected(activity)) {
					courseListView.stopRefresh();
					ToastUtils.showCenteredLong(activity,
							R.string.global_no_internet);
					return;
				}
				// Network is checked first so that the indicator is stopped and nothing is sent
				// when offline.
				loadSubjectList();
				loadSubjectCourses();
			}

			@Override
			public void onLoadMore() {
				
			}
		},PageExtra.getUid(), "MOBILE_MAJOR_URL");
	}

	@Override
	protected void initEvents() {
		// With no connection the initial load is skipped, and the list stays empty until a pull
		// refresh.
		if (!NetworkUtils.isConnected(activity)) {
			ToastUtils.showCenteredLong(activity, R.string.global_no_internet);
			return;
		}
		loadSubjectList();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Selections can change while another screen is in front, so the adapter and counter are
		// refreshed on resume; before the first data arrives the adapter is still null and this
		// step is skipped.
		if (courseAdapter != null && selectedCountView != null) {
			courseAdapter.notifyDataSetChanged();
			selectedCountView.setText("已选课程("
					+ ModelApplication.cachedStrings.size() + ")");
		}
	}

	/**
	 * 提交选课
	 */
	private void submitSelectedCourses() {
	
		// Joins the IDs with commas and then strips the trailing comma: IDs a and b give "a,b,"
		// and then "a,b".
		StringBuilder selectedCourseBuilder = new StringBuilder();

		for (String string : ModelApplication.cachedStrings) {

			selectedCourseBuilder.append(string);
			selectedCourseBuilder.append(",");
		}
		// Kept in a field because promptListener reads it later and passes it to the next screen.
		selectedCourses = selectedCourseBuilder.toString();
		// 处理末尾逗号
		if (selectedCourses.endsWith(",")) {
			selectedCourses = selectedCourses.substring(0,
					selectedCourses.length() - 1);
		}
		
		// 拼装请求
		String url = RequestUtil.getCoursePromptUrl(selectedCourses, activity);
		StringRequest request = new StringRequest(
				url, promptListener,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Logger2.error("getCoursePrompt",
								error.toString());
						ShoppingToast.showMessage(activity, "error");
						
					}
				});
		// Added without TAG, unlike the two loaders, which do tag their requests.
		BaseApplication.getInstance().getRequestQueue()
				.add(request);
	}
	
	/**
	 * Routes on the parsed code: "1" opens PromptActivty with the returned content and the
	 * selection, "-1" opens OrderWebActivity with the selection directly, and any other value
	 * shows the server's msg or "error".
	 */
	Response.Listener<String> promptListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			handlePromptResponse(response);
		}

		private void handlePromptResponse(String response) {
			Map<String, Object> result = ShopResponseParser
					.parseContentResponse(response);

			// The cast assumes the parser stores code as a String; a code of null falls to the
			// message branch.
			String code = (String) result.get("code");

			if (code != null && "1".equals(code)) {
				String content = (String) result.get("content");
				Intent intent = new Intent(activity,
						PromptActivty.class);
				intent.putExtra("content", content);
				intent.putExtra("selectCourse", selectedCourses);
				startActivity(intent);

			} else if (code != null && "-1".equals(code)) {
				// 直接打开提交选课页面
				Intent intent = new Intent(activity,
						OrderWebActivity.class);
				intent.putExtra("selectCourse", selectedCourses);
				startActivity(intent);
			} else {
				if (result != null && result.get("msg") != null) {
					ShoppingToast.showMessage(activity,
							(String) result.get("msg"));
				} else {
					ShoppingToast.showMessage(activity, "error");
				}
			}
		}
	};

	
	/**
	 * 判断当前displayChild下选中CourseItem的个数是否和课程总数相等
	 */
	
	private boolean isAllGroupSelected() {
		// Returns true only if every course ID in the current group is in the shared collection.
		// This includes courses whose payFlag is "1", which select-all never adds. An empty course
		// list yields true, and a null course list yields false.
		if(courseGroups != null && courseGroups.get(currentGroupPosition)!=null && 
				courseGroups.get(currentGroupPosition).getCourses()!=null) {
				for(int i=0; i<courseGroups.get(currentGroupPosition).getCourses().size(); i++) {
					if(!ModelApplication.cachedStrings.contains(courseGroups.get(currentGroupPosition).getCourses().get(i).getId())){
						return false;
					} 
				}
				return true;
		}
		return false;
	}
	
	@Override
	protected void releaseResources() {
		
	}

}
