/*
 * Builds its whole screen in code: a white RelativeLayout root holding a FrameLayout for content,
 * followed by a connectivity check on every load. When online, it puts a WebView of the feedback
 * page into the content frame and pins a button to the bottom that opens FeedbackActivity. When
 * offline, it replaces the root's children with an error page whose retry button puts the content
 * frame back and runs the check again. buildLayout must run before loadContent, because
 * loadContent adds views into rootLayout and contentLayout.
 */
package com.obdera.medfy.phone.personal.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.personal.ui.FeedbackActivity;
import com.obdera.medfy.phone.personal.widget.NetErrorPages;

/**
 * 意见反馈页面：有网络时加载反馈网页并显示反馈按钮，否则显示断网提示
 */
public class FeedbackFragment extends Fragment {

    RelativeLayout rootLayout;
    FrameLayout contentLayout;

    NetErrorPages errorPage;

    WebView webView;
    TextView submitButton;

    /**
     * Built once when the fragment instance is created, from the MEMBER_API property that
     * ConfigManager holds, plus a fixed path.
     */
    private String feedbackUrl = ConfigManager.getInstance().getProperty("MEMBER_API") + "/mobilewap/wap/version33/opinion/opFeed.shtm";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        buildLayout();
        loadContent();
        return rootLayout;
    }

    private void buildLayout() {
        rootLayout = new RelativeLayout(getActivity());
        // The same params object goes to both the root and the content frame, so both fill their
        // parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.setLayoutParams(params);

        contentLayout = new FrameLayout(getActivity());
        contentLayout.setLayoutParams(params);
        rootLayout.addView(contentLayout);
    }

    private void setupWebView() {
        webView = new WebView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.requestFocusFromTouch();
        webView.setLayoutParams(params);
        // JavaScript is enabled for the loaded page. OUTSIDE_OVERLAY draws the scrollbars at the
        // view's edge over the content instead of taking layout space.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.loadUrl(feedbackUrl);
        contentLayout.addView(webView);
    }

    private void addSubmitButton() {
        int padding = ViewUtils.dp(7);
        submitButton = new TextView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 100);
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setTextSize(15);
        submitButton.setText("反馈新意见");
        submitButton.setTextColor(Color.WHITE);
        submitButton.setBackgroundResource(R.drawable.registe_btn_blue);
        // Pinned to the root's bottom edge. Because it is added after the content frame, it is
        // drawn on top of the WebView.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(padding, padding, padding, ViewUtils.dp(10));
        submitButton.setLayoutParams(params);
        rootLayout.addView(submitButton);

        submitButton.setOnClickListener(openFeedbackListener);
    }

    /**
     * A public field, so the same listener instance can be attached to other views as well as to
     * the submit button.
     */
    public OnClickListener openFeedbackListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            startActivity(intent);
        }
    };

    private void loadContent() {
        // Decided on each call, so a retry re-checks connectivity and, when online, builds the
        // WebView and button at that moment.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            setupWebView();
            addSubmitButton();
        } else {
            // This also detaches contentLayout from the root, which is why the retry handler adds
            // it back before loading again.
            rootLayout.removeAllViews();
            errorPage = new NetErrorPages(getActivity());
            errorPage.getButton().setText("重试");
            errorPage.getButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry puts the content back in place of the error page and runs the network
                    // check again.
                    rootLayout.removeAllViews();
                    rootLayout.addView(contentLayout);
                    loadContent();
                }
            });
            errorPage.setTitle("居然断网了，请连接网络。");
            View rootView = errorPage.getView();
            errorPage.setImageResource(R.drawable.course_img_jiazaiing);
            rootLayout.addView(rootView);
        }
    }

}
