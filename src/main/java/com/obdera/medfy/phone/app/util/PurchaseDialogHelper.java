package com.obdera.medfy.phone.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obdera.frame.widget.DialogUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.shopping.ui.ChooseSubjectAndCourseActivity;
import com.obdera.medfy.phone.shopping.ui.MajorAreaListActivity;

public class PurchaseDialogHelper {

	private Activity activity;

	private DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			gotoLogin();
		}
	};
	private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};
	private DialogInterface.OnClickListener purchaseListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			purchaseCourse();
		}
	};

	public PurchaseDialogHelper(Activity activity) {
		this.activity = activity;
	}

	public void showCourseHint(boolean flag) {
		if (PageExtra.isLogin()) {
			showBuyCourseDialog();
		} else {
			showMessageDialog(flag ? activity
					.getString(R.string.course_not_buy_course_video_content)
					: activity
							.getString(R.string.course_not_buy_course_faq_download_exam));
		}
	}
	
	public void showMessageDialog(final String message) {
		AlertDialog.Builder builder = DialogUtils.createAlertDialog(activity,
				"提示", message);
		builder.setPositiveButton("登录", loginListener);
		builder.setNegativeButton("取消", cancelListener);
		builder.create().show();
	}

	public void showBuyCourseDialog() {
		AlertDialog.Builder builder = DialogUtils.createAlertDialog(activity,
				"提示", "您需要购买课程后才能使用");
		builder.setPositiveButton("暂不", cancelListener);
		builder.setNegativeButton("立刻购买", purchaseListener);
		builder.create().show();
	}

	private void purchaseCourse() {
		openMajorChooser();
	}

	private void gotoLogin() {
		Intent intent = new Intent(activity, LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("canBack", true);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	private void openMajorChooser() {
		int mid = -1;

		String midString = PageExtra.getMid();
		try {
			mid = Integer.valueOf(midString);
		} catch (NumberFormatException e) {
			mid = -1;
			e.printStackTrace();
		}
		if (65 == mid) {
			Intent intent = new Intent(activity, MajorAreaListActivity.class);
			intent.putExtra("Major_Id", mid);
			activity.startActivity(intent);
		} else {
			if (-1 != mid) {
				Intent intent = new Intent(activity,
						ChooseSubjectAndCourseActivity.class);
				intent.putExtra("Major_Id", mid);
				activity.startActivity(intent);
			} else {
				Log.e("shop", "major id 错误!");
			}
		}
	}
}
