/*
 * A click handler that opens HasSelectedActivity after checking for a network connection and a
 * login. Offline, it shows only a warning. Otherwise it records an analytics event named after the
 * host activity's type, and, if the user is not logged in, it shows a dialog whose confirm button
 * opens LoginActivity instead.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.shopping.util.ShoppingToast;
import com.umeng.analytics.MobclickAgent;

public class ShoppingCarClickListener implements View.OnClickListener {
	private Context mContext = null;

	public ShoppingCarClickListener(Context context) {
		this.mContext = context;
	}

	@Override
	public void onClick(View v) {
		if (!NetworkUtils.isConnected(mContext)) {
			ShoppingToast.showWarning(mContext,
					ShoppingToast.WarningType.NET_WARN);
			return;

		}
		// A host that is neither of these two activities records no event.
		if (mContext instanceof ChooseMajorActivity) {
			MobclickAgent.onEvent(mContext, "Coursecenter_Payfor");
		} else if (mContext instanceof ChooseSubjectAndCourseActivity) {
			MobclickAgent.onEvent(mContext, "Subjectlist_Payfor");
		}

		if (!PageExtra.isLogin()) {
			showLoginDialog();
		} else {
			Intent intent = new Intent(mContext, HasSelectedActivity.class);
			mContext.startActivity(intent);

		}
	}

	private void showLoginDialog() {
		final ExitDialog dialog = new ExitDialog(mContext);
		dialog.show();
		final ExitDialog.ExitDialogViews views = dialog.getViews();
		views.messageView.setText("请先登录");
		views.confirmButton.setText("登录");
		dialog.setConfirmListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, LoginActivity.class);
				// Passes HasSelectedActivity as a Class extra under "CLASS_EXTRA" along with the
				// login screen.
				intent.putExtra("CLASS_EXTRA", HasSelectedActivity.class);
				mContext.startActivity(intent);
			}
		});

	}


}
