/*
 * Shows a web page for paying in instalments and passes the page's result on to an Alipay payment.
 * getWebUrl builds the page address from the logged-in user's id and the order amount that
 * initData takes from the launching intent, so initData must run before the URL is needed. The
 * page calls huabeiPayFinished through the bridge registered in prepareWebView. That call starts
 * an AliPayTask, whose outcome comes back to onPaySuccess or onPayFailure.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.log.Logger2;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.shopping.network.RequestUtil;
import com.obdera.medfy.phone.shopping.service.AlipaySignRequest;
import com.obdera.medfy.phone.shopping.util.ShoppingNavigator;
import com.obdera.pay.alipay.AliPayTask;

/**
 * 支持花呗分期支付的阿里支付界面 *
 */
public class AliFQPayWebActivity extends BaseWebActivity implements
        AliPayTask.AliPayListener {
    /**
     * The order amount as text, from the "orderMoneyStr" extra; it is null if the intent lacks
     * that extra.
     */
    String orderMoney = "";

    /**
     * 用于拦截js调用
     */
    public class JavaScriptInterface {
        /**
         * Called from the page's script as JavaScriptInterface.huabeiPayFinished(result). Android
         * runs bridge calls on a WebView thread, not on the main thread.
         */
        @JavascriptInterface
        public void huabeiPayFinished(String result) {
            Logger2.log("request", "分期：" + result);
            // The page's result is passed unchanged to AlipaySignRequest, together with the order
            // amount and the number 1.
            AliPayTask payTask = new AliPayTask(AliFQPayWebActivity.this,
                    new AlipaySignRequest(AliFQPayWebActivity.this, result,
                            orderMoney, 1));
            payTask.setPayListener(AliFQPayWebActivity.this);
            payTask.pay();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        orderMoney = getIntent().getStringExtra("orderMoneyStr");
    }

    /**
     * 设置允许js调用
     */
    @Override
    public void prepareWebView() {
        JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface();
        // The name given here is the object name the page's script must use.
        webView.addJavascriptInterface(myJavaScriptInterface,
                "JavaScriptInterface");
    }

    @Override
    public String getWebUrl() {
        return RequestUtil.getFQPayUrl(activity, PageExtra.getUid(), orderMoney);
    }

    @Override
    public void onUrlLoading(WebView view, String url) {
        // 站外链接交给浏览器打开，不在带支付接口的页面里加载
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getWebUrl()).getHost())) {
            view.loadUrl(url);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void onPaySuccess() {
        Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_LONG).show();
        // Opens the first tab of the main screen, then finish closes this page.
        ShoppingNavigator.openHomeTab(this);
        finish();
    }

    @Override
    public void onPayFailure() {
        // On failure only a message is shown and the page stays open.
        Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.buy_pay_error),
                Toast.LENGTH_LONG).show();
    }

}
