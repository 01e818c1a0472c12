package com.obdera.medfy.phone.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.frame.StandIn.Reply;
import com.obdera.frame.extra.AppPreferences;
import com.obdera.frame.extra.RegisterRequest;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.Shell;
import com.obdera.medfy.phone.app.ui.TabMainActivity;

/** What the login tests do as a user or a web page would: device, account, form, page, toast. */
final class LoginSteps {

	private LoginSteps() {
	}

	/** The device id (mid) the app reports. */
	static void useDevice(String mid) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, mid);
	}

	/** An account on the stand-in, made through the frame's RegisterRequest; returns its uid. */
	static String register(String name, String password) throws Exception {
		Reply<ContentValues> reply = new Reply<ContentValues>();
		return StandIn.send(new RegisterRequest(RuntimeEnvironment.getApplication(), "1", name, password, "Li Hua",
				"13800000000", "1", reply, reply), reply).getAsString("uid");
	}

	/** LoginActivity as the screens open it (CourseFirstActivity's login tip, PersonalActivity, ...). */
	static Activity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
	}

	/** Logs in through LoginActivity's form and waits until it opens the main tabs. */
	static void logIn(String name, String password) throws Exception {
		if (AppPreferences.getInstance().getToken().isEmpty()) {
			Shell.token(); // as the splash leaves it: a token stored before the login is built
		}
		Activity login = openLogin();
		submit(login, name, password);
		assertEquals(TabMainActivity.class.getName(), next(login).getComponent().getClassName());
		StandIn.settle();
	}

	/** Types into LoginFormView and presses its login button. */
	static void submit(Activity login, String name, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_submit).performClick();
	}

	/** Waits for the activity to start another one and returns that Intent. */
	static Intent next(Activity from) throws Exception {
		return Shell.next(from);
	}

	/** The page at url, as the WebView (or its form, with extra fields) asks for it. */
	static String page(String url, String extra) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url + extra).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The text of the last toast, plain or built from views. */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return "";
		}
		return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : texts(toast.getView());
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
