/*
 * Application entry point that sets up process-wide services. onCreate configures logging, image
 * loading, the site ID and the watchdog analysis thread, and registers a receiver for kick and
 * warning broadcasts. It then requests area info, restores cached tags, reaches a clipboard class
 * through reflection and starts hot-patch loading. The overridden BaseApplication hooks register
 * raw parsers and behavior handlers, load a properties file, create course tables and make storage
 * directories; initModules reads path keys from the properties that initFramework loads through
 * ConfigManager. attachBaseContext installs MultiDex.
 */
package com.obdera.medfy.phone.app.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.WatchDogThread;
import com.obdera.frame.config.SiteConfig;
import com.obdera.frame.parser.RawParserFactory;
import com.obdera.frame.parser.RawParser;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.AppUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.FileUtils;
import com.obdera.frame.utils.StorageUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.parser.PrivateKeyParser;
import com.obdera.medfy.phone.app.parser.BannerParser;
import com.obdera.medfy.phone.app.parser.QueryExamParser;
import com.obdera.medfy.phone.app.parser.MyExamParser;
import com.obdera.medfy.phone.app.parser.PaperSubmitCntParser;
import com.obdera.medfy.phone.app.parser.AreaInfoParser;
import com.obdera.medfy.phone.app.parser.CachedAreaInfoParser;
import com.obdera.medfy.phone.app.parser.LoginTimesParser;
import com.obdera.medfy.phone.app.util.AreaInfoLoader;
import com.obdera.medfy.phone.course.db.CourseDataManager;
import com.obdera.medfy.phone.course.task.CourseListParser;
import com.obdera.medfy.phone.course.task.CourseUnitParser;
import com.obdera.medfy.phone.course.task.CourseChapterParser;
import com.obdera.medfy.phone.course.task.CourseStatusParser;
import com.obdera.medfy.phone.course.task.CwareProgressParser;
import com.obdera.medfy.phone.personal.userdata.StudyStateParser;
import com.obdera.medfy.phone.personal.userdata.UserDataParser;
import com.obdera.medfy.phone.personal.userdata.CachedUserDataLoader;
import com.obdera.medfy.phone.personal.userdata.ModifyUserDataParser;
import com.obdera.medfy.phone.faq.entity.UserInfo;
import com.obdera.cdel.datamanager.DataManager;
import com.obdera.cdel.datamanager.store.AnalysisSettings;
import com.obdera.medfy.phone.app.service.BehaviorResultHandler;
import com.obdera.medfy.phone.app.service.NewBehaviorResultHandler;
import com.obdera.medfy.phone.app.service.WatchDogReceiver;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 程序入口
 */
public class ModelApplication extends BaseApplication {

	private WatchDogThread analysis;
	public static List<String> cachedStrings = new ArrayList<>();
	// 用户信息
	private UserInfo userInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		// A failure in logging setup is caught and only logged, so startup continues.
		try {
			initLogging();
		} catch (Exception e) {
			Logger2.error("Logger", "写日志失败");
		}
		initImageLoader();
		// 初始化站点ID
		SiteConfig.siteId = AppUtils.getAppId(this);

