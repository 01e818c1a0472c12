/*
 * Shows a list of exam majors for the user to pick one. A background thread reads the cached
 * majors from MajorDao and hands off to the main-thread handler, which displays them and then
 * tries a network refresh when a connection exists. The majors field is shared by the thread, the
 * handler, the network callbacks and the item click listener. A network result replaces it only
 * when that result is non-empty. Tapping a row returns the chosen ExamInfo to the host activity
 * under result code 1227 and finishes it, and the error layout's retry button reruns only the
 * network fetch.
 */
package com.obdera.medfy.phone.course.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.LoadErrLayout;
import com.obdera.medfy.phone.app.ui.widget.LoadingLayout;
import com.obdera.medfy.phone.course.adapter.MajorGroupAdapter;
import com.obdera.medfy.phone.course.db.MajorDao;
import com.obdera.medfy.phone.course.entity.ExamInfo;
import com.obdera.medfy.phone.course.task.MajorListRequest;
import com.obdera.medfy.phone.course.task.UrlBuilder;

import java.util.List;

/**
 * 专业列表;
 */
public class MajorListFragment extends Fragment {
    private ListView listView;
    private MajorGroupAdapter adapter;
    private LoadErrLayout errLayout;
    private LoadingLayout loadingLayout;
    /**
     * Written by the loader thread in loadMajors and read on the main thread after message 21
     * arrives; null until that first read finishes.
     */
    private List<ExamInfo> majors;
    private View rootView;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_major_list, null);
        initState();
        bindViews(rootView);
        setListeners();
        // The handler must exist before loadMajors starts its thread, since that thread posts to
        // it as soon as the database read returns.
        initHandler();
        loadMajors();
        return rootView;
    }

    private void initState() {
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_major_list);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(Color.parseColor("#00000000"));
        errLayout = (LoadErrLayout) view.findViewById(R.id.load_err_layout);
        loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
    }

    private void initHandler() {
        // Created in onCreateView on the main thread, so the no-argument constructor binds it to
        // the main looper and handleMessage may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Sent by loadMajors once the database read has finished: cached majors are
                    // shown first, then a network refresh is attempted.
                    case 21:
                        hideLoading();
                        showMajors();
                        checkNetworkAndLoad();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void showMajors() {

        // A null or empty list shows the no-data message; a later successful network response
        // hides it again through hideLoading.
        if (majors != null && majors.size() != 0) {
            // The first call creates and attaches the adapter; later calls swap in the new list
            // and notify, so the same adapter redraws.
            if (adapter == null) {
                adapter = new MajorGroupAdapter(getActivity(), majors);
                adapter.setMajors(majors);
                listView.setAdapter(adapter);
            } else {
                adapter.setMajors(majors);
                adapter.notifyDataSetChanged();
            }
        } else {
            errLayout.setVisibility(View.VISIBLE);
            errLayout.setErrText("暂无数据！");
        }
    }

    private void loadMajors() {
        new Thread() {
            public void run() {
                majors = MajorDao.getMajors();
                handler.sendEmptyMessage(21);
            }
        }.start();
    }

    private void checkNetworkAndLoad() {
        // Offline with nothing cached shows the disconnected error; offline with cached majors
        // leaves the cached list as it is and shows no error.
        if (majors == null || majors.isEmpty()) {
            if (NetworkUtils.isConnected(getActivity())) {
                loadMajorsFromNetwork();
            } else {
                hideLoading();
                errLayout.setVisibility(View.VISIBLE);
                errLayout.setErrText("网络断开,请连接后重试");
            }
        } else {//如果数据库记录不为空，直接从网络加载，数据更新后再显示；
            if (NetworkUtils.isConnected(getActivity())) {
                loadMajorsFromNetwork();
            }
        }
    }


    private void loadMajorsFromNetwork() {
        String url = UrlBuilder.buildRequestUrl("MajorList", getActivity());
        MajorListRequest request = new MajorListRequest(getActivity(), url,
                new Response.Listener<List<ExamInfo>>() {
                    @Override
                    public void onResponse(List<ExamInfo> majors) {
                        // A null or empty response keeps the majors already loaded, so an empty
                        // server reply does not wipe a cached list.
                        if (majors != null && majors.size() != 0) {
                            MajorListFragment.this.majors = majors;
                        }
                        hideLoading();
                        showMajors();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 如果数据库为空，才提示获取数据失败
                if (majors == null || majors.isEmpty()) {
                    hideLoading();
                    errLayout.setVisibility(View.VISIBLE);
                    errLayout.setErrText("数据加载失败,请稍后重试");
                }
            }
        });
        // Queued in the application-wide request queue under the tag "MajorListFragment".
        BaseApplication.getInstance().addToRequestQueue(request, "MajorListFragment");
    }

    /**
     * Hides both the spinner and the error view; the null checks cover views that are not bound.
     */
    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (errLayout != null) {
            errLayout.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                // The row position indexes majors directly, so majors must be the same list the
                // adapter is showing.
                intent.putExtra("major", majors.get(position));
                // 选中专业的返回码
                getActivity().setResult(1227, intent);
                getActivity().finish();
            }
        });
        errLayout.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isConnected(getActivity())) {
                    // Only the spinner is shown here; the error layout is hidden again by
                    // hideLoading once a response arrives.
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadMajorsFromNetwork();
                } else {
                    if (!(getActivity() == null)) {
                        Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

}
