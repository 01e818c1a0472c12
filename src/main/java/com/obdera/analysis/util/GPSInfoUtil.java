/*
 * Obtains one device position through the Baidu location client and saves it in the shared
 * LocationStore. The constructor configures the client and attaches a listener, and startLocating
 * begins requests. The listener writes latitude and longitude, then stops the client, so each
 * start yields one fix. getLocation only reads back what the store holds.
 */
package com.obdera.analysis.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obdera.analysis.data.LocationStore;

/**
 * GPS坐标信息获取和存储工具类
 */
public class GPSInfoUtil {
	private LocationClient locationClient;
	private GpsLocationListener locationListener;
	private LocationStore locationStore;

	public GPSInfoUtil(Context context) {
		try {
			// Any exception during setup is caught and printed, which leaves later fields null;
			// startLocating checks for a null client.
			locationStore = LocationStore.getInstance(context);
			locationClient = new LocationClient(context);
			this.locationListener = new GpsLocationListener();
			locationClient.registerLocationListener(locationListener);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
			option.setCoorType("gcj02"); // 国测局坐标
			option.setScanSpan(1000);// 每隔1秒刷新一次
			locationClient.setLocOption(option);
			LogUtil.logInfo("GPS", "初始化GPS系统成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startLocating() {
		if (locationClient != null) {
			locationClient.start();
			LogUtil.logInfo("GPS", "开始获取GPS坐标");
		}
	}
	
	public String getLocation(){
		return locationStore.getLocation();
	}

	private class GpsLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			locationStore.setLatitude(location.getLatitude() + "");
			locationStore.setLongitude(location.getLongitude() + "");
			// Stopping here means the one-second scan span never repeats, so another fix needs
			// startLocating again.
			locationClient.stop();
			LogUtil.logInfo("GPS","获取GPS坐标成功，经度："+location.getLongitude()+"，纬度："+location.getLatitude()+"，关闭GPS定位");
		}

	}

}
