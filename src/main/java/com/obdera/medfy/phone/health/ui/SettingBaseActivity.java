/*
 * Gives settings screens a shared title bar: initTitleBar shows a back button that finishes the
 * activity and keeps the title view for setTitleText. Every BaseActivity hook is left empty for
 * subclasses to fill.
 */
package com.obdera.medfy.phone.health.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.medfy.phone.R;

/**
 * Base for settings screens. Subclasses call initTitleBar after setting a layout that contains
 * backButton and titleTextView.
 */
public class SettingBaseActivity extends BaseActivity {
    protected TextView backButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks both views up in the current layout, so it must run after the content view is set; a
     * layout without backButton fails at setVisibility.
     */
    protected void initTitleBar() {
        backButton = (TextView) findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        titleView = (TextView) findViewById(R.id.titleTextView);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Needs initTitleBar to have run first, otherwise titleView is null.
     */
    protected void setTitleText(String value) {
        titleView.setText(value);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Empty hooks let a subclass override only the steps it needs.
     */
    @Override
    protected void initContentView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void releaseResources() {
    }

}
