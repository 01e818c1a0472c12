package com.obdera.medfy.phone.health.view;

import android.app.Activity;

import com.obdera.medfy.phone.faq.view.SharePopupWindow;
import com.obdera.medfy.phone.health.entity.SafeData;

/**
 * The share popup for a discovery page: the faq share popup built from the page's SafeData, with
 * the page's own title, when it has one, as the shared title.
 */
public class HealthSharePopupWindow extends SharePopupWindow {

	public HealthSharePopupWindow(Activity activity, SafeData data, String title) {
		super(activity, withTitle(data, title));
	}

	private static SafeData withTitle(SafeData data, String title) {
		if (data == null || title == null || title.length() == 0) {
			return data;
		}
		SafeData copy = new SafeData();
		copy.setTitle(title);
		copy.setLogourl(data.getLogourl());
		copy.setUrl(data.getUrl());
		return copy;
	}
}
