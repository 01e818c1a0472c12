/*
 * Hosts the order page in a WebView and lets the page start payments through a JavaScript bridge,
 * with the resulting payment callbacks coming back to this activity. Callbacks that mean the
 * purchase went through clear the cached course ids and post a delayed message to
 * courseOpenHandler. That handler clears the local subject and course data, rebuilds the cart from
 * selectedCourses and runs CourseBuyTask. When that task ends, course observers are notified, the
 * home tab is opened and the activity finishes. selectedCourses, loadingDialog, navigateCount and
 * cartDeleted are shared between the bridge, the WebViewClient, the back handling and the payment
 * callbacks.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obdera.analysis.util.AppInfo;
import com.obdera.analysis.util.ResponseUtil;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.widget.DialogUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.course.ui.CourseActivity;
import com.obdera.medfy.phone.shopping.bean.Voucher;
import com.obdera.medfy.phone.shopping.cart.CartItem;
import com.obdera.medfy.phone.shopping.cart.LoginShoppingCart;
import com.obdera.medfy.phone.shopping.cart.ShoppingCart;
import com.obdera.medfy.phone.shopping.task.CourseBuyTask;
import com.obdera.medfy.phone.shopping.service.AlipaySignRequest;
import com.obdera.medfy.phone.shopping.service.PayStatusChecker;
import com.obdera.medfy.phone.shopping.service.PaymentSender;
import com.obdera.medfy.phone.shopping.service.SubjectLoader;
import com.obdera.medfy.phone.shopping.service.TransactionRequest;
import com.obdera.medfy.phone.shopping.data.ShoppingDbHelper;
import com.obdera.medfy.phone.shopping.data.ShoppingDbParsableHelper;
import com.obdera.medfy.phone.shopping.network.RequestUtil;
import com.obdera.medfy.phone.shopping.util.ShoppingNavigator;
import com.obdera.medfy.phone.shopping.util.ShoppingToast;
import com.obdera.pay.CardPayTask;
import com.obdera.pay.bank.AccountPayTask;
import com.obdera.pay.bank.UnionPayTask;
import com.obdera.pay.alipay.AliPayTask;
import com.obdera.pay.wxpay.PayCallback;
import com.obdera.pay.wxpay.WxPayTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderWebActivity extends BaseShopWebActivity implements CardPayTask.CardPayListener,
        AccountPayTask.AccountPayListener, UnionPayTask.UnionPayListener, AliPayTask.AliPayListener
{
    /**
     * Kept as a field because onActivityResult calls checkPayResult on it after the payment screen
     * reports "success"; each startUnoinPay call replaces it with a new task.
     */
    protected UnionPayTask unionPay;

    /**
     * Comma-separated course ids taken from the "selectCourse" extra, replaced when the page
     * reports a cart deletion, then used for the order URL and to rebuild the cart after payment.
     */
    String selectedCourses = "";

    private Context context;

    /**
     * Read from the optional "cartData" bundle; stays null when that bundle is absent.
     */
    private ArrayList<Voucher> voucherList;

    /**
     * At most one spinner is referenced here; showProgress cancels the old one before creating a
     * new one, and hideProgress sets this to null.
     */
    private ProgressDialog loadingDialog;

    /**
     * A new receiver is created on each startWXPay call, and it unregisters itself once it has
     * handled a result.
     */
    private OrderWebActivity.WxPayReceiver wxPayReceiver;

    private String voucherJson;

    // 是否执行删除操作
    private int cartDeleted = 0;
    /**
     * Counts same-host page loads while cartDeleted is not 1. Both back handlers step the WebView
     * back only when this is exactly 1 and otherwise finish the activity.
     */
    private int navigateCount = 0;

    /**
     * Message 10, posted by scheduleOrderCheck, starts opening the courses; message 15, posted by
     * the CourseBuyTask success callback, ends the flow. Any other code only hides the spinner.
     */
    Handler courseOpenHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 10:
                    showProgress(getResources().getString(R.string.buy_opening_course));
                    // Without network the order is not submitted and only the network warning is
                    // shown.
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        submitCourseOrder();
                    } else {
                        ShoppingToast.showWarning(getApplicationContext(), ShoppingToast.WarningType.NET_WARN);
                    }
                    break;
                case 15:
                    hideProgress();
                    // 更新课程数据成功 跳转
                    getContentResolver().notifyChange(CourseActivity.CHANGE_URI, null);
                    ShoppingNavigator.openHomeTab(getApplicationContext());
                    finish();
                    break;
                default:
                    hideProgress();
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initData() {
        super.initData();
        context = this;
        // May be null when the caller passed no "selectCourse" extra; getPageUrl and
        // submitCourseOrder both read this value.
        selectedCourses = getIntent().getStringExtra("selectCourse");
        Bundle cartData = getIntent().getBundleExtra("cartData");
        if (cartData != null) {
            // The bundle entry must be an ArrayList of Voucher, because the cast is unchecked.
            voucherList = (ArrayList<Voucher>) cartData
                    .getSerializable("voucherData");
            // Null when the list is null or empty, or when building the JSON fails.
            voucherJson = buildVoucherJson(voucherList);
            Log.i("request", "优惠券=" + voucherJson);
        }
    }

    @Override
    public void initWebSettings() {
        // The page reaches the bridge as the global object "JavaScriptInterface"; only methods
        // annotated with @JavascriptInterface can be called from script.
        JsBridge jsBridge = new JsBridge();
        webView.addJavascriptInterface(jsBridge, "JavaScriptInterface");
        webView.setWebViewClient(webViewClient);
        // 绑定返回按钮
        bindBackButton();
    }

    /**
     * 绑定返回按钮
     */
    private void bindBackButton() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 优先让WebView回退
                if(webView!= null && webView.canGoBack()){
                	// Example: the order page opens one same-host link, so navigateCount is 1;
                	// back returns to the order page and the count drops to 0. After two links the
                	// count is 2, so back closes the activity instead.
                	if(navigateCount == 1) {   // 如果只回退一次
                		webView.goBack();
                		navigateCount--;
                	} else {  // 返回多次
                		finish();
                	}
                } else {
                    finish();
                }
            }
        });

    }

    // 订单网页地址
    @Override
    public String getPageUrl() {
        // Rebuilt on every call so it reflects selectedCourses after a cart deletion.
        // shouldOverrideUrlLoading also calls it to get the host it compares against.
        return RequestUtil.getOrderUrl(this.voucherJson, selectedCourses, context);
    }

    @Override
    public void reloadOrderPage() {
        hideProgress();
        webView.loadUrl(getPageUrl());
    }

    @Override
    public void onPayFailure() {
        hideProgress();
        // 显示支付出错
        Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.buy_pay_error),
                Toast.LENGTH_LONG).show();

    }

    @Override
    public void onPaySuccess() {
        // Payment accepted: the cached course list is cleared and course opening is scheduled.
        hideProgress();
        clearSelectedCourses();
        scheduleOrderCheck();
    }

    @Override
    public void onPayFinished() {
        hideProgress();

    }

    @Override
    public void showErrorState() {
        hideProgress();
        clearSelectedCourses();
        scheduleOrderCheck();
    }

    private void clearSelectedCourses() {
        // ModelApplication.cachedStrings is a static list shared with the rest of the app;
        // deleteCartCourseSuccess refills it.
        ModelApplication.cachedStrings.clear();
    }

    @Override
    public void onPayFailed() {
        hideProgress();
        // 显示支付出错
        Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.buy_pay_error),
                Toast.LENGTH_LONG).show();

    }

    @Override
    public void initShakeUpload() {
        hideProgress();
        clearSelectedCourses();
        scheduleOrderCheck();
    }

    @Override
    public void loadPage() {
        hideProgress();
        Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.buy_pay_error),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onOrderConfirmed() {

        hideProgress();
        clearSelectedCourses(); // 先直接删除
        // 开通课程
        scheduleOrderCheck();

    }

    /**
     * 延迟开通课程
     */
    private void scheduleOrderCheck() {
        Message message = new Message();
        message.what = 10;
        // The 500 ms delay runs before the handler shows the opening spinner and submits. Each
        // call queues another message, so two success callbacks for one order would run the
        // submission twice.
        courseOpenHandler.sendMessageDelayed(message, 500);
    }

    /**
     * 购买成功后更新本地课程数据
     */
    private void submitCourseOrder() {
        // 清空科目、课程和用户课程表
        ShoppingDbParsableHelper dbHelper = new ShoppingDbParsableHelper(this);
        // Subject and course tables are emptied completely, while user_course loses only the
        // current uid's rows, so CourseBuyTask reloads them.
        dbHelper.clearTable("subject");
        dbHelper.clearTable("course");
        ((ShoppingDbHelper) dbHelper).deleteRows("user_course", "uid=?",
                new String[] {
        PageExtra.getUid()
        });

        if (!TextUtils.isEmpty(selectedCourses)) {

            ShoppingCart cart = new LoginShoppingCart(OrderWebActivity.this,
                    PageExtra.getUid());
            // Example: "12,,34" splits into "12", "" and "34"; the empty part is skipped, so two
            // CartItems with an empty extra are added.
            String[] seperateCourses = selectedCourses.split(",");
            if (seperateCourses != null) {
                for (String course : seperateCourses) {
                    if (!TextUtils.isEmpty(course)) {
                        CartItem item = new CartItem();
                        item.setCourseId(course);
                        item.setExtra("");
                        cart.addItem(item);
                    }
                }
            }
        }
        // SubjectLoader gets the session id from PageExtra.getSid() and the device id; the task's
        // listener drives the next step.
        CourseBuyTask buyTask = new CourseBuyTask(new SubjectLoader(
                PageExtra.getSid(),
                DeviceUtils2.getDeviceId(getApplicationContext()), "1"));
        buyTask.setListener(new CourseBuyTask.CourseBuyListener() {

            @Override
            public void onSuccess(Object obj) {
                // Success is routed through the handler as message 15, so navigation and finish
                // happen in handleMessage.
                courseOpenHandler.sendEmptyMessage(15);
            }

            @Override
            public void onFailure(Object obj) {
                // Failure shows a toast but still notifies observers, opens the home tab and
                // finishes, the same way as message 15.
                hideProgress();
                ToastUtils.showShort(context, getResources().getString(R.string.course_subject_fault));
                // 通知课程数据变化并跳转
                getContentResolver().notifyChange(CourseActivity.CHANGE_URI, null);
                ShoppingNavigator.openHomeTab(getApplicationContext());
                finish();
            }
        });
        buyTask.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // requestCode is not checked, so any returned Intent carrying "pay_result" is handled.
        // "success" shows a verification spinner and asks unionPay to check the result, "fail" and
        // "cancel" both go to onPayAborted, and other values are ignored after the spinner is
        // hidden. A null extras bundle or a null unionPay throws and lands in the catch.
        if (resultData != null) {
            try {
                String result = resultData.getExtras().getString(
                        "pay_result");
                if (result != null) {
                    hideProgress();
                    if (result.equalsIgnoreCase("success")) {
                        showProgress(getResources().getString(
                                R.string.buy_verify_union));
                        // 验证支付状态
                        unionPay.checkPayResult();
                    } else if (result.equalsIgnoreCase("fail")) {
                        onPayAborted();
                    } else if (result.equalsIgnoreCase("cancel")) {
                        onPayAborted();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPayAborted() {
        hideProgress();
        Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.buy_pay_error),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Example with two vouchers:
     * {"voucherList":[{"voucherID":v1,"isUse":u1},{"voucherID":v2,"isUse":u2}]}, with one entry
     * per voucher in list order. A null or empty list returns null, and a JSON error is logged and
     * also returns null.
     */
    private String buildVoucherJson(List<Voucher> voucherList) {
        String voucherJson = null;
        if (voucherList != null && voucherList.size() > 0) {
            try {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray();
                JSONObject arrayJson;
                for (Voucher voucher : voucherList) {
                    arrayJson = new JSONObject();
                    arrayJson.put("voucherID", voucher.getVoucherId());
                    arrayJson.put("isUse", voucher.getIsUse());
                    array.put(arrayJson);
                }
                voucherJson = json.put("voucherList", array).toString();
                Log.i("request", "优惠券json串=" + voucherJson);
            } catch (Exception e) {
                e.printStackTrace();
                voucherJson = null;
            }
        }
        return voucherJson;
    }

    /**
     * JS调用Activity方法
     */
    public class JsBridge {

        /**
         * 购物车删除课程后，web页面返回新的购物车课程
         */
        @JavascriptInterface
        public void deleteCartCourseSuccess(String combineCourses) {
            // Expects {"combineCourse":"a,b"}. cartDeleted is set first, so later page loads stop
            // being counted even if parsing fails. A missing key throws before the cache is
            // cleared, leaving both the cache and selectedCourses unchanged.
            try {
                cartDeleted = 1;
                JSONObject json = new JSONObject(combineCourses);
                String course = json.getString("combineCourse");
                ModelApplication.cachedStrings.clear();
                // A course string of length 0 or 1 is not added to the cache, but it still becomes
                // selectedCourses.
                if (course != null && course.length() > 1) {
                    String[] courses = course.split(",");
                    for (int i = 0; i < courses.length; i++) {
                        ModelApplication.cachedStrings.add(courses[i]);
                    }
                }
                selectedCourses = course;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 账户余额支付
         */
        @JavascriptInterface
        public void startAccountPay() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(getResources().getString(R.string.global_loading));
                    // PayStatusChecker is built with the current uid; the task reports back
                    // through this activity's AccountPayListener methods.
                    AccountPayTask task = new AccountPayTask(new PayStatusChecker(
                            PageExtra.getUid(), context));
                    task.setListener(OrderWebActivity.this);
                    task.start();
                }
            });
        }

        /**
         * 银联支付
         */
        @JavascriptInterface
        public void startUnoinPay(final String response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Nothing happens, not even the spinner, unless ResponseUtil.isNotEmpty
                    // accepts the page's response.
                    if (ResponseUtil.isNotEmpty(response)) {
                        MobclickAgent.onEvent(OrderWebActivity.this, "Payfor_YL");
                        showProgress(getResources().getString(R.string.global_loading));
                        if (unionPay != null) {
                            unionPay = null;
                        }
                        // The new task becomes the one that onActivityResult verifies when the
                        // payment screen returns.
                        unionPay = new UnionPayTask(
                                OrderWebActivity.this,
                                new TransactionRequest(getApplicationContext(), PageExtra.getSid(),
                                        "", response));
                        unionPay.setListener(OrderWebActivity.this);
                        unionPay.start();
                    }
                }
            });
        }

        /**
         * 学习卡支付
         */
        @JavascriptInterface
        public void startStudyCardPay() {
            // Runs on the bridge thread with no spinner; the task is started with the uid and
            // login name.
            MobclickAgent.onEvent(OrderWebActivity.this, "Payfor_XX");
            CardPayTask task = new CardPayTask(OrderWebActivity.this,
                    new PaymentSender());
            task.setListener(OrderWebActivity.this);
            task.start(PageExtra.getUid(), PageExtra.getLoginName());
        }

        /**
         * 支付宝支付
         */
        @JavascriptInterface
        public void startAliPay(String response) {
            MobclickAgent.onEvent(OrderWebActivity.this, "Payfor_ZF");
            Logger2.info(tag, "支付宝支付,正在获取签名...");
            // Unlike huabeiPayFinished, the sign request here passes an empty first string and 0
            // as its last argument.
            if (ResponseUtil.isNotEmpty(response)) {
                AliPayTask task = new AliPayTask(OrderWebActivity.this,
                        new AlipaySignRequest(OrderWebActivity.this, "", response, 0));
                task.setListener(OrderWebActivity.this);
                task.start();
            }
        }

        /**
         * 微信支付
         */
        @JavascriptInterface
        public void startWXPay(String orderMoney) {
            MobclickAgent.onEvent(OrderWebActivity.this, "Payfor_WX");
            // An empty amount skips everything, including receiver registration. The receiver
            // listens on LocalBroadcastManager for "<package>.action.WXPayResult", so only
            // broadcasts inside this app reach it.
            if (!TextUtils.isEmpty(orderMoney)) {
                // 注册广播接收
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(getPackageName() + ".action.WXPayResult");
                wxPayReceiver = new WxPayReceiver();
                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(wxPayReceiver,
                        intentFilter);
                // 获取为生成订单的必备参数
                String wxAppId = ConfigManager.getInstance().getProperties().getProperty("wxappid");
                String courseApi = ConfigManager.getInstance().getProperties()
                        .getProperty("courseapi");
                String payUrl = ConfigManager.getInstance().getProperties()
                        .getProperty("WX_PAY_REQUEST");

                String personKey = ConfigManager.getInstance().getProperties()
                        .getProperty("PERSONAL_KEY3");
                // The spinner follows the WxPayTask lifecycle: it is shown on onStart and hidden
                // on onFinish.
                PayCallback callback = new PayCallback() {
                    @Override
                    public void onStart() {
                        showProgress(getResources().getString(
                                R.string.global_loading));
                    }

                    @Override
                    public void onFinish() {
                        hideProgress();
                    }
                };
                String versionName = AppInfo.getVersionName(activity);
                String payExtra = MedfyPreferences.getInstance().getPayExtra();
                String token = MedfyPreferences.getInstance().getToken();
                // Argument order is fixed: request URL (courseapi plus WX_PAY_REQUEST),
                // PERSONAL_KEY3, session id, amount, token, "1", version name, then the stored pay
                // extra.
                new WxPayTask(getApplicationContext(), wxAppId, callback)
                        .execute(new String[]{courseApi + payUrl,
                                personKey, PageExtra.getSid(),
                                orderMoney, token, "1",versionName,payExtra});
            }
        }

        /**
         * 花呗分期选择完成后调用支付宝支付
         */
        @JavascriptInterface
        public void huabeiPayFinished(String jsonString) {
            try {
                // Expects {"selectedTimes":..,"orderMoney":..}; a missing key throws
                // JSONException, which is logged, and no payment starts.
                JSONObject json = new JSONObject(jsonString);
                String huabei = json.getString("selectedTimes");
                String orderMoney = json.getString("orderMoney");
                AliPayTask task = new AliPayTask(OrderWebActivity.this,
                        new AlipaySignRequest(OrderWebActivity.this, huabei, orderMoney, 1));
                task.setListener(OrderWebActivity.this);
                task.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 分期乐成功回调
         */
        @JavascriptInterface
        public void fqPayFinished(String orderId) {
            // Courses are opened only when the page passes exactly "ok"; any other value is
            // ignored.
            if (ResponseUtil.isNotEmpty(orderId) && "ok".equals(orderId)) {
                clearSelectedCourses();
                // 开通课程
                scheduleOrderCheck();
            }
        }
    }
    private void hideProgress() {
        // Calling this when no dialog is shown does nothing, which lets callbacks call it
        // repeatedly.
        if (activity == null || loadingDialog == null) {
            return;
        } else {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
    private void showProgress(String hint) {
        if (activity == null) {
            return;
        }
        // Cancelling first keeps only one spinner on screen when a step replaces the hint text.
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        loadingDialog = DialogUtils.createSpinnerDialog(OrderWebActivity.this, hint);
        loadingDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back follows the same rule as the title-bar button and is always consumed; other keys go
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(webView != null && webView.canGoBack()){
            	if(navigateCount == 1) {   // 如果只回退一次
            		webView.goBack();
            		navigateCount--;
            	} else {  // 返回多次
            		finish();
            	}
            } else {
                finish();
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 微信支付结果广播接收
     */
    class WxPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts that are null or carry another action. "WXPayResult" defaults to
            // false, so a missing extra counts as a failure.
            if (intent == null
                    || !intent.getAction().equals(
                            getPackageName() + ".action.WXPayResult")) {
                /** 接收参数错误 */
                return;
            }
            /** 获取支付结果 */
            boolean ret = intent.getBooleanExtra("WXPayResult", false);
            // 结束发送数据loading
            hideProgress();
            if (ret) {
                clearSelectedCourses();
                // 开通课程
                scheduleOrderCheck();
            } else {
                hideProgress();
                // 显示支付出错
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.buy_pay_error),
                        Toast.LENGTH_LONG).show();
            }

            /** 销毁receiver */
            if(wxPayReceiver != null) {
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                        wxPayReceiver);
            }
        }
    }
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 站外链接交给浏览器打开，不在带支付接口的页面里加载
            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getPageUrl()).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        	// After a cart deletion, loads no longer count, so navigateCount stays where it was
        	// and back behaves as it did before the deletion.
        	if(cartDeleted != 1) {
        		navigateCount ++;
        	}
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {

            // Errors are only passed to the default WebViewClient handling.
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

    };
}
