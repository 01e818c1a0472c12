/*
 * Builds the course home tab: a pull-to-refresh list whose headers are an ad banner and a
 * horizontal category strip, with an empty view as footer. loadCourses fetches the course-info
 * address and parses the reply into SchoolInfo items kept in courseList. It then either shows the
 * banner with the items' detail values as images, or falls back to a static image that retries the
 * load when tapped. Banner clicks index into the same courseList, and category clicks open
 * shopping after a login check, the enrollment plan page, audition or chat, by position.
 */
package com.obdera.medfy.phone.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.analysis.util.NetUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.adapter.CategoryAdapter;
import com.obdera.medfy.phone.app.adapter.CategoryAdapter2;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.entity.SchoolInfo;
import com.obdera.medfy.phone.app.parser.AdParser;
import com.obdera.medfy.phone.app.ui.BannerActivity;
import com.obdera.medfy.phone.app.ui.WebDetailActivity;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.app.ui.widget.GlideImageLoader;
import com.obdera.medfy.phone.app.ui.widget.MyBanner;
import com.obdera.medfy.phone.app.util.ApiUtil;
import com.obdera.medfy.phone.app.util.ScreenUtil;
import com.obdera.medfy.phone.course.ui.AuditionMainActivity;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.shopping.ui.ShoppingActivity;
import com.obdera.medfy.phone.single.ui.ChatWebActivity;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerClickListener;

import java.util.ArrayList;
import java.util.List;

public class CourseFirstFragment<S> extends Fragment {

	private View categoryView, bannerView;
	private MyBanner banner;

	private ApiUtil apiUtil;
	/**
	 * Replaced only by a non-empty reply; banner click positions index into it.
	 */
	private List<SchoolInfo> courseList = new ArrayList<SchoolInfo>();
	/**
	 * Buffer of image values handed to the banner, rebuilt from courseList by refreshTitles.
	 */
	private List<String> titles = new ArrayList<String>();

	private RecyclerView categoryRecycler;
	private ImageView staticImage;

	private LRecyclerView lRecyclerView;
	private LRecyclerViewAdapter lRecyclerAdapter;
	private CategoryAdapter2 courseAdapter;
	private CategoryAdapter categoryAdapter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		apiUtil = new ApiUtil(getActivity());
		
		View inflate = View.inflate(getActivity(), R.layout.course_first_fragment, null);
		
		initViews(inflate);
		
		initRefresh();
		
