package com.obdera.frame;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.extra.ConfigManager;

/** The framework's application as ModelApplication sets it up: the config asset read through ConfigManager. */
public class TestApp extends BaseApplication {

	@Override
	protected void initFramework() {
		emailDomain = "@medical.example";
		defaultKey = "YOUR_DEFAULT_KEY";
		ConfigManager.getInstance().load(appContext, emailDomain + ".properties");
	}

	@Override
	protected void initModules() {
	}
}
