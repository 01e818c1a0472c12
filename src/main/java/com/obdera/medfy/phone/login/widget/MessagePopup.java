/*
 * A full-screen transparent popup that shows a message and paints the anchor view red when
 * constructed. After 2000 ms it sets the anchor back to the grey line colour and dismisses itself
 * if it is still showing.
 */
package com.obdera.medfy.phone.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.medfy.phone.R;

public class MessagePopup extends PopupWindow {
	private View contentView;
	private TextView messageView;
	private View anchorView;
	private MessagePopup popup;

	/**
	 * The constructor does not show the popup, and the 2000 ms count starts here rather than when
	 * the caller shows it. new Handler() binds to the calling thread's Looper, so construct this
	 * on a thread that has one, such as the UI thread.
	 */
	public MessagePopup(Context context, String message, final View anchor) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.login_alert_view, null);
		setContentView(contentView);
		anchorView = anchor;
		messageView = (TextView) contentView.findViewById(R.id.login_alert_message);
		messageView.setText(message);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setTouchable(true);
		setFocusable(true);
		popup = this;
		anchor.setBackgroundColor(Color.RED);
		// 两秒后恢复下划线颜色并关闭弹窗
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Any exception thrown in the delayed task is caught and ignored.
				try {
					// After 2000 ms the anchor color is reset, even if the popup was dismissed
					// earlier (back or outside touch); a popup still showing is dismissed.
					anchor.setBackgroundResource(R.color.login_line_gray);
					if (popup.isShowing()) {
						popup.dismiss();
					}
				} catch (Exception e) {
				}
			}
		}, 2000);
	}

}
