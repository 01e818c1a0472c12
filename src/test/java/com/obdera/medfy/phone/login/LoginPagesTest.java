/*
 * Tests the login area's web pages by fetching, over HTTP, the URL each WebView loaded, with the
 * form fields a user would submit appended. It then calls the JavaScript bridge or the
 * WebViewClient as the page would. Results are read from the next started activity, toasts,
 * PageExtra and a follow-up login through LoginSteps. Other tests send the WeChat openid broadcast
 * and time the drop-down error tip, and set writes private fields by reflection.
 */
package com.obdera.medfy.phone.login;

import static com.obdera.medfy.phone.login.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.obdera.frame.StandIn;
import com.obdera.frame.data.DeviceRecord;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.TabMainActivity;
import com.obdera.medfy.phone.login.entity.LocalUser;
import com.obdera.medfy.phone.login.entity.WxLoginInfo;
import com.obdera.medfy.phone.login.util.AlterUtil;

/** The login area's web pages (register, find password, release device) and the WeChat binding screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest {
	@Rule
	public StandIn standIn = new StandIn();

	@Before
	public void setUp() {
		useDevice("device-a");
	}

	@Test
	public void registerPageFromTheTitleLogsTheNewUserIn() throws Exception {
		Activity login = openLogin();
		((LoginActivity) login).getRightView().performClick();
		Activity register = Robolectric.buildActivity(RegisterWebActivity.class, next(login)).setup().get();
		WebView web = register.findViewById(R.id.base_web_wenView);

		// the page's form registers the account and hands the result to the bridge
		String page = page(shadowOf(web).getLastLoadedUrl(), "&username=wangwu&passwd=pass22&mobile=13900000000");
		String call = "JavaScriptInterface.registerFinished(";
		// at points just past the bridge call's opening parenthesis, and the result runs from
		// there to the closing script tag.
		int at = page.indexOf(call) + call.length();
		// JSONTokener parses the quoted JavaScript string literal into the plain result string.
		String result = (String) new JSONTokener(page.substring(at, page.indexOf(");</script>", at))).nextValue();
		// as the WebView does, on a thread of its own
		Thread bridge = new Thread(() -> ((RegisterWebActivity.JavaScriptInterface) shadowOf(web)
				.getJavascriptInterface("JavaScriptInterface")).registerFinished(result));
		// join waits for the bridge call on the other thread to return before the next started
		// activity is checked.
		bridge.start();
		bridge.join();

		assertEquals(TabMainActivity.class.getName(), next(register).getComponent().getClassName());
		assertTrue(PageExtra.isLogin());
		// The session uid must equal the ssouid carried in the page's result.
		assertEquals(new org.json.JSONObject(result).getString("ssouid"), PageExtra.getUid());
	}

	@Test
	public void forgottenPasswordPageSetsANewOneAndCloses() throws Exception {
		register("lihua", "secret1");
		Activity login = openLogin();
		login.findViewById(R.id.login_forget).performClick();
		Activity retry = Robolectric.buildActivity(LoginRetryPwsActivity.class, next(login)).setup().get();
		WebView web = retry.findViewById(R.id.retry_web);

		String page = page(shadowOf(web).getLastLoadedUrl(), "&username=lihua&mobile=13800000000&passwd=newpass3");
		assertTrue(page, page.contains("updatePasswordSuccess"));
		// The done URL runs from the first "http" in the page up to the marker, plus the page name
		// the retry screen watches for.
		String done = page.substring(page.indexOf("http"), page.indexOf("updatePasswordSuccess"))
				+ "updatePasswordSuccess.html";
		// Calling the client's override hook directly, as the WebView would when the page
		// navigates, should make the screen finish.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done);
		assertTrue(retry.isFinishing());

		// The new password works for a login.
		logIn("lihua", "newpass3");
	}

	@Test
	public void deviceListPageReleasesTheDeviceThroughChangeMid() throws Exception {
		String uid = register("lihua", "secret1");
		logIn("lihua", "secret1");
		LocalUser user = new LocalUser();
		user.setUid(uid);
		user.setUserName("lihua");
		DeviceRecord device = new DeviceRecord();
		set(device, "deviceId", "device-a");
		// The screen reads the user and the selected device from these two extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginOutDeviceActivity.class)
				.putExtra("user", user).putExtra("select", device);
		Activity page = Robolectric.buildActivity(LoginOutDeviceActivity.class, intent).setup().get();
		WebView web = page.findViewById(R.id.base_web_wenView);
		assertTrue(page(shadowOf(web).getLastLoadedUrl(), "").contains("JavaScriptInterface.removeSuccess()"));

		((LoginOutDeviceActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("JavaScriptInterface"))
				.removeSuccess();
		// The page does not finish at once after removeSuccess, so the test waits for it.
		StandIn.await(() -> page.isFinishing());
		assertEquals(page.getString(R.string.login_out_suss), toast());

		// the account is free again for another device
		useDevice("device-b");
		// A login from device-b works once the release is done.
		logIn("lihua", "secret1");
	}

	@Test
	public void weChatOpenIdOpensTheBindingScreen() throws Exception {
		Activity login = openLogin();
		WxLoginInfo info = new WxLoginInfo();
		set(info, "openId", "wx-open-1");
		// The login screen reacts to this broadcast action, which carries the openid object in the
		// wxdate extra.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.intent.action.WX_OPENID_SUCSS").putExtra("wxdate", info));
		// The login screen finishes as it moves on to the binding screen.
		StandIn.await(() -> login.isFinishing());

		Activity binding = Robolectric.buildActivity(LoginBindingActivity.class, next(login)).setup().get();
		assertEquals(2, ((android.support.v4.view.ViewPager) binding.findViewById(R.id.login_binding_pager))
				.getAdapter().getCount());
	}

	@Test
	public void dropDownTipClosedEarlyStillResetsItsLine() throws Exception {
		Activity login = openLogin();
		View line = login.findViewById(R.id.login_username);
		new AlterUtil(login).showDropDownTip(R.string.login_error, line);
		// Showing the tip paints the field's line red.
		assertEquals(Color.RED, ((ColorDrawable) line.getBackground()).getColor());

		// the user closes the tip (back or a touch outside) before its two seconds
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// Advancing the clock past the tip's two seconds runs its timed reset, even though the
		// popup is already gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(login.getResources().getColor(R.color.login_line_gray),
				((ColorDrawable) line.getBackground()).getColor());
	}

	private static void set(Object target, String field, String value) throws Exception {
		// getDeclaredField looks only at the target's own class, so the field must be declared
		// there and not inherited.
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}
}
