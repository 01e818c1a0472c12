/*
 * Shows the courses in the shopping cart, subtracts any selected vouchers from the displayed total
 * and starts checkout. initData picks a logged-in or logged-out cart and registers cartCallback,
 * and onResume takes a snapshot of the items and then calls refresh. In cartCallback, fetchCourses
 * queues a voucher request and loads course details, and onCoursesLoaded rebuilds the list.
 * Deletions go through a confirmation dialog to shoppingCart.remove, and onDeleted redraws the
 * list from the cart's items. The pay button requests a course prompt, and the reply decides
 * between a prompt screen and an order page, both receiving the joined course ids and the
 * vouchers.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.analysis.AnalysisAgent;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.ScreenUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.app.ui.widget.LoadErrLayout;
import com.obdera.medfy.phone.app.ui.widget.LoadingLayout;
import com.obdera.medfy.phone.app.ui.widget.ToastBuilder;
import com.obdera.medfy.phone.shopping.adapter.CartAdapter;
import com.obdera.medfy.phone.shopping.bean.Voucher;
import com.obdera.medfy.phone.shopping.cart.CartCallback;
import com.obdera.medfy.phone.shopping.cart.CartItem;
import com.obdera.medfy.phone.shopping.cart.CartUtils;
import com.obdera.medfy.phone.shopping.cart.LoginShoppingCart;
import com.obdera.medfy.phone.shopping.cart.ShoppingCart;
import com.obdera.medfy.phone.shopping.cart.UnloginShoppingCart;
import com.obdera.medfy.phone.shopping.network.HttpFetcher;
import com.obdera.medfy.phone.shopping.network.RequestUtil;
import com.obdera.medfy.phone.shopping.parser.ShopResponseParser;
import com.obdera.medfy.phone.shopping.util.ShoppingToast;
import com.obdera.medfy.phone.shopping.widget.YiXuanGongJiBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HasSelectedActivity extends BaseActivity implements CartListVoucherView.VoucherCheckListener {
    private static final String TAG = HasSelectedActivity.class.getSimpleName();
    /**
     * Static, so the value is shared by every instance of this screen; when it is 1, paying and
     * loading only toast sourceId and skip the server prompt and the merge check.
     */
    public static int sourceType = 0;
    /**
     * Shown as a toast when sourceType is 1; it is only shown when StringUtils.isNotEmpty accepts
     * it.
     */
    public static String sourceId = "";

    private ListView listView;
    private TextView rightButton;
    private YiXuanGongJiBar suggestedBar;



    /**
     * Items last handed to the adapter; refreshTotal reads it, and null means no load has finished
     * yet.
     */
    private List<CartItem> cartItems;
    private CartAdapter cartAdapter;

    private ProgressDialog progressDialog;
    private View contentView;
    private View emptyView;
    private LoadingLayout loadingLayout;
    private LoadErrLayout loadErrLayout;
    private View scrollView;

    /**
     * Vouchers from the latest voucher reply; cleared before each course fetch and set to null
     * when parsing fails.
     */
    private ArrayList<Voucher> vouchers;
    private CartListVoucherView voucherView;

    private ShoppingCart shoppingCart;

    /**
     * Comma-joined ids of the cart's courses, filled by the pay click and reused when the prompt
     * reply builds the next screen's intent.
     */
    private String selectedCourses = "";

    private TextView titleView;
    private TextView leftButton;

    /**
     * Snapshot of the cart taken in onResume before refresh, so checkAutoCombine can tell whether
     * items were replaced by the refreshed cart.
     */
    private List<CartItem> lastCartItems;

    @Override
    protected void initContentView() {
        setContentView(R.layout.shopping_has_selected);
    }

    @Override
    protected void initViews() {
        leftButton = (TextView) findViewById(R.id.bar_left);
        leftButton.setVisibility(View.VISIBLE);
        // Enlarges the back button's touch area by 100 on each side so the small title-bar button
        // is easier to hit.
        ViewUtils.expandTouchArea(leftButton, 100, 100, 100, 100);
        listView = (ListView) findViewById(R.id.class_list);
        rightButton = (TextView) findViewById(R.id.bar_right);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("去交费");
        suggestedBar = (YiXuanGongJiBar) findViewById(R.id.suggested);
        titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setText("已选课程");
        titleView.setVisibility(View.VISIBLE);

        contentView = findViewById(R.id.view_list);
        emptyView = findViewById(R.id.v_tips_noclass);
        Button btn = (Button) findViewById(R.id.btn_golooklook);
        // The empty-cart tips stay hidden until refreshTotal finds no items.
        emptyView.setVisibility(View.GONE);
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty-state button only closes this screen, returning the user to the screen
                // they came from.
                finish();
            }
        });

        scrollView = findViewById(R.id.scrollView);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading);
        loadErrLayout = (LoadErrLayout) findViewById(R.id.loading_err);

        voucherView = (CartListVoucherView) findViewById(R.id.widgetVoucher);
        // Hidden until a voucher reply with at least one entry arrives in requestVouchers.
        voucherView.setVisibility(View.GONE);
    }


    @Override
    protected void initListeners() {
        leftButton.setOnClickListener(backClickListener);
        voucherView.setOnChangeListener(this);
        rightButton.setOnClickListener(payClickListener);
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                CartItem ci = null;
                // If the row object is not a CartItem, ci stays null and the dialog is still shown
                // with that null item.
                Object object = parent.getItemAtPosition(position);
                if (object instanceof CartItem) {
                    ci = (CartItem) object;
                }
                showDeleteDialog(ci);
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
    }

    @Override
    protected void initEvents() {
    }

    /**
     * Builds a two-button dialog; confirming removes the item only when the network is available,
     * otherwise it shows a warning and leaves the dialog open.
     */
    protected void showDeleteDialog(final CartItem item) {
        final ExitDialog dialog = new ExitDialog(HasSelectedActivity.this);
        dialog.show();
        ExitDialog.ExitDialogViews views = dialog.getViews();
        views.titleView.setText("请选择操作");
        views.cancelButton.setText("取消");
        views.cancelButton.setTextColor(Color.parseColor("#585858"));
        views.cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        views.confirmButton.setText("删除");
        views.confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(HasSelectedActivity.this)) {
                    ShoppingToast.showWarning(getApplicationContext(), ShoppingToast.WarningType.NET_WARN);
                } else {
                    // The dialog is dismissed and the loading layout is shown right after remove
                    // is called; the list is redrawn later by cartCallback.onDeleted.
                    shoppingCart.remove(item);
                    dialog.dismiss();
                    showLoading(null);
                }
            }
        });
    }

    @Override
    protected void initData() {
        if (PageExtra.isLogin()) {// 判断是否登录，分别使用不同的实现
            shoppingCart = new LoginShoppingCart(this.getApplicationContext(), PageExtra.getUid());
        } else {
            shoppingCart = new UnloginShoppingCart(this.getApplicationContext());
        }
        // The callback must be set before onResume calls refresh, because course loading and
        // deletion results arrive only through it.
        shoppingCart.setCallback(cartCallback);

    }

    @Override
    protected void releaseResources() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading layout hides the scroll view until onCoursesLoaded calls showContent.
        showLoading(null);
        // Taken before refresh, so it holds the items from before this reload; checkAutoCombine
        // compares them against the refreshed items.
        lastCartItems = shoppingCart.getItems();
        shoppingCart.refresh();
    }

    @Override
    public void onBackPressed() {
        MobclickAgent.onEvent(HasSelectedActivity.this, "trolley_ Return");
        super.onBackPressed();
    }

    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(HasSelectedActivity.this, "trolley_ Return");
            finish();
        }
    };

    private OnClickListener payClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores a second pay tap within 2000 ms of the previous one.
            if (ScreenUtils.isFastClick(2 * 1000)) {
                return;
            }
            if (sourceType == 1) {
                if (StringUtils.isNotEmpty(sourceId)) {
                    showToast(getApplicationContext(), sourceId + "");
                }
            } else {
                if (!NetworkUtils.isNetworkAvailable(HasSelectedActivity.this)) {
                    ShoppingToast.showWarning(getApplicationContext(), ShoppingToast.WarningType.NET_WARN);
                    return;
                }
                // An empty join means the cart has no courses, so the request is not sent and a
                // no-course warning is shown instead.
                selectedCourses = CartUtils.joinCourseIds(shoppingCart.getItems());
                if (selectedCourses == null || selectedCourses.length() == 0) {
                    ShoppingToast.showWarning(getApplicationContext(), ShoppingToast.WarningType.NO_SELECT_COURSE);
                    return;
                }
                Logger2.info(TAG, "appname=" + ConfigManager.getInstance().getProperties().get("appname"));
                requestCoursePrompt();
            }
        }
    };

    /**
     * Sends the joined course ids through the shared Volley queue; the reply goes to
     * promptResponseListener.
     */
    private void requestCoursePrompt() {
        Logger2.info(TAG, "获取课程提示");
        String url = RequestUtil.getCoursePromptUrl(selectedCourses, activity);
        StringRequest request = new StringRequest(url, promptResponseListener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are logged and a warning is shown; the screen keeps its current state.
                Logger2.info(TAG, error.toString());
                ShoppingToast.showWarning(getApplicationContext(), ShoppingToast.WarningType.NET_WARN);
            }
        });
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    Response.Listener<String> promptResponseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            // The parsed map's "code" selects the next step: "1" opens the prompt screen with the
            // server's content, "-1" opens the order page directly, and any other code shows the
            // server's "msg" or the error layout.
            Map<String, Object> map = ShopResponseParser.parseContentResponse(response);
            String code = (String) map.get("code");
            if (code != null && "1".equals(code)) {
                String content = (String) map.get("content");
                showContent();
                Intent intent = new Intent(HasSelectedActivity.this, PromptActivty.class);
                intent.putExtra("content", content);
                intent.putExtra("selectCourse", selectedCourses);
                // Vouchers are attached only when at least one was loaded; see addVoucherToIntent.
                addVoucherToIntent(intent);
                startActivity(intent);
            } else if (code != null && "-1".equals(code)) {
                MobclickAgent.onEvent(HasSelectedActivity.this, "trolley_Confirm");
                showContent();
                Intent intent = new Intent(HasSelectedActivity.this, OrderWebActivity.class);
                intent.putExtra("selectCourse", selectedCourses);
                addVoucherToIntent(intent);
                startActivity(intent);
            } else {
                showContent();
                if (map != null && map.get("msg") != null) {
                    ShoppingToast.showMessage(getApplicationContext(), (String) map.get("msg"));
                } else {
                    // With no message to show, the error layout appears, and its retry button only
                    // switches back to the loading layout.
                    showLoading("error");
                }
            }

        }
    };


    private CartCallback cartCallback = new CartCallback() {

        @Override
        public List<? extends CartItem> fetchCourses(String ccode, List<CartItem> cartItems) {
            // Vouchers depend on the same joined course ids, so the voucher request is queued
            // here, before the course list is fetched, and its reply may arrive before or after
            // the list.
            String course = CartUtils.joinCourseIds(cartItems);

            // Clearing drops the old selection, so refreshTotal subtracts no voucher until the new
            // reply arrives.
            if (vouchers != null) {
                vouchers.clear();
            }
            requestVouchers(ccode, course);

            // 从服务器获取资源
            String url = RequestUtil.getCourseListUrl(ccode, course, activity);
            // The raw reply is passed to ShopResponseParser.parseCourseList, and the parsed list
            // is returned to the cart.
            String jsonStr = HttpFetcher.fetch(url);

            // 解析数据，返回课程信息
            return ShopResponseParser.parseCourseList(jsonStr);
        }

        @Override
        public void onCoursesLoaded(List<CartItem> cartItems) {
            // Stored before posting so refreshTotal, which runs inside the posted Runnable, sees
            // the new list.
            HasSelectedActivity.this.cartItems = cartItems;
            // Views are only touched inside runOnUiThread, so the update runs on the main thread
            // whichever thread delivered the result.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new adapter is built on each load, and its delete icon opens the same
                    // dialog as a long press.
                    cartAdapter = new CartAdapter(HasSelectedActivity.this.cartItems);
                    cartAdapter.setDeleteListener(new CartAdapter.CartDeleteListener() {
                        @Override
                        public void onDelete(CartItem item) {
                            showDeleteDialog(item);
                        }
                    });
                    listView.setAdapter(cartAdapter);
                    cartAdapter.notifyDataSetChanged();
                    refreshTotal();
                    showContent();
                    if (sourceType == 1) {
                        if (StringUtils.isNotEmpty(sourceId)) {
                            showToast(activity, sourceId);
                        }
                    } else {
                        // Only the normal source checks whether the refreshed cart replaced items
                        // from the snapshot taken in onResume.
                        checkAutoCombine();
                    }
                }
            });

        }

        @Override
        public void onDeleted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Logs the course ids still in the cart after the delete.
                    Logger2.debug("delete done", CartUtils.joinCourseIds(shoppingCart.getItems()));
                    if (shoppingCart instanceof LoginShoppingCart) {
                        ((LoginShoppingCart) shoppingCart).refresh();
                    } else if (shoppingCart instanceof UnloginShoppingCart) {
                        ((UnloginShoppingCart) shoppingCart).refresh();
                    }
                    // The list is rebuilt from the cart itself rather than from the callback's
                    // earlier list, so the deleted item no longer appears.
                    cartItems = shoppingCart.getItems();
                    cartAdapter = new CartAdapter(cartItems);
                    cartAdapter.setDeleteListener(new CartAdapter.CartDeleteListener() {
                        @Override
                        public void onDelete(CartItem item) {
                            showDeleteDialog(item);
                        }
                    });
                    listView.setAdapter(cartAdapter);
                    cartAdapter.notifyDataSetChanged();
                    refreshTotal();
                    showContent();
                }
            });
        }

        @Override
        public boolean deleteCourse(String ccode, CartItem item) {
            // A delete counts as successful whenever the fetch returns any non-null body; the body
            // itself is not inspected.
            String url = RequestUtil.getDeleteUrl(ccode, item.getCourseId(), activity);
            return HttpFetcher.fetch(url) != null;

        }

        @Override
        public boolean deleteCourses(String ccode, List<CartItem> items) {
            // Deletes several courses in one request by joining their ids, using the same delete
            // URL builder as single deletes.
            String course = CartUtils.joinCourseIds(items);
            String url = RequestUtil.getDeleteUrl(ccode, course, activity);
            return HttpFetcher.fetch(url) != null;

        }


    };

    /**
     * Counts the items, sums their prices and subtracts every selected voucher price; for example,
     * two items at 100 and 50 with one selected voucher priced "30" give a count of 2 and a total
     * of 120.
     */
    private void refreshTotal() {
        int total = 0;
        double price = 0;
        if (cartItems != null) {
            for (CartItem item : cartItems) {
                price += item.getPrice();
                total++;
            }
            float voucherPrice = 0f;
            if (vouchers != null && vouchers.size() > 0) {
                for (int i = 0; i < vouchers.size(); i++) {
                    if (vouchers.get(i).isSelected()) {
                        // Voucher prices are stored as strings and parsed here, so a price that is
                        // not a number throws out of this method.
                        voucherPrice += Float.parseFloat(vouchers.get(i).getPrice());
                    }
                }
            }
            // 刷新底部工具栏
            suggestedBar.updateTotal(total, price - voucherPrice);
            // The list is shown whenever cartItems is non-null, and the check below then switches
            // to the empty view if it has no entries.
            showList();
        }
        // A null list, meaning nothing loaded yet, also shows the empty state.
        if (cartItems == null || cartItems.size() == 0) {
            showEmpty();
        }
    }

    private void showList() {
        contentView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    /**
     * Passing "error" shows the error layout with a retry button, null shows the default loading
     * text, and any other string is used as the loading text; every case hides the scroll view.
     */
    private void showLoading(String msg) {
        if ("error".equals(msg)) {
            loadErrLayout.setRetryListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading(null);
                }
            });
            loadErrLayout.setLoadImage(R.drawable.load_err);
            loadErrLayout.setErrText(R.string.global_loading_error_retry);
            loadErrLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            if (msg == null) {
                loadingLayout.setLoadText(R.string.global_loading);
            } else {
                loadingLayout.setLoadText(msg);
            }
            loadErrLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Hides both the loading and error layouts and shows the scroll view; what appears inside it
     * depends on showList or showEmpty.
     */
    private void showContent() {
        loadErrLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        // The dialog is dismissed and dropped on stop, so a later screen starts without one.
        if (progressDialog != null && activity != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onStop();
    }

    /**
     * Stops at the first snapshot item missing from the current cart and toasts only if the cart
     * is not empty; for example, snapshot [A, B] and cart [A, C] toast once, while an empty cart
     * shows nothing.
     */
    private void checkAutoCombine() {// 判断是否是合并购物车
        List<CartItem> items = shoppingCart.getItems();
        if (lastCartItems != null) {
            boolean contain = false;
            for (CartItem item : lastCartItems) {
                contain = items.contains(item);
                if (!contain) {
                    if (items.size() != 0) {
                        // Clearing the snapshot keeps the toast from repeating until onResume
                        // takes a new snapshot.
                        lastCartItems.clear();
                        showToast(getApplicationContext(), getResources().getString(R.string.buy_auto_combine));
                    }
                    break;
                }
            }
        }
    }



    @Override
    protected void onDestroy() {
        // Records a purchase event for every item with a positive subject id and a non-empty course
        // id; the subject id is sent as a string.
        if (shoppingCart != null) {
            List<CartItem> items = shoppingCart.getItems();
            if (items != null && !items.isEmpty()) {
                for (CartItem item : items) {
                    int number = item.getSubjectId();
                    String cwareID = item.getCourseId();
                    if (number > 0 && !TextUtils.isEmpty(cwareID)) {
                        AnalysisAgent.recordPurchase(PageExtra.getUid(), number + "", cwareID);
                    }
                }
            }
        }
        super.onDestroy();
    }


    @Override
    public void onVoucherChecked(boolean isChecked, Voucher voucherBean) {
        if (isChecked) {
            voucherBean.setSelected(true);
            voucherBean.setSelectedFlag(1);
        } else {
            voucherBean.setSelected(false);
            voucherBean.setSelectedFlag(0);
        }
        refreshTotal();
    }

    /**
     * Sends an asynchronous request on the shared queue; the reply replaces vouchers and updates
     * voucherView, and an error only hides the view.
     */
    public void requestVouchers(String ccode, String course) {
        String url = RequestUtil.getVoucherUrl(activity, ccode, course);
        Log.i("request", "获取优惠券的url=" + url);
        BaseApplication.getInstance().getRequestQueue().add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseVouchers(response);
            }

            public void parseVouchers(String v) {
                try {
                    JSONObject jsonObject = new JSONObject(v);
                    // A missing or non-numeric code reads as 0 and hides the voucher view.
                    int code = jsonObject.optInt("code", 0);
                    if (code == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("priceList");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // If parsing fails partway through, the vouchers are dropped and the
                            // view is hidden.
                            vouchers = new ArrayList<Voucher>();
                            Voucher voucherBean = null;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonMap = jsonArray.getJSONObject(i);
                                voucherBean = new Voucher();
                                voucherBean.setVoucherId(jsonMap.optInt("voucherId", 0));
                                voucherBean.setVoucherName(jsonMap.optString("voucherName", ""));
                                voucherBean.setPrice(jsonMap.optString("price", ""));
                                // Every voucher starts selected, so refreshTotal subtracts all of
                                // them until the user unchecks one.
                                voucherBean.setSelected(true);
                                voucherBean.setSelectedFlag(1);
                                vouchers.add(voucherBean);
                            }
                            voucherView.setVisibility(View.VISIBLE);
                            // The view is bound to the last voucher in the array, since
                            // voucherBean holds the final entry after the loop.
                            voucherView.setVoucherBean(voucherBean);
                            voucherView.setVoucherName(voucherBean.getVoucherName());
                            // An empty or non-numeric price throws here; the catch below then
                            // drops the vouchers and hides the view.
                            voucherView.setVoucherPrice(Float.parseFloat(voucherBean.getPrice()));
                            refreshTotal();
                        } else {
                            voucherView.setVisibility(View.GONE);
                        }
                    } else {
                        voucherView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    vouchers = null;
                    voucherView.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                voucherView.setVisibility(View.GONE);
            }
        }));
    }

    /**
     * Adds vouchers only when at least one was loaded, as a serializable list under "voucherData"
     * inside a bundle stored under "cartData".
     */
    public void addVoucherToIntent(Intent intent) {
        if (vouchers != null && vouchers.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("voucherData", vouchers);
            intent.putExtra("cartData", bundle);
        }
    }

    /**
     * Shows a long toast with a fixed icon; used for the sourceId notice and the cart-merge
     * notice.
     */
    public void showToast(Context context, String text) {
        ToastBuilder builder = new ToastBuilder(context);
        builder.setIcon(R.drawable.course_labelzy).setDuration(Toast.LENGTH_LONG).setText(text).show();
    }

}
