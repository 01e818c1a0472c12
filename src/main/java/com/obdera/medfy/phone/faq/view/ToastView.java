/*
 * Shows a short custom Toast, centered on screen, whose view is inflated from a layout with an
 * image and a text. The most recent Toast is kept so that cancle can dismiss it. One exact success
 * message also sends a refresh broadcast.
 */
package com.obdera.medfy.phone.faq.view;

import android.app.Activity;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.medfy.phone.R;

public class ToastView {

	private Toast toast;

	/**
	 * 
	 * @param activity 当前的Acitvity
	 * @param toastviewImg 图片资源ID
	 * @param string 提示文本
	 * */
	public void toast(Activity activity, int toastviewImg, String string) {
		// The text must be non-null, and only an exact match of the whole message sends the
		// broadcast.
		if (string.equals("发布成功，多参与也是一种快乐")) { //发布成功时发送刷新广播
			Intent intent = new Intent("com.obdera.med.safe.refreshFaqView");
			activity.sendBroadcast(intent);
		}
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.nvren_toastview,
				findViewById(R.id.toatview_layout));
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // 屏幕宽度

		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				width, width);
		ImageView toastview_img = (ImageView) layout.findViewById(R.id.toastview_img);
		toastview_img.setImageResource(toastviewImg);
		TextView toastview_textview = (TextView) layout
				.findViewById(R.id.toastview_textview);
		toastview_textview.setText(string);

		// Each call replaces the stored Toast, so cancle can dismiss only the latest one.
		toast = new Toast(activity);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}

	private ViewGroup findViewById(int id) {
		// Always null, so inflate gets no parent and returns the inflated layout's own root view.
		return null;
	}

	public void cancle() {
		if (toast != null) {
			toast.cancel();
		}
	}

}