		analysis = getAnalysis();
		// getAnalysis creates the thread if needed, and it then receives the private key stored in
		// preferences as its sign seed.
		analysis.setSignSeed(MedfyPreferences.getInstance().getPrivateKey());
		// 看门狗的下线和账号提醒广播
		IntentFilter watchDogFilter = new IntentFilter(WatchDogReceiver.ACTION_KICK);
		watchDogFilter.addAction(WatchDogReceiver.ACTION_WARNING);
		// Android 13 and later take an export flag; RECEIVER_NOT_EXPORTED stops other apps from
		// delivering these actions to the receiver. Older versions use the two-argument overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(new WatchDogReceiver(), watchDogFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(new WatchDogReceiver(), watchDogFilter);
		}

		AreaInfoLoader.requestAreaInfo(this, null);

		loadCachedStrings();
		initClipboardManager();
		initSophix();
	}

	/**
	 * 初始化sophix
	 */
	public void initSophix() {
		// This fixed string is passed to Sophix as the app version, separate from the version name
		// that initSinks gives the analysis settings.
		String appVersion = "2.0";
		SophixManager.getInstance().setContext(this)
				.setAppVersion(appVersion).setAesKey(null)
				.setEnableDebug(false)
				.setPatchLoadStatusStub(new PatchLoadStatusListener() {
					@Override
					public void onLoad(final int mode, final int code,
							final String info, final int handlePatchVersion) {
						// The listener only logs: it always writes mode and info, then a message
						// chosen by the status code, and nothing else reacts to the code.
						Logger2.info("code", "mode = " + mode + "info = " + info);
						// 补丁加载回调通知
						if (code == 1) {
							Logger2.info("code", "表明补丁加载成功");
						} else if (code == 12) {
							Logger2.info("code", "用户可以监听进入后台事件, 然后应用自杀");
						} else if (code == 13) {
							Logger2.info("code", "内部引擎异常, 推荐此时清空本地补丁, 防止失败补丁重复加载");
						} else {
							Logger2.info("code", " 其它错误信息, 查看PatchStatus类说明");
						}
					}
				}).initialize();
		// Runs after initialize, and its results are reported through the listener set above.
		SophixManager.getInstance().queryAndLoadNewPatch();
	}

	/**
	 * 加载标签
	 */
	public void loadCachedStrings() {
		// The stored value is one string of tags joined by '#'. For "a#b" the loop adds "a" and
		// "b" to BaseApplication.tagList, and because String.split drops trailing empty pieces,
		// "a#b#" also yields two tags. When isNotEmpty is false nothing is added.
		String cachedTag = MedfyPreferences.getInstance().getErrorLog();
		if (StringUtils.isNotEmpty(cachedTag)) {
			String[] tags = cachedTag.split("#");
			for (String tag : tags)
				// 将缓存的标签列表放到内存中
				BaseApplication.tagList.add(tag);
		}
	}

	/**
	 * 获取统计对象，不存在时创建
	 * 
	 * @return 统计对象
	 */
	public WatchDogThread getAnalysis() {
		// Creates the thread lazily, so onCreate and every caller share one instance until
		// releaseAnalysis clears it; the next call after that builds a new one.
		if (analysis == null)
			analysis = new WatchDogThread();
		return analysis;
	}

	/**
	 * 释放统计对象
	 */
	public void releaseAnalysis() {
		// Stops the watcher before dropping the reference; a second call after release does
		// nothing.
		if (analysis != null) {
			analysis.stopWatching();
			analysis = null;
		}
	}

	@Override
	protected void initSinks() {
		super.initSinks();

		// Every parser in this list reaches the shared factory through a single registerParsers
		// call.
		RawParserFactory factory = RawParserFactory.getInstance();
		List<RawParser> list = new ArrayList<>();
		list.add(new CourseUnitParser());
		list.add(new CourseChapterParser());
		list.add(new CourseListParser());
		list.add(new BannerParser());
		list.add(new QueryExamParser());
		list.add(new MyExamParser());
		list.add(new StudyStateParser());
		list.add(new PaperSubmitCntParser());
		// 用户信息
		list.add(new UserDataParser());
		list.add(new CachedUserDataLoader());
		list.add(new ModifyUserDataParser());
		list.add(new AreaInfoParser());
		list.add(new CachedAreaInfoParser());
		list.add(new CwareProgressParser());
		list.add(new PrivateKeyParser());
		list.add(new LoginTimesParser());
		list.add(new CourseStatusParser());
		factory.registerParsers(list);
		/**
		 * 注册cware的行为数据处理
		 */
		DataManager.getInstance().register("cware", new BehaviorResultHandler());
		DataManager.getInstance().register("cwareNew",
				new NewBehaviorResultHandler());
		/**
		 * 初始化统计配置
		 */
		AnalysisSettings.getInstance().setAppkey(
				DeviceUtils2.getMetaAppkey(appContext));
		AnalysisSettings.getInstance().setPlatformSource("1");
		AnalysisSettings.getInstance().setVersion(
				DeviceUtils2.getVersionName(appContext));
	}

	@Override
	protected void initFramework() {
		emailDomain = "@medical.example";
		defaultKey = "YOUR_DEFAULT_KEY";
		// The file name is the domain plus the suffix, so this loads
		// "@medical.example.properties".
		ConfigManager.getInstance().load(appContext,
				emailDomain + ".properties");
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	protected void initDatabase() {
		super.initDatabase();
		// 课程模块的表
		CourseDataManager.createTables();
	}

	@Override
	protected void initModules() {
		// Directories are made only when external storage is available; otherwise a message is
		// logged and nothing is created.
		if (StorageUtils.isAvailable()) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			Properties props = ConfigManager.getInstance().getProperties();
			// Each property value is joined to the storage root with the file separator; with root
			// "/sdcard" and value "app", "/sdcard/app" is created.
			createSdDirectory(path, props.getProperty("rootpath"));
			createSdDirectory(path, props.getProperty("dbpath"));
			createSdDirectory(path, props.getProperty("downloadpath"));
			createSdDirectory(path, props.getProperty("imagepath"));
			createSdDirectory(path, props.getProperty("zippath"));
			createSdDirectory(path, props.getProperty("imagenomediapath"));
			createSdDirectory(path, props.getProperty("downloadnomediapath"));
			createSdDirectory(path, props.getProperty("audiopath"));
			// 创建下载目录
			String rootPath = props.getProperty("rootpath");
			// The download directory is taken from DownloadHelper, not from the downloadpath
			// property used above.
			FileUtils.createDirectory(DownloadHelper
					.getDownloadPath(appContext));
		} else {
			Logger2.info("BaseApplication", "没有SD卡!");
		}
	}

	private void createSdDirectory(String path, String name) {
		boolean success = FileUtils.createDirectory(path + File.separator
				+ name);
		// Only a true result is logged; a false result is ignored.
		if (success) {
			Logger2.debug("BaseApplication", "成功创建SD卡目录" + name);
		}
	}

	@Override
	public Resources getResources() {
		// Applies a default configuration on every call, so settings such as a changed system font
		// scale do not reach this app's resources.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * 通过反射调用ClipboardUIManager.getInstance
	 */
	private void initClipboardManager() {
		// Each of the four caught reflection failures only prints a stack trace, so startup
		// carries on when the class or method is absent.
		try {
			Class ClipboardUIManager = Class
					.forName("android.sec.clipboard.ClipboardUIManager");
			Method getInstanceMethod = ClipboardUIManager.getDeclaredMethod(
					"getInstance", Context.class);
			getInstanceMethod.setAccessible(true);
			getInstanceMethod.invoke(null, this);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs as soon as the base context is attached and before onCreate, so classes in
		// secondary dex files can be loaded afterwards.
		MultiDex.install(this);
	}
}
