/*
 * Base screen for shopping pages shown in a WebView, with a title bar, a progress bar and an error
 * panel with a retry button. Setup follows the base activity's hooks: initViews finds the views,
 * initListeners configures the WebView and lets subclasses adjust it through initWebSettings, and
 * initEvents loads the address from getPageUrl. With no network and offline caching off, the error
 * panel replaces the page. The retry button runs the load again, which hides the panel first. The
 * title comes from the loaded page unless a subclass sets titleFixed.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.config.ThemeColors;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;

/**
 * 购物模块WebActivity基类 *
 */
public abstract class BaseShopWebActivity extends BaseActivity {
    protected WebView webView;
    protected ProgressBar progressBar;
    protected TextView leftButton;
    protected TextView titleText;
    protected TextView rightButton;
    private LinearLayout errorLayout;
    private TextView errorMessage;
    private TextView retryButton;
    protected RelativeLayout titleLayout;
    /**
     * When true, the title bar keeps the text the subclass set instead of taking the page's title
     * once loading reaches 100%.
     */
    protected boolean titleFixed = false;
    /**
     * When true, a page may load from the WebView cache while offline instead of showing the error
     * panel.
     */
    private boolean offlineCacheEnabled = false;
    protected ImageView rightIcon;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_baseweb_layout);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.base_web_title_view);
        // The title bar takes the app's theme colour.
        titleLayout.setBackgroundColor(ThemeColors.titleBar);

        progressBar = (ProgressBar) findViewById(R.id.web_progressBar);
        // Progress values are the WebView's 0 to 100 percentages.
        progressBar.setMax(100);
        leftButton = (TextView) findViewById(R.id.web_bar_left);
        titleText = (TextView) findViewById(R.id.web_bar_title);
        rightButton = (TextView) findViewById(R.id.web_bar_right);

        errorLayout = (LinearLayout) findViewById(R.id.web_error_layout);
        errorMessage = (TextView) findViewById(R.id.web_error_msg);
        retryButton = (TextView) findViewById(R.id.web_error_retry);
        webView = (WebView) findViewById(R.id.base_web_wenView);
        // Enlarges the back button's touch area by 100 on each side.
        ViewUtils.expandTouchArea(leftButton, 100, 100, 100, 100);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    @Override
    protected void initListeners() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 支持js
        webSettings.setSaveFormData(false); // 不保存表单数据
        webSettings.setSavePassword(false); // 不保存密码
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        // Runs after the defaults above, so a subclass can override any of them.
        initWebSettings();
        if (NetworkUtils.isNetworkAvailable(this)) {
            // With a network the cache is bypassed, so each load fetches fresh content.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            if (offlineCacheEnabled) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                // loadPage in initEvents repeats the same network check, so the error panel can be
                // hidden and shown again right after this.
                showErrorState();
            }
        }

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100% the bar hides and, unless titleFixed is set, the title becomes the
                // page's own title.
                if (newProgress == 100) {
                    updateProgress(false, newProgress);
                    if (!titleFixed) {
                        setTitleText(view.getTitle());
                    }

                } else {
                    // Below 100% the bar shows the current percentage.
                    updateProgress(true, newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    protected void initEvents() {
        loadPage();
    }

    private void loadPage() {
        // The error panel is hidden first, so a retry shows it again only if the network check
        // fails once more.
        errorLayout.setVisibility(View.GONE);
        if (NetworkUtils.isNetworkAvailable(activity)) {
            Logger2.log("request", "H5 - 链接" + getPageUrl());
            webView.loadUrl(getPageUrl());
        } else {
            if (offlineCacheEnabled) {
                Logger2.log("request", "H5 - 链接" + getPageUrl());
                webView.loadUrl(getPageUrl());
            } else {
                showErrorState();
            }
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The link loads in this WebView and is not handed to another app.
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any reported load error swaps the page for the error panel.
            showErrorState();
        }
    };

    private void updateProgress(boolean isShow, int progress) {
        if (isShow) {
            progressBar.setVisibility(View.VISIBLE);
            // The WebView is made visible in both branches, which undoes showErrorState once a new
            // load reports progress.
            webView.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示错误信息
     */
    private void showErrorState() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        // The listener is set again on every call, and each click reloads through loadPage.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
    }

    /**
     * Called from initListeners after the base settings, to add page-specific settings.
     */
    public abstract void initWebSettings();

    /**
     * Read on every load and on every retry.
     */
    public abstract String getPageUrl();
}
