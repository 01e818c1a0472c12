/*
 * Gives each screen a common title bar whose left button closes the screen, and places the
 * subclass's own layout in a container below it. onCreate inflates the frame layout and finds its
 * views, so a subclass must call super.onCreate before its own setContentView; here that call adds
 * to the container instead of replacing the screen. The class also offers a loading overlay that
 * can be toggled from any thread and a single modal progress dialog.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.shopping.widget.TitleBarView;

/**
 * 基础TitleActivity类 *
 */
public class BaseTitleActivity extends FragmentActivity {
    protected TitleBarView titleBar;
    private FrameLayout container;
    private View layerProgress;

    private ProgressDialog mLoadingDialog;
    /**
     * The default back action is to close the screen.
     */
    private View.OnClickListener leftBtnOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView is needed here because this class's own setContentView adds to
        // container, which doesn't exist yet.
        super.setContentView(R.layout.activity_basetitle);

        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        container = (FrameLayout) findViewById(R.id.container);
        layerProgress = findViewById(R.id.layerProgress);

        // 设置标题栏左键点击事件
        titleBar.setLeftOnClickListener(leftBtnOnClickListener);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent and then added to container; each call adds another child
        // instead of replacing the earlier one.
        View userView = View.inflate(this, layoutResID, null);
        if (userView == null) {
            throw new RuntimeException("setContentView param is null");
        }
        container.addView(userView);
    }

    @Override
    public void setContentView(View view) {
        if (view == null) {
            throw new RuntimeException("setContentView param is null");
        }
        container.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (view == null) {
            throw new RuntimeException("setContentView param is null");
        }
        container.addView(view, params);
    }

    protected void showLoadingProgress() {
        // Posted to the UI thread, so background tasks can call it directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // layerProgress is null before onCreate has found it or when the layout lacks that
                // view; the call then does nothing.
                if (layerProgress != null) {
                    layerProgress.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void hideLoadingProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layerProgress != null) {
                    layerProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void setTitle(String titleText) {
        titleBar.setTitle(titleText);
    }

    protected void hideLoadingDialog() {
        // Does nothing when no dialog is open; clearing the field lets the next showLoadingDialog
        // build a new one.
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }

    protected void showLoadingDialog(String msg) {
        // Cancels any dialog still open, so only one is on screen at a time.
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
        mLoadingDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mLoadingDialog.setMessage(msg);
        mLoadingDialog.setIndeterminate(true);
        // The back key doesn't dismiss it; it stays until hideLoadingDialog or another
        // showLoadingDialog call.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
    }
}
