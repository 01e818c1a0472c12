/*
 * Acts as the application entry point. onCreate stores the instance and context in statics, then
 * runs a fixed chain of init steps: framework, core libs, modules, tools, extras, database,
 * callback manager, push, utilities and parsers. Only then does it start the log upload service.
 * The class also owns one lazily built Volley request queue shared by all callers, with several
 * add and cancel wrappers that differ only in how they tag requests. initModules and initFramework
 * are left to subclasses, and initLogging and initImageLoader are not part of the onCreate chain.
 */
package com.obdera.frame.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.log.AndroidLogger;
import com.obdera.frame.log.FileNewLogger;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.log.UpLoadLogService;
import com.obdera.frame.model.AppInfo;
import com.obdera.frame.model.DeviceInfo;
import com.obdera.frame.parser.CheckNameParser;
import com.obdera.frame.parser.LoginParser;
import com.obdera.frame.parser.RawParser;
import com.obdera.frame.parser.RawParserFactory;
import com.obdera.frame.parser.RecommendParser;
import com.obdera.frame.parser.RegisterParser;
import com.obdera.frame.tool.ToolManager;
import com.obdera.frame.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类具体控制整个应用的入口，子类必须是全局单例
 *
 */
public abstract class BaseApplication extends Application {
	public static Context appContext;
	/** 单例 */
	private static BaseApplication instance;
	/** 队列请求管理工具 */
	private static RequestQueue requestQueue;
	/** 全局回调 */
	private static ActivityCallback appCallback = null;

	public static String emailDomain = "@mail.example";
	public static String defaultKey = "YOUR_DEFAULT_KEY";

	public static ArrayList<String> tagList = new ArrayList<String>();

	public final String tag = "BaseApplication";

	public static synchronized BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// These statics are set before any init step because the steps pass appContext on;
		// assigning them later would hand those initializers a null context.
		instance = this;
		appContext = this;
		// 初始化框架
		initFramework();
		// 初始化核心库
		initCoreLibs();
		// 初始化模块
		initModules();
		// 初始化工具
		initToolLibs();
		// 初始化全局数据
		initExtras();
		// 初始化数据库
		initDatabase();
		// 初始化回调管理器
		initAppCallback();
		// 初始化推送服务
		initPush();
		// 初始化工具类
		initUtilities();
		// 注册解析器
		initSinks();
		Logger2.info(tag, "创建");
		// 启动日志上传服务
		startUploadService();
	}

	/* 初始化工具类 */
	protected void initUtilities() {
		ViewUtils.init(this);
	}

	/* 注册解析器 */
	protected void initSinks() {
		// Registers the login, register, check-name and recommend parsers with the
		// RawParserFactory singleton in one call. An override that still needs them must call
		// super.
		RawParserFactory factory = RawParserFactory.getInstance();
		List<RawParser> parsers = new ArrayList<RawParser>();
		parsers.add(new LoginParser());
		parsers.add(new RegisterParser());
		parsers.add(new CheckNameParser());
		parsers.add(new RecommendParser());
		factory.registerParsers(parsers);
	}

	/**
	 * 初始化回调管理器
	 */
	protected void initAppCallback() {
		// getAppCallback also calls this, so the callback exists whenever it is read, and the null
		// check keeps a single instance.
		if (appCallback == null)
			appCallback = ActivityCallback.getInstance();
	}

	/**
	 * 初始化数据库
	 */
	protected void initDatabase() {
		DatabaseHelper.getInstance().init(appContext);
	}

	protected void initExtras() {
		ApiCache.init(appContext);
	}

	/**
	 * 初始化图片加载
	 */
	protected void initImageLoader() {
		ImageLoader imageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				appContext).threadPriority(1).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).diskCacheSize(50 * 1024 * 1024)
				.build();
		imageLoader.init(config);
	}

	/**
	 * 获取全局请求管理队列
	 * 
	 * @return RequestQueue
	 */
	public RequestQueue getRequestQueue() {
		// Built on first use with the application context; afterwards the same queue is returned
		// to every caller.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(appContext);
		}
		return requestQueue;
	}

	/**
	 * 添加请求到管理队列
	 * 
	 * @param req
	 *            Request
	 * @param tag
	 *            String
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? "VolleyPatterns" : tag);
		// A null or empty tag has just been replaced by "VolleyPatterns", so all such requests can
		// be cancelled together with that one tag.
		Logger2.info(this.tag, "添加请求队列: %s", req.getUrl());
		getRequestQueue().add(req);
	}

	/**
	 * 添加请求到管理队列
	 * 
	 * @param req
	 *            Request
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		// Uses the field tag "BaseApplication", not a caller value, so every request added this
		// way shares one cancel tag; unlike the tagged overload, it logs nothing.
		req.setTag(this.tag);
		getRequestQueue().add(req);
	}

	/**
	 * 取消队列请求
	 * 
	 * @param tag
	 */
	public void cancelPendingRequests(Object tag) {
		// If the queue was never built there is nothing to cancel, and nothing is logged.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
			Logger2.info(this.tag, "取消请求队列: %s", String.valueOf(tag));
		}
	}

	/** 添加请求到管理队列 */
	public <T> void addRequest(Request<T> req) {
		addToRequestQueue(req);
	}

	/** 添加带标签的请求到管理队列，按标签取消 */
	public <T> void addRequest(Request<T> req, String tag) {
		addToRequestQueue(req, tag);
	}

	/**
	 * addRequest(req, tag) and addRequestWithTag both forward to addToRequestQueue(req, tag)
	 * unchanged, just as cancelRequest and cancelRequests both forward to cancelPendingRequests.
	 */
	public <T> void addRequestWithTag(Request<T> req, String tag) {
		addToRequestQueue(req, tag);
	}

	/** 取消该标签的请求 */
	public void cancelRequest(Object tag) {
		cancelPendingRequests(tag);
	}

	public void cancelRequests(Object tag) {
		cancelPendingRequests(tag);
	}

	public ActivityCallback getAppCallback() {
		initAppCallback();
		return appCallback;
	}

	/**
	 * 所有需要初始化的模块，具体实现由子类完成
	 */
	protected abstract void initModules();

	/**
	 * 初始化框架，具体实现由子类完成
	 */
	protected abstract void initFramework();

	/**
	 * 初始化核心库
	 */
	protected void initCoreLibs() {

		AppPreferences.init(appContext);
	}

	/**
	 * 初始化工具库
	 */
	protected void initToolLibs() {
		ToolManager.getInstance().init(appContext);
	}

	/**
	 * Adds the file and Android loggers to Logger2 first, so the device and app info lines that
	 * follow reach both.
	 */
	protected void initLogging() {
		Logger2.addLogger(new FileNewLogger(appContext));
		Logger2.addLogger(new AndroidLogger());
		Logger2.info(tag, DeviceInfo.getInfo(appContext));
		Logger2.info(tag, AppInfo.getInfo(appContext));
	}

	/**
	 * 初始化推送服务
	 */
	protected void initPush() {
		// 关闭推送日志
		JPushInterface.setDebugMode(false);
		// 初始化推送SDK
		JPushInterface.init(appContext);
	}

	/** 开启日志上传服务 */
	protected void startUploadService() {
		// Runs last in onCreate, after every init step has returned.
		Intent intent = new Intent(getApplicationContext(),
				UpLoadLogService.class);
		startService(intent);
	}
}
