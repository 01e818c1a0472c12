/*
 * Detects shaking from accelerometer events. start registers for the default accelerometer at game
 * rate, and stop unregisters. Each event is sampled at most once per UPTATE_INTERVAL_TIME
 * milliseconds. The change from the previous sample, scaled by the elapsed time, is compared with
 * SPEED_THRESHOLD to decide whether onShake is called.
 */
package com.obdera.frame.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：加速度传感器的变化速度超过阈值时回调onShake
 */
public class ShakeListener implements SensorEventListener {
	// 速度阈值，超过即视为摇晃
	private static final int SPEED_THRESHOLD = 3000;
	// 两次检测的最短间隔
	private static final int UPTATE_INTERVAL_TIME = 70;

	private SensorManager sensorManager;
	private ShakeCallback shakeCallback;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * 开始监听
	 */
	public void start() {
		if (sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	/**
	 * 停止监听
	 */
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setShakeCallback(ShakeCallback callback) {
		shakeCallback = callback;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Events that arrive sooner than the interval are dropped without updating the stored
		// values.
		if (timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;

		// Example: deltas of (3, 4, 0) over 100 ms give 5 / 100 * 10000 = 500, which is below
		// 3000. A change of 30 over 100 ms reaches 3000 and fires onShake. The first event is
		// compared with zeros over the time since the epoch, so its speed is near zero.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
				/ timeInterval * 10000;
		if (speed >= SPEED_THRESHOLD && shakeCallback != null) {
			shakeCallback.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 摇一摇回调
	 */
	public interface ShakeCallback {
		void onShake();
	}
}
