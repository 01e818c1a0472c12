/*
 * Shows the subjects and courses of one major, whose id comes from the "Major_Id" argument, in an
 * expandable list read from a local database, and sends the courses picked in the shopping cart to
 * the server for a prompt. onCreate opens the database helper and picks a logged-in or guest cart.
 * onResume runs ensureCourseData, which starts a server sync through loadData when cached data is
 * missing, and then refreshList, which rebuilds the list from the database. A successful sync runs
 * both again, and pull-to-refresh also calls loadData. The shopping button stores the selected
 * course ids in selectedCourse, which promptListener later passes to the activity it opens.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.ScreenUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.widget.EListView;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.shopping.adapter.CartExpandableAdapter;
import com.obdera.medfy.phone.shopping.bean.CartGroup;
import com.obdera.medfy.phone.shopping.cart.CartCallback;
import com.obdera.medfy.phone.shopping.cart.CartItem;
import com.obdera.medfy.phone.shopping.cart.CartUtils;
import com.obdera.medfy.phone.shopping.cart.LoginShoppingCart;
import com.obdera.medfy.phone.shopping.cart.ShoppingCart;
import com.obdera.medfy.phone.shopping.cart.UnloginShoppingCart;
import com.obdera.medfy.phone.shopping.task.AsyncTaskRunner;
import com.obdera.medfy.phone.shopping.service.CartSyncer;
import com.obdera.medfy.phone.shopping.data.ShoppingDbHelper;
import com.obdera.medfy.phone.shopping.data.ShoppingDbParsableHelper;
import com.obdera.medfy.phone.shopping.network.HttpFetcher;
import com.obdera.medfy.phone.shopping.network.RequestUtil;
import com.obdera.medfy.phone.shopping.parser.ShopResponseParser;
import com.obdera.medfy.phone.shopping.util.ShoppingToast;

import io.vov.vitamio.utils.Log;

import java.util.List;
import java.util.Map;

public class ChooseSubjectAndCourseFragment extends Fragment {
    private TextView selectedCountView;
    private TextView shoppingButton;
    private EListView listView;
    private ShoppingDbParsableHelper dbHelper;
    private CartExpandableAdapter adapter;
    private Cursor subjectCursor;
    private ShoppingCart cart;
    /**
     * Set on each valid button tap and read later by promptListener, so the response is paired
     * with the ids from the most recent tap.
     */
    private String selectedCourse = "";
    /**
     * Counts automatic reloads started by ensureCourseData over the fragment's life; nothing shown
     * here resets it, so only the first two empty-data checks trigger a reload.
     */
    int retryCount = 0;
    /**
     * Only pull-to-refresh is used; load-more is turned off in onCreateView, so onLoadMore is left
     * empty.
     */
    private EListView.EListViewListener pullListener = new EListView.EListViewListener() {

        @Override
        public void onLoadMore() {
        }

        @Override
        public void onRefresh() {
            int mid = getMajorId();
            if (mid != -1) {
                loadData(mid);
            } else {
                if (listView != null) {
                    listView.stopRefresh();
                }
            }

        }
    };
    Response.Listener<String> promptListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {

            // Response code "1" opens the prompt screen with the server's content, "-1" goes
            // straight to the order web page, and any other result shows the server's "msg" or a
            // generic "error" toast.
            Map<String, Object> cartRet = ShopResponseParser.parseContentResponse(response);
            String code = (String) cartRet.get("code");
            if (code != null && "1".equals(code)) {
                String content = (String) cartRet.get("content");
                Intent intent = new Intent(getActivity(), PromptActivty.class);
                intent.putExtra("content", content);
                intent.putExtra("selectCourse", selectedCourse);
                startActivity(intent);
            } else if (code != null && "-1".equals(code)) {
                Intent intent = new Intent(getActivity(), OrderWebActivity.class);
                intent.putExtra("selectCourse", selectedCourse);
                startActivity(intent);
            } else if (cartRet != null && cartRet.get("msg") != null) {
                ShoppingToast.showMessage(getActivity(),
                        ((String) cartRet.get("msg")));
            } else {
                ShoppingToast.showMessage(getActivity(), "error");
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new ShoppingDbParsableHelper(getActivity());
        // The cart type is fixed from the login state when the fragment is created; loadData
        // checks the login state again each time it runs.
        if (PageExtra.isLogin()) {
            cart = new LoginShoppingCart(getActivity(), PageExtra.getUid());
        } else {
            cart = new UnloginShoppingCart(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        // The subject cursor is closed before the helper that produced it.
        if (subjectCursor != null) {
            subjectCursor.close();
            subjectCursor = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        super.onDestroy();
    }

    // Reloads from the server (at most twice) when a subject has no cached courses.
    private void ensureCourseData() {
        // Walks the subjects of the major and queries each one's courses. The first subject with
        // no courses starts a reload and ends the walk. An empty subject list also starts a
        // reload. Example: the first check finds a subject without courses, so retryCount goes
        // from 0 to 1 and loadData runs; the check after that sync raises it to 2 and reloads
        // again; a third check raises it to 3 but starts no reload.
        int majorId = getMajorId();
        if (majorId == -1) {
            return;
        }
        Cursor cursor = dbHelper.querySubjects(majorId);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Cursor cur = null;
                    try {
                        int sid = cursor.getInt(cursor
                                .getColumnIndex("subject_id"));
                        cur = dbHelper.queryCourses(sid);
                        if (cur == null || cur.getCount() == 0) {
                            // Post-increment compares the old value, so the counter still grows on
                            // checks that no longer reload.
                            if (retryCount++ < 2) {
                                // Hiding and then showing the progress restarts the host
                                // activity's loading indicator; this is skipped once the fragment
                                // is detached.
                                if (getActivity() != null) {
                                    ((BaseTitleActivity) getActivity())
                                            .hideLoadingProgress();
                                    ((BaseTitleActivity) getActivity())
                                            .showLoadingProgress();
                                }
                                loadData(majorId);
                            }

                            break;
                        }
                    } finally {
                        // The finally block closes the course cursor on the break path and when an
                        // exception is thrown.
                        if (cur != null) {
                            cur.close();
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                cursor.close();
                if (retryCount++ < 2) {
                    if (getActivity() != null) {
                        ((BaseTitleActivity) getActivity())
                                .hideLoadingProgress();
                        ((BaseTitleActivity) getActivity())
                                .showLoadingProgress();
                    }
                    loadData(majorId);
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshList shows what the database already holds, while the sync that ensureCourseData
        // may have started runs in the background and refreshes again when it succeeds.
        ensureCourseData();
        refreshList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_subject_and_course, null);
        selectedCountView = (TextView) view.findViewById(R.id.numTextView);
        shoppingButton = (TextView) view.findViewById(R.id.shoppingButton);
        shoppingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps that ScreenUtils.isFastClick(2000) flags are ignored, which stops repeated
                // prompt requests.
                if (!ScreenUtils.isFastClick(2000)) {
                    if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                        ShoppingToast.showWarning(getActivity(), ShoppingToast.WarningType.NET_WARN);
                    } else {
                        // Each tap attaches cartListener, so the cart's submit and query hooks go
                        // through this fragment's HTTP calls.
                        cart.setCallback(cartListener);
                        // An empty or null id string means nothing is selected: a warning is shown
                        // and no request is sent.
                        selectedCourse = CartUtils.joinCourseIds(cart.getSelectedItems());
                        if (selectedCourse == null
                                || selectedCourse.length() == 0) {
                            ShoppingToast.showWarning(getActivity(),
                                    ShoppingToast.WarningType.NO_SELECT_COURSE);
                        } else {
                            requestCoursePrompt();
                        }
                    }
                }
            }
        });

        listView = (EListView) view.findViewById(R.id.exlv);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setRefreshListener(pullListener,0);
        return view;
    }

    private void requestCoursePrompt() {
        // The URL carries the joined course ids, and promptListener handles the reply.
        String url = RequestUtil.getCoursePromptUrl(selectedCourse,
                getActivity());
        // Failures are logged, and the user is shown a generic error when the prompt request fails.
        StringRequest request = new StringRequest(url,
                promptListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger2.error("getCoursePrompt", error
                        .toString());
                ShoppingToast.showMessage(getActivity(), "error");
            }
        });
        // Volley delivers both the success and the error callbacks on the main thread, which
        // allows the UI and activity calls inside them.
        BaseApplication.getInstance().getRequestQueue()
                .add(request);
    }

    public void setSelectedCount(int count) {
        // For example, a count of 3 shows 已选课程(3).
        selectedCountView.setText("已选课程(" + count + ")");
    }

    public void refreshList() {
        int majorId = getMajorId();
        if (majorId == -1) {
            return;
        }
        String title = dbHelper.queryMajorName(majorId);
        if (title != null) {
            if (getActivity() != null) {
                ((BaseTitleActivity) getActivity()).setTitle(title);
            }
        }
        // The old cursor is closed before the new query, so at most one subject cursor is held.
        if (subjectCursor != null) {
            subjectCursor.close();
        }
        subjectCursor = null;
        subjectCursor = dbHelper.querySubjects(majorId);
        if (subjectCursor != null && getActivity() != null) {
            // The adapter is created once; later refreshes only replace its groups and notify it.
            List<CartGroup> groups = ((ShoppingDbHelper) dbHelper)
                    .parseSubjects(subjectCursor, dbHelper);
            if (groups.size() > 0) {
                if (adapter == null) {
                    adapter = new CartExpandableAdapter(getActivity(),
                            groups, majorId, cart);
                } else {
                    adapter.setGroups(groups);
                    adapter.notifyDataSetChanged();
                }

                listView.setVisibility(View.VISIBLE);
                listView.setAdapter(adapter);
                // Returning true consumes group taps, so tapping a header does not expand or
                // collapse it.
                listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        return true;
                    }
                });

                // Every group is collapsed again after each refresh.
                if (listView != null && adapter != null) {
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        listView.collapseGroup(i);
                    }
                }
            } else {
                Log.d("shop",
                        "chooose subject and course cursor count is 0");
                // With no groups, the cursor is released and the list keeps its earlier content.
                subjectCursor.close();
                subjectCursor = null;
            }
        }
    }

    private int getMajorId() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing argument gives -1, which every caller treats as "no major, do nothing".
            return bundle.getInt("Major_Id", -1);
        }
        return -1;
    }

    private void loadData(int majorId) {
        // With a network, a CartSyncer runs for the major, using the user id when logged in.
        // Without one, the indicators are cleared and a network warning is shown at once, so the
        // loading UI never waits for a callback.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            AsyncTaskRunner runner;
            if (PageExtra.isLogin()) {
                runner = new AsyncTaskRunner(new CartSyncer(dbHelper, majorId,
                        PageExtra.getUid(), getContext()));
            } else {
                runner = new AsyncTaskRunner(new CartSyncer(dbHelper, majorId,
                        getContext()));
            }
            runner.setCallback(new AsyncTaskRunner.TaskCallback() {
                @Override
                public void onSuccess(Object result) {
                    // After the indicators are cleared, the data check runs again, and it can
                    // start another sync while retryCount is still under two.
                    if (listView != null) {
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }
                    if (getActivity() != null) {
                        ((BaseTitleActivity) getActivity())
                                .hideLoadingProgress();
                    }
                    ensureCourseData();
                    refreshList();
                }

                @Override
                public void onFailure(Object result) {

                    if (getActivity() != null) {
                        ((BaseTitleActivity) getActivity())
                                .hideLoadingProgress();
                    }

                    if (listView != null) {
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    }
                    ShoppingToast.showMessage(getActivity(), "数据获取失败");
                }
            });
            runner.start();
        } else {
            if (getActivity() != null) {
                ((BaseTitleActivity) getActivity()).hideLoadingProgress();
            }
            if (listView != null) {
                listView.stopLoadMore();
                listView.stopRefresh();
            }
            ShoppingToast.showWarning(getActivity(), ShoppingToast.WarningType.NET_WARN);
        }
    }

    /**
     * The submit hooks report success when HttpFetcher returns any non-null body. queryItems
     * fetches and parses the course list for a code and items. Change and completion events are
     * ignored.
     */
    private CartCallback cartListener = new CartCallback() {
        @Override
        public boolean submitItems(String url, List<CartItem> items) {
            // All items go in one request as a single joined id string.
            return HttpFetcher.fetch(RequestUtil
                    .getCartSubmitUrl(url, CartUtils
                            .joinCourseIds(items), getActivity()))
                    != null;
        }

        @Override
        public boolean submitItem(String url, CartItem item) {
            return HttpFetcher.fetch(RequestUtil.getCartSubmitUrl(
                    url, item.getCourseId(),
                    getActivity())) != null;
        }

        @Override
        public void onItemsChanged(List<CartItem> items) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public List<? extends CartItem> queryItems(String ccode, List<CartItem> items) {
            String s = HttpFetcher.fetch(RequestUtil.getCourseListUrl(
                    ccode, CartUtils
                            .joinCourseIds(items),
                    getActivity()));
            return ShopResponseParser.parseCourseList(s);
        }
    };
}
