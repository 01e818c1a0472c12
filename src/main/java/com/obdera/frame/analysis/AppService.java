package com.obdera.frame.analysis;

import android.app.Service;

/**
 * 应用后台服务的基类
 */
public abstract class AppService extends Service {
}
