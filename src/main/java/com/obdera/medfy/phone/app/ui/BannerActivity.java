/*
 * Shows the page named by the intent extra "url" in a WebView under a simple title bar. The
 * WebViewClient switches the loading and error layouts as pages start, finish or fail. It hands
 * tel: links and links to .apk files to the system with ACTION_VIEW, and loads all other links in
 * place. The back key first walks the WebView's history and closes the screen only when there is
 * no history left. Loading is skipped while offline, and the retry button reloads the same url
 * once a connection exists.
 */
package com.obdera.medfy.phone.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.LoadErrLayout;
import com.obdera.medfy.phone.app.ui.widget.LoadingLayout;

/**
 *  以网页形式显示 Banner 链接
 */
public class BannerActivity extends BaseActivity {
    private WebView webView;
    private TextView backButton;
    private TextView titleView;
    private LoadingLayout loadingLayout;
    private LoadErrLayout errLayout;
    private String url;

    @Override
    protected void initContentView() {
        setContentView(R.layout.banner_web);
    }

    @Override
    protected void initData() {
        // Without the "url" extra this is null and would be passed straight to loadUrl.
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void initViews() {
        backButton = (TextView) findViewById(R.id.leftButton);
        titleView = (TextView) findViewById(R.id.titlebarTextView);
        titleView.setText(getResources().getText(R.string.site_name));
        // Enlarges the back button's touch area by 100 on each side, so the small text view is
        // easier to hit.
        ViewUtils.expandTouchArea(backButton, 100, 100, 100, 100);
        findViewById(R.id.rightButton).setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.webView);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading);
        errLayout = (LoadErrLayout) findViewById(R.id.LoadErr);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error hides the loading view and shows the error layout.
                loadingLayout.hide();
                errLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each navigation, including in-page link clicks, shows the loading view again
                // until onPageFinished hides it.
                loadingLayout.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingLayout.hide();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView not to load the URL itself, because an external
                // activity handles it.
                boolean overridden = true;
                // 获得服务器文件名称
                String filename = url.substring(url.lastIndexOf("/") + 1,
                        url.length());

                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    activity.startActivity(intent);
                } else if (filename.contains(".apk")) { // 判断如果是更新APK的话
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else {
                    // For ordinary links the default answer lets the WebView load the page inside
                    // this screen.
                    overridden = super.shouldOverrideUrlLoading(view, url);

                }
                return overridden;
            }

        });
        errLayout.setRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While offline the retry tap does nothing and the error layout stays visible.
                if (NetworkUtils.isConnected(activity)) {
                    loadPage(url);
                }
            }
        });
    }

    @Override
    protected void initEvents() {
        webView.getSettings().setJavaScriptEnabled(true);
        if (NetworkUtils.isConnected(activity)) {
            loadPage(url);
        } else {
            // Offline at start, no load is attempted; only the error layout appears, and the retry
            // listener does the first load later.
            errLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 描述：加载页面. url
     */
    private void loadPage(String url) {
        // The error layout is hidden before every load; onReceivedError shows it again if this
        // attempt fails.
        errLayout.setVisibility(View.GONE);
        webView.loadUrl(url);
    }

    /**
     * 描述：按返回键时。网页回退. 参数：keyCode 参数：event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here. Other keys return whatever the base class decides.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closePage();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 描述：结束当前页面.
     */
    private void closePage() {
        this.finish();
    }

    @Override
    protected void releaseResources() {
        // Cancels every queued network request registered under this activity's tag.
        Logger2.info("info", "release " + tag + "'S  request");
        BaseApplication.getInstance().cancelRequests(tag);
    }

}
