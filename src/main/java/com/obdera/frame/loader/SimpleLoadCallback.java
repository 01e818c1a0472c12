/*
 * No-op LoadCallback, so subclasses override only onSuccess or onError as needed.
 */
package com.obdera.frame.loader;

import com.obdera.frame.data.LoadCallback;

/**
 * LoadCallback的空实现，只需重写关心的方法
 */
public class SimpleLoadCallback implements LoadCallback {

	@Override
	public void onSuccess() {
	}

	@Override
	public void onError(Throwable t) {
	}
}