		return inflate;
	}

	private void initRefresh() {
		lRecyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Starts a request and clears the list adapter's data at once; the reply updates
				// the banner and courseList, not courseAdapter, and ends the refresh.
				loadCourses();
				courseAdapter.clearData();
				courseAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initViews(View inflate) {
		lRecyclerView = (LRecyclerView) inflate.findViewById(R.id.lrv_root);
		lRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		courseAdapter = new CategoryAdapter2();
		lRecyclerAdapter = new LRecyclerViewAdapter(courseAdapter);
		
		// Inflated with lRecyclerView as parent only for its layout params, since attach is false;
		// the view is added as a list header below.
		bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.course_first_rotate_layout,lRecyclerView,false);
		banner = (MyBanner) bannerView.findViewById(R.id.banner);
		
		
		categoryView = LayoutInflater.from(getActivity()).inflate(R.layout.course_first_category_new_layout,lRecyclerView,false);
		
		// The category layout's blank spacer and title row are hidden for this screen.
		categoryView.findViewById(R.id.v_blank).setVisibility(View.GONE);
		categoryView.findViewById(R.id.title_root_layout).setVisibility(View.GONE);
		
		categoryRecycler = (RecyclerView) categoryView.findViewById(R.id.rv_layout);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		categoryRecycler.setLayoutManager(manager);
		
		
		// initBanner needs bannerView and initCategory needs categoryRecycler, so both run after
		// the inflation above; loadCourses comes after initBanner because its reply uses banner
		// and staticImage.
		initBanner();
		initCategory();
		loadCourses();
		
		// Headers appear in the order they are added: the banner first, then the categories.
		lRecyclerAdapter.addHeaderView(bannerView);
		lRecyclerAdapter.addHeaderView(categoryView);
		
		View emptyView = View.inflate(getActivity(), R.layout.empty_view, null);
		lRecyclerAdapter.addFooterView(emptyView);
		
		lRecyclerView.setAdapter(lRecyclerAdapter);
	}

	private void initCategory() {
		categoryAdapter = new CategoryAdapter();
		categoryAdapter.setListener(itemClickListener);
		categoryRecycler.setAdapter(categoryAdapter);
	}

	private void initBanner() {
		staticImage = (ImageView) bannerView.findViewById(R.id.iv_static);
		staticImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		int width = ScreenUtil.getScreenWidth(getActivity());
		banner = (MyBanner) bannerView.findViewById(R.id.banner);

		// Height is a third of the screen width, e.g. 1080 px wide gives 1080 x 360. The banner
		// and the static fallback share these params, so swapping one for the other keeps the
		// header the same size.
		FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(width, width / 3);
		staticImage.setLayoutParams(bannerParams);
		banner.setLayoutParams(bannerParams);

		banner.setBannerStyle(1);
		banner.setImageLoader(new GlideImageLoader());
		banner.setBannerAnimation(Transformer.DepthPage);
		banner.isAutoPlay(true);
		// Auto-play advances every 2000 ms.
		banner.setDelayTime(2000);
		banner.setIndicatorGravity(7);

		// The static image is shown only after an empty or unparsable reply, so a tap on it
		// retries the load.
		staticImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCourses();
			}
		});
		initBannerClick();
	}

	private void initBannerClick() {
		banner.setOnBannerClickListener(new OnBannerClickListener() {
			@Override
			public void OnBannerClick(int position) {
				Intent intent = new Intent(getActivity(), BannerActivity.class);
				// Positions are taken as 1-based: position 1 reads courseList index 0, and that
				// item's code is passed as the url extra.
				intent.putExtra("url", courseList.get(position - 1).getCode());
				startActivity(intent);
			}
		});
	}

	private void refreshTitles() {
		titles.clear();
		// One image value per course in courseList order, so banner position n maps back to
		// courseList index n-1 in the click handler.
		for (SchoolInfo school : courseList) {
			titles.add(school.getDetail());
		}
		banner.setImages(titles);
	}

	private void loadCourses() {
		// Offline, nothing is requested and no message is shown. Request errors only end the refresh.
		if (NetUtil.isNetworkConnected(BaseApplication.getInstance().getApplicationContext())) {
			String url = apiUtil.getCourseInfoUrl();
			StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					handleCourses(response);
				}

				public void handleCourses(String response) {
					// The refresh indicator is ended before parsing; the error listener ends it
					// too on failure.
					lRecyclerView.refreshComplete(1);
					List<SchoolInfo> schoolInfos = AdParser.parseAds(response);
					// A null or empty parse hides the banner and shows the static retry image,
					// without clearing courseList.
					if (schoolInfos != null && schoolInfos.size() > 0) {
						banner.setVisibility(View.VISIBLE);
						staticImage.setVisibility(View.GONE);
						courseList.clear();
						courseList.addAll(schoolInfos);
						refreshTitles();
					} else {
						banner.setVisibility(View.GONE);
						staticImage.setVisibility(View.VISIBLE);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					lRecyclerView.refreshComplete(1);
				}
			});
			BaseApplication.getInstance().addRequest(request);
		}
	}

	private CategoryAdapter.OnCategoryClickListener itemClickListener = new CategoryAdapter.OnCategoryClickListener() {
			@Override
			public void onCategoryClick(int index) {
				// Indexes 0 to 3 open shopping, the enrollment plan page, audition and chat; any
				// other index does nothing.
				switch (index) {
					case 0:
						// Shopping needs a login: the dialog's confirm opens login with
						// ShoppingActivity under CLASS_EXTRA, the same flow as the shopping button
						// in WebDetailActivity.
						if (!PageExtra.isLogin()) {
							final ExitDialog dialog = new ExitDialog(getActivity());
							dialog.show();
							ExitDialog.ExitDialogViews views = dialog.getViews();
							views.messageView.setText("请先登录");
							views.confirmButton.setText("登录");
							dialog.setConfirmListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									Intent intent =new Intent(getActivity(), LoginActivity.class);
									intent.putExtra("CLASS_EXTRA", ShoppingActivity.class);
									getActivity().startActivity(intent);
								}
							});
						} else {
							getActivity().startActivity(new Intent(getActivity(), ShoppingActivity.class));
						}
						break;
					case 1:
						getActivity().startActivity(new Intent(getActivity(), WebDetailActivity.class));
						break;
					case 2:
						getActivity().startActivity(new Intent(getActivity(), AuditionMainActivity.class));
						break;
					case 3:
						getActivity().startActivity(new Intent(getActivity(), ChatWebActivity.class));
						break;
				}
			}
		};
}
