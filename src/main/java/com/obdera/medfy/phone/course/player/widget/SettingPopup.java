package com.obdera.medfy.phone.course.player.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obdera.medfy.phone.R;

/**
 * Handout settings in the player: font size up or down and four background colours; a tap goes
 * to the listener, which tells them apart by id.
 */
public class SettingPopup extends PopupWindow {

	public SettingPopup(Context context, View.OnClickListener listener) {
		super(View.inflate(context, R.layout.player_setting_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int[] ids = {R.id.video_setting_lin, R.id.player_txt_biger, R.id.player_txt_smaller,
				R.id.video_backDefault, R.id.video_backSecond, R.id.video_backThrid,
				R.id.video_backFourth};
		for (int id : ids) {
			findView(id).setOnClickListener(listener);
		}
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	public View findView(int id) {
		return getContentView().findViewById(id);
	}
}
