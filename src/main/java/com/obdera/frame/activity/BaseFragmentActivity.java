/*
 * A lighter base activity than BaseActivity. onCreate calls initWindow, stores itself as context
 * and activity, then runs initData, initViews, initListeners and initOthers in order. Resume and
 * pause report to the analytics library, and onDestroy clears the self references.
 */
package com.obdera.frame.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity {

    protected String tag = "BaseFragmentActivity";	// 窗口标识
    protected Context context;
    protected BaseFragmentActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWindow runs before tag, context and activity are assigned, so it must not rely on
        // them.
        initWindow();

        tag = getClass().getName();
        context = this;
        activity = this;

        initData();				// 初始化数据
        initViews();			// 初始化布局控件
        initListeners();		// 初始化监听器
        initOthers();			// 初始化其他事件
    }

    /** 初始化数据 */
    protected abstract void initData();

    /** 初始化布局控件 */
    protected abstract void initViews();

    /** 初始化监听器 */
    protected abstract void initListeners();

    /** 初始化窗口 */
    protected abstract void initWindow();

    /** 初始化其他事件 */
    protected abstract void initOthers();

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy, so any later use of context or activity gets null.
        context = null;
        activity = null;
    }

}
