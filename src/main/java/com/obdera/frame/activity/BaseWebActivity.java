/*
 * Hosts a page in a WebView with a title bar, a progress bar and an error panel. The BaseActivity
 * hooks set up the views and configure the WebView and its clients. loadUrl then loads getWebUrl
 * when the network is up or the cache is allowed, and otherwise shows the error panel with a retry
 * button. Link clicks are all intercepted: tel: links go out as an ACTION_VIEW intent, and the
 * rest go to the subclass's onUrlLoading. The left bar button and back key step back through
 * history on phones and close the screen on tablets.
 */
package com.obdera.frame.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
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

import com.obdera.medfy.phone.R;
import com.obdera.frame.config.ThemeColors;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.ScreenUtils;
import com.obdera.frame.utils.ViewUtils;

/**
 * 展示web内容的activity,实现相关页面内容的查看与交互，主要实现WebView的基本控制
 *
 */
public abstract class BaseWebActivity extends BaseActivity {

    /**
     * When true, the title reported at full progress does not replace text the app set itself.
     */
    protected boolean titleLocked = false;					// 应用主动设置的名称
    /**
     * When false, an offline start shows the error panel instead of switching to
     * LOAD_CACHE_ELSE_NETWORK.
     */
    private boolean cacheAvailable = false;				// 缓存是否可用
    /** Web url链接 @abstract To return the web url */
    public abstract String getWebUrl();

    /** 在设置WebView缓存模式前调用，由子类实现 */
    public abstract void prepareWebView();

    /** 当Url使用系统WebView加载时的回调 @param view @param url */
    public abstract void onUrlLoading(WebView view, String url);

    protected View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // On tablets the button closes the screen. On phones it walks back one page in WebView
            // history and closes only when no history is left.
            if (ScreenUtils.isTablet()) {
                BaseWebActivity.this.finish();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    BaseWebActivity.this.finish();
                }
            }
        }
    };
    protected TextView leftButton;	// 左导航按钮
    protected TextView titleText;	// 显示WebView导航名字
    protected ProgressBar progressBar; // 进度条
    protected WebView webView; // H5主控件
    // 错误信息布局
    private LinearLayout errorLayout;
    private TextView errorMessage, retryButton;
    protected RelativeLayout titleBar;
    protected ImageView rightImage;
    protected TextView shoppingButton;
    protected TextView rightButton; // 右导航按钮

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_baseweb_layout);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.base_web_title_view);
        titleBar.setBackgroundColor(ThemeColors.titleBar);
        progressBar = (ProgressBar) findViewById(R.id.web_progressBar);
        // A max of 100 matches the 0 to 100 values passed to onProgressChanged below.
        progressBar.setMax(100);

        leftButton = (TextView) findViewById(R.id.web_bar_left);
        titleText = (TextView) findViewById(R.id.web_bar_title);
        rightButton = (TextView) findViewById(R.id.web_bar_right);

        errorLayout = (LinearLayout) findViewById(R.id.web_error_layout);
        errorMessage = (TextView) findViewById(R.id.web_error_msg);
        retryButton = (TextView) findViewById(R.id.web_error_retry);

        webView = (WebView) findViewById(R.id.base_web_wenView);
        shoppingButton = (TextView) findViewById(R.id.shoppingButton);

        // Widens the left button's touch area by the four 100 values around it.
        ViewUtils.expandClickArea(leftButton, 100, 100, 100, 100);
        rightImage = (ImageView) findViewById(R.id.iv_right);
    }

    // 设置名字
    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    protected void initListeners() {

        leftButton.setOnClickListener(leftClickListener);

        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The WebView stores neither form data nor passwords.
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条风格
        // Runs after the base settings but before the cache mode, so a subclass can adjust
        // settings, but the cache mode chosen below overrides any mode it sets.
        prepareWebView();
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Online, the cache is bypassed so each load fetches fresh content. Offline without
            // cacheAvailable, the error panel appears even before loadUrl runs.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            if (cacheAvailable) {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                showErrorView();
            }
        }

        webView.setWebViewClient(webViewClient); // 设置WebViewClient，避免点击链接时调用系统自带浏览器
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // At 100 the bar hides and, unless titleLocked, the title bar takes the page's own
                // title; below 100 the bar shows the value.
                if (newProgress == 100) {
                    updateProgress(false, newProgress);
                    if (!titleLocked) {
                        setTitle(webView.getTitle());
                    }
                } else {
                    updateProgress(true, newProgress);
                }
                super.onProgressChanged(webView, newProgress);
            }
        });

    }

    @Override
    protected void initEvents() {
        this.loadUrl();
    }

    /**
     * 加载WebView的网址
     */
    protected void loadUrl() {
        // The error panel is hidden first so that a retry from it starts clean. The network and
        // cache checks match those in initListeners.
        errorLayout.setVisibility(View.GONE);
        if (NetworkUtils.isNetworkAvailable(activity)) {
            Logger2.debug("request", "H5 - 链接" + getWebUrl());
            webView.loadUrl(getWebUrl());
        } else if (cacheAvailable) {
            Logger2.debug("request", "H5 - 链接" + getWebUrl());
            webView.loadUrl(getWebUrl());
        } else {
            showErrorView();
        }
    }

    /**
     * 显示进度条
     *
     * @param visible
     * @param progress
     */
    private void updateProgress(boolean visible, int progress) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            // The WebView is made visible in both branches because showErrorView hides it, so a
            // retry that makes progress brings it back.
            this.webView.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        } else {
            progressBar.setVisibility(View.GONE);
            this.webView.setVisibility(View.VISIBLE);
        }
    }

    // 返回true，tel:链接交给系统处理，其余链接交给子类的onUrlLoading处理
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL stops the WebView from loading any link itself. A tel:
            // link with no handler is only logged, and onUrlLoading must load other URLs if the
            // page should follow them.
            if (url.startsWith("tel:")) {
                // 如果url是以tel开头
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger2.debug("request", "H5 - 无法处理链接" + url);
                }
            } else {
                onUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any reported load error swaps the page for the error panel.
            showErrorView();
        }
    };

    /**
     * 显示错误信息
     */
    protected void showErrorView() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);

        // Each call sets a new listener that replaces the previous one, so repeated errors leave a
        // single retry action.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadUrl();
            }
        });
    }

    // 返回键处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only when there is history. On phones it goes back one page and
        // consumes the key; on tablets it finishes the screen and still passes the key to super.
        // Without history, the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (ScreenUtils.isTablet()) {
                BaseWebActivity.this.finish();
            } else {
                if(webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                else{
                    BaseWebActivity.this.finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
