/*
 * Shows one of three information pages, chosen by the "setting" string extra of the launching
 * intent. The user agreement and the FAQ are loaded into a new WebView, and the about page is
 * filled from string resources plus the app's version name. initViews reads the extra, sets the
 * title and fills the content. initListeners makes the title bar's left button close the screen.
 */
package com.obdera.medfy.phone.personal.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;

public class AboutActivity extends BaseActivity {
    private TextView appCodeText;
    private TextView aboutText1, aboutText2, aboutText3, aboutText4;
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private TextView titleText;
    private TextView leftButton;
    private String settingType;


    @Override
    protected void initContentView() {
        this.setContentView(R.layout.setting_about);
    }

    @Override
    protected void initViews() {
        appCodeText = (TextView) findViewById(R.id.appcode);
        aboutText1 = (TextView) findViewById(R.id.about_text1);
        aboutText2 = (TextView) findViewById(R.id.about_text2);
        aboutText3 = (TextView) findViewById(R.id.about_text3);
        aboutText4 = (TextView) findViewById(R.id.about_text4);
        contentLayout = (LinearLayout) findViewById(R.id.about_linerlayout);
        scrollView = (ScrollView) findViewById(R.id.about_scrollview);

        titleText = (TextView) findViewById(R.id.titlebarTextView);
        leftButton = (TextView) findViewById(R.id.leftButton);
        // Enlarges the back button's touch area by 100 on every side, so taps near the small text
        // still register.
        ViewUtils.expandClickArea(leftButton, 100, 100, 100, 100);
        leftButton.setVisibility(View.VISIBLE);
        //右侧按钮
        findViewById(R.id.rightButton).setVisibility(View.GONE);
        // The extra is required: if there is no extras bundle, getExtras().getString throws a
        // NullPointerException, and switching on a null string does too. An unknown value falls to
        // default, which leaves the title and content as the layout defines them.
        settingType = getIntent().getExtras().getString("setting");
        switch (settingType) {
            case "register":
                titleText.setText("示例学院用户使用协议");
                showRegisterProtocol();
                break;
            case "about":
                titleText.setText("关于我们");
                showAbout();
                break;
            case "question":
                titleText.setText("常见问题");
                showQuestionFlow();
                break;
            default:
        }
    }

    /**
     * 显示关于我们
     */
    private void showAbout() {
        aboutText1.setText(R.string.site_name);
        aboutText2.setText(R.string.about_suggest1);
        aboutText3.setText(R.string.about_suggest2);
        // Only the about page fills the version line; the other modes leave appCodeText as laid
        // out.
        appCodeText.setText("版本号：" + DeviceUtils2.getVersionName(activity));
    }

    /**
     * 显示注册协议
     */
    private void showRegisterProtocol() {
        // Hides the static text area and appends a new WebView to contentLayout. The URL comes
        // from the inherited properties under the key "protocol".
        scrollView.setVisibility(View.GONE);
        WebView mWebView = new WebView(activity);
        mWebView.loadUrl(properties.getProperty("protocol"));
        contentLayout.addView(mWebView);
    }

    /**
     * 显示常见问题
     */
    private void showQuestionFlow() {
        // Same pattern as the agreement page, but the URL comes from the "flow" property.
        scrollView.setVisibility(View.GONE);
        WebView mWebView = new WebView(activity);
        mWebView.loadUrl(properties.getProperty("flow"));
        contentLayout.addView(mWebView);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets no enter animation and activity_down_out as the exit animation, then
                // finishes.
                overridePendingTransition(0, R.anim.activity_down_out);
                AboutActivity.this.finish();
            }
        });
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void releaseResources() {

    }

}
