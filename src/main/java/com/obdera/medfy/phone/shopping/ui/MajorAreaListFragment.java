/*
 * Fetches the list of major areas from the server and shows it with a letter side bar that jumps
 * to a section. Tapping an entry opens ChooseSubjectAndCourseActivity with the major's id and a
 * combined display name. onCreateView links the side bar to its letter popup. onActivityCreated
 * then sets up the adapter and the side bar before loading, because the response and the side bar
 * both use the adapter. loadMajorAreas keeps at most one Volley request in the request field, and
 * that request is cancelled on reload and in onDestroy.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.acc.classroom.sdk.gson.GsonMajorAreaItem;
import com.obdera.acc.classroom.sdk.gson.GsonMajorAreaResult;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.shopping.adapter.MajorAreaAdapter;
import com.obdera.medfy.phone.shopping.entity.MajorAreaItem;
import com.obdera.medfy.phone.shopping.network.RequestUtil;
import com.obdera.medfy.phone.shopping.util.ShoppingToast;
import com.obdera.medfy.phone.shopping.widget.SideBar;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业列表页面
 */
public class MajorAreaListFragment extends ListFragment {
    private SideBar sideBar;
    private TextView dialogText;
    private MajorAreaAdapter adapter;
    private StringRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_major_area_list, null);

        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialogText = (TextView) view.findViewById(R.id.dialog);
        // The side bar shows the touched letter in dialogText.
        sideBar.setTextView(dialogText);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupAdapter();
        setupSideBar();

        // Without a network no request is made, and the list stays empty apart from the warning.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadMajorAreas();
        } else {
            ShoppingToast.showWarning(getActivity(), ShoppingToast.WarningType.NET_WARN);
        }
    }

    private void setupSideBar() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.TouchingLetterListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched label is used; a -1 position means no
                // entry for that letter, so the list does not scroll.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    getListView().setSelection(position);
                }
            }
        });
    }

    private void setupAdapter() {
        adapter = new MajorAreaAdapter(getActivity());
        getListView().setAdapter(adapter);
    }

    /**
     * 加载专业类别
     */
    public void loadMajorAreas() {
        // Any previous request is passed to cancel() and dropped before a new one is built, so the
        // fragment references only one request at a time.
        if (request != null) {
            request.cancel();
        }
        request = null;
        String url = RequestUtil.getMajorAreaUrl(DeviceUtils2
                .getRequestParam(getActivity()));
        // The full request URL is logged at verbose level.
        Log.v("shop", url);
        request = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String string) {
                        // Empty bodies, bodies that fail JSON parsing and bodies that parse to
                        // null all end in the same failure toast.
                        if (!TextUtils.isEmpty(string)) {
                            string = string.trim();
                            Gson gson = new Gson();
                            GsonMajorAreaResult gsonMajorList;
                            try {
                                gsonMajorList = gson.fromJson(
                                        string, GsonMajorAreaResult.class);
                            } catch (JsonParseException e) {
                                gsonMajorList = null;
                            }
                            if (gsonMajorList != null) {
                                // A null selectMajor list becomes an empty list, so the adapter is
                                // still updated and cleared.
                                List<MajorAreaItem> majors = convertToItems(gsonMajorList.selectMajor);
                                adapter.updateMajors(majors);
                            } else {
                                Log.e("shop", "result is null");
                                ShoppingToast.showMessage(getActivity()
                                        .getApplicationContext(), "数据获取失败");
                            }
                        } else {
                            Log.e("shop", "result is null");
                            ShoppingToast.showMessage(getActivity()
                                    .getApplicationContext(), "数据获取失败");
                        }

                    }
                }, new Response.ErrorListener() {//请求错误回调方法
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("shop", error.toString());
                        ShoppingToast.showMessage(getActivity()
                                .getApplicationContext(), "数据获取失败");
                    }
                });
        BaseApplication.getInstance().addRequest(request);
    }

    /**
     * Wraps each entry in a MajorAreaItem in the original order; a null input yields an empty list
     * instead of null.
     */
    protected List<MajorAreaItem> convertToItems(List<GsonMajorAreaItem> selectMajor) {
        List<MajorAreaItem> ret = new ArrayList<MajorAreaItem>();
        if (selectMajor != null) {
            for (GsonMajorAreaItem m : selectMajor) {
                ret.add(new MajorAreaItem(m));
            }
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled Volley request does not deliver its callbacks, so no toast or adapter update
        // runs after the fragment is destroyed.
        if (request != null) {
            request.cancel();
        }
        request = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        GsonMajorAreaItem major = (GsonMajorAreaItem) l.getItemAtPosition(position);
        Bundle bundle = getArguments();
        // The title defaults to an empty string when there are no arguments.
        String title = "";
        if (bundle != null) {
            title = bundle.getString("MajorName");
        }

        Intent intent = new Intent(getActivity(), ChooseSubjectAndCourseActivity.class);
        intent.putExtra("Major_Id", major.courseEduID);
        // Combines the title argument and the entry name, e.g. title "A" and entry "B" give
        // "A[B]".
        intent.putExtra("Major_Name", String.format("%s[%s]", title, major.courseEduName));
        startActivity(intent);
    }
}
