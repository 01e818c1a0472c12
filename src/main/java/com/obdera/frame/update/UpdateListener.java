/*
 * Callbacks for delivered update info and for a dismissed update prompt.
 */
package com.obdera.frame.update;

public abstract interface UpdateListener {
	public abstract void onUpdateInfo(UpdateInfo info);

	public abstract void onUpdateDismissed();
}
