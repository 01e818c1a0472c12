/*
 * Remembers the last arm() time; shouldExit() is true only under 2000 ms later.
 */
package com.obdera.frame.tool;

/**
 * 再按一次退出: arm后2秒内再次返回才退出
 */
public class BackPressGuard {

	private static final long INTERVAL = 2000;

	private long armedAt = 0;

	public void arm() {
		armedAt = System.currentTimeMillis();
	}

	public boolean shouldExit() {
		return armedAt > 0 && System.currentTimeMillis() - armedAt < INTERVAL;
	}
}
