package com.obdera.frame.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Sharing through the QQ and WeChat stand-ins, which have no client on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelpersTest {

	@Test
	public void qqShareWithoutQqAsksToInstallIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] answered = new boolean[1];
		new QQShareHelper(activity, "YOUR_QQ_APP_ID").shareLink("Medfy", "课程分享",
				"http://127.0.0.1:18090/mobilewap/wap/share.shtm", "", "Medfy", new IUiListener() {
					@Override
					public void onComplete(Object o) {
						answered[0] = true;
					}

					@Override
					public void onError(UiError e) {
						answered[0] = true;
					}

					@Override
					public void onCancel() {
						answered[0] = true;
					}
				});
		assertEquals("请先安装QQ客户端", ShadowToast.getTextOfLatestToast());
		assertTrue(!answered[0]);
	}

	@Test
	public void weChatShareWithoutWeChatAsksToInstallIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new WeChatShareHelper(activity, "YOUR_WX_APP_ID").shareWebpage(0, "Medfy", "课程分享",
				"http://127.0.0.1:18090/mobilewap/wap/share.shtm", android.R.drawable.ic_menu_share);
		assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
	}
}
