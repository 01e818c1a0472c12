/*
 * Shows a web page whose address is fetched at runtime. initEvents sends a common-info request and
 * stores the returned enrollment plan address in planUrl, the value getWebUrl returns, then calls
 * the inherited loadUrl. prepareWebView fixes the title and shows a shopping button that opens
 * shopping for logged-in users and asks the others to log in first.
 */
package com.obdera.medfy.phone.app.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.Response;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseWebActivity;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.course.task.CommonInfoRequest;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.shopping.ui.ShoppingActivity;

import org.json.JSONObject;

public class WebDetailActivity extends BaseWebActivity {
	@Override
	public void prepareWebView() {
		titleLocked = true;
		this.setTitle("招生方案");
		shoppingButton.setVisibility(View.VISIBLE);
		shoppingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When not logged in, a dialog asks for login, and its confirm button opens login
				// with ShoppingActivity passed under CLASS_EXTRA.
				if (!PageExtra.isLogin()) {
					final ExitDialog dialog = new ExitDialog(WebDetailActivity.this);
					dialog.show();
					ExitDialog.ExitDialogViews views = dialog.getViews();
					views.messageView.setText("请先登录");
					views.confirmButton.setText("登录");
					dialog.setConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(WebDetailActivity.this, LoginActivity.class);
							intent.putExtra("CLASS_EXTRA", ShoppingActivity.class);
							startActivity(intent);
						}
					});
				} else {
					startActivity(new Intent(WebDetailActivity.this, ShoppingActivity.class));
				}
			}
		});
	}

	@Override
	public String getWebUrl() {
		// Null until the common-info reply in initEvents sets it; it is an empty string if
		// commonInfo has no enrollmentPlanUrl, because optString returns "" for a missing key.
		return planUrl;
	}

	@Override
	public void onUrlLoading(WebView view, String url) {
		view.loadUrl(url);
	}

	@Override
	protected void initEvents() {
		// Without a network only a toast is shown and planUrl stays unset, so nothing is loaded
		// from here.
		if (NetworkUtils.isNetworkAvailable(this)) {
			// The app's version name is passed as the request's first argument.
			String removeUrl = DeviceUtils2.getVersionName(activity);
			CommonInfoRequest request = new CommonInfoRequest(removeUrl, 
					new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Only a reply with code 1 and a commonInfo object changes the page; any other
					// reply leaves it as it was, and no error listener is passed.
					if (response.optInt("code") == 1) {
						JSONObject commonInfo = response.optJSONObject("commonInfo");
						if (commonInfo != null) {
							planUrl = commonInfo.optString("enrollmentPlanUrl");
							loadUrl();
						}
					}
				}
			}, null);
			// The request is queued under the activity's tag.
			BaseApplication.getInstance().addToRequestQueue(request, tag);
		}else{
			ToastUtils.showShort(activity, "请连接网络");
		}
	}

	@Override
	protected void initData() {

	}

	private String planUrl;

}
