/*
 * Abstract fragment-activity base that fixes the set-up order of its subclasses and registers each
 * instance with the application's callback while it lives. It also adds the seconds each screen
 * stays in the foreground to a stored total. onCreate calls setContentLayout, initVariables,
 * initViews, initListeners and initData in that order, and onDestroy calls releaseResources before
 * unregistering.
 */
package com.obdera.medfy.phone.faq.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;

import java.util.Properties;

/**
 * 抽象FragmentActivity基类
 */
public abstract class AppFragmentActivity extends FragmentActivity implements View.OnClickListener {

    protected AppFragmentActivity activity;
    protected Properties properties;
    protected String logTag = "AppFragmentActivity";
    protected long resumeTimeMillis = 0;

    /**
     * The layout is set before initViews so views can be looked up there. The cast needs the
     * application class to extend BaseApplication, or it throws ClassCastException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 引入布局
        setContentLayout();
        logTag = this.getClass().getName();
        activity = this;
        BaseApplication application = (BaseApplication) this.getApplication();
        application.getAppCallback().register(this);
        properties = ConfigManager.getInstance().getProperties();
        // 初始化变量
        initVariables();
        // 初始化控件
        initViews();
        // 初始化监听事件
        initListeners();
        // 初始化数据
        initData();
        Logger2.log(logTag, "创建");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.log(logTag, "重新显示");
        // Start of the foreground interval that onPause measures.
        resumeTimeMillis = System.currentTimeMillis();
    }

    /**
     * Adds whole seconds since the last onResume to the stored value: resumed at t and paused at t
     * + 65,400 ms adds 65, and integer division drops the remaining 400 ms. The value named app
     * start time is used here as an accumulated total.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger2.log(logTag, "暂停");
        // 记录系统使用时长
        long startTime = MedfyPreferences.getInstance().getAppStartTime();
        long runningSeconds = (System.currentTimeMillis() - resumeTimeMillis)
                / 1000;
        MedfyPreferences.getInstance().setAppStartTime(
                startTime + runningSeconds);
        Logger2.log(logTag, "界面显示时长：" + String.valueOf(runningSeconds) + "秒");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 抽象的资源回收
        releaseResources();
        BaseApplication application = (BaseApplication) this.getApplication();
        application.getAppCallback().unregister(this);
        Logger2.log(logTag, "销毁");
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Undoes the register call made in onCreate at once on the back key; onDestroy undoes it
        // for every other way out.
        super.onBackPressed();
        BaseApplication application = (BaseApplication) this.getApplication();
        application.getAppCallback().unregister(this);
    }

    /**
     * 设置主布局的layout
     */
    protected abstract void setContentLayout();

    /**
     * 初始化变量
     */
    protected abstract void initVariables();

    /**
     * 初始化控件（UI）
     */
    protected abstract void initViews();

    /**
     * 初始化监听事件
     */
    protected abstract void initListeners();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 资源回收，activity结束时会被调用
     */
    protected abstract void releaseResources();
}
